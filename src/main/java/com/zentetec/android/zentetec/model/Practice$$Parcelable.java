/*
 * Flattens a Practice, including the pinned and pinStatus fields it inherits from MediaObject,
 * into an Android Parcel and rebuilds it. writeToParcel and CREATOR each supply a fresh
 * IdentityCollection to the static write and read, and the map lets an instance met twice in one
 * pass be written once and then referenced by key. The field order in write and read must stay
 * identical.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Practice$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.Practice>
{
    private com.zentetec.android.zentetec.model.Practice practice$$0;

    public Practice$$Parcelable(com.zentetec.android.zentetec.model.Practice practice) {
        this.practice$$0 = practice;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(practice$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes an existing key alone for a practice already written in this pass. Otherwise it
     * writes a new key and then the fields, encoding pinned as 1 or 0.
     */
    public static void write(Practice practice, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(practice);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(practice));
            parcel.writeString(practice.contentUrl);
            parcel.writeLong(practice.practiceId);
            parcel.writeInt(practice.totalPages);
            parcel.writeString(practice.shareUrl);
            parcel.writeString(practice.title);
            parcel.writeString(practice.category);
            parcel.writeLong(practice.coachId);
            parcel.writeLong(practice.categoryId);
            parcel.writeInt(practice.pinned ? 1 : 0);
            parcel.writeInt(practice.pinStatus);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.zentetec.android.zentetec.model.Practice getParcel() {
        return practice$$0;
    }

    public static final Parcelable.Creator<Practice$$Parcelable> CREATOR = new Parcelable.Creator<Practice$$Parcelable>() {
        @Override
        public Practice$$Parcelable createFromParcel(Parcel parcel) {
            return new Practice$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Practice$$Parcelable[] newArray(int size) {
            return new Practice$$Parcelable[size];
        }
    };

    /**
     * A known identity returns its earlier instance unless that identity is still reserved, in
     * which case the object loops back to itself and ParcelerRuntimeException is thrown. Otherwise
     * the new practice is registered under a reserved key before reading, fields are read in
     * write's order, and it is stored under its parcel identity at the end.
     */
    public static com.zentetec.android.zentetec.model.Practice read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.Practice) identityMap.get(identity);
        }
        com.zentetec.android.zentetec.model.Practice practice;
        int key = identityMap.reserve();
        practice = new com.zentetec.android.zentetec.model.Practice();
        identityMap.put(key, practice);
        practice.contentUrl = parcel.readString();
        practice.practiceId = parcel.readLong();
        practice.totalPages = parcel.readInt();
        practice.shareUrl = parcel.readString();
        practice.title = parcel.readString();
        practice.category = parcel.readString();
        practice.coachId = parcel.readLong();
        practice.categoryId = parcel.readLong();
        // Only the value 1 restores pinned as true.
        practice.pinned = parcel.readInt() == 1;
        practice.pinStatus = parcel.readInt();
        identityMap.put(identity, practice);
        return practice;
    }
}
