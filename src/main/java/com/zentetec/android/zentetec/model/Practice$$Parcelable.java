package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Practice. write and read must agree on field order and types, including
 * the inherited pinned and pinStatus.
 */
public class Practice$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.Practice>
{
    private com.zentetec.android.zentetec.model.Practice practice$$0;

    public Practice$$Parcelable(com.zentetec.android.zentetec.model.Practice practice$$0) {
        this.practice$$0 = practice$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(practice$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A repeated instance writes only its key. The first occurrence writes a new key and then all
     * fields.
     */
    public static void write(Practice practice, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(practice);
        if (identity$$0 != -1) {
            parcel$$0.writeInt(identity$$0);
        } else {
            parcel$$0.writeInt(identityCollection$$0.put(practice));
            parcel$$0.writeString(practice.contentUrl);
            parcel$$0.writeLong(practice.practiceId);
            parcel$$0.writeInt(practice.totalPages);
            parcel$$0.writeString(practice.shareUrl);
            parcel$$0.writeString(practice.title);
            parcel$$0.writeString(practice.category);
            parcel$$0.writeLong(practice.coachId);
            parcel$$0.writeLong(practice.categoryId);
            // pinned is stored as 1 or 0, and read treats only 1 as true.
            parcel$$0.writeInt(practice.pinned ? 1 : 0);
            parcel$$0.writeInt(practice.pinStatus);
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
        public Practice$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Practice$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public Practice$$Parcelable[] newArray(int size) {
            return new Practice$$Parcelable[size];
        }
    };

    /**
     * Reads in write's order. A key already present returns the shared instance without reading
     * fields.
     */
    public static com.zentetec.android.zentetec.model.Practice read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            // The key is reserved but the object is not finished, so the data loops back into
            // itself.
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.Practice) identityCollection$$1.get(identity$$1);
        }
        com.zentetec.android.zentetec.model.Practice practice;
        // Reserving first lets a nested reference to this practice during the reads be caught.
        int reservation$$0 = identityCollection$$1.reserve();
        practice = new com.zentetec.android.zentetec.model.Practice();
        identityCollection$$1.put(reservation$$0, practice);
        practice.contentUrl = parcel$$1.readString();
        practice.practiceId = parcel$$1.readLong();
        practice.totalPages = parcel$$1.readInt();
        practice.shareUrl = parcel$$1.readString();
        practice.title = parcel$$1.readString();
        practice.category = parcel$$1.readString();
        practice.coachId = parcel$$1.readLong();
        practice.categoryId = parcel$$1.readLong();
        practice.pinned = parcel$$1.readInt() == 1;
        practice.pinStatus = parcel$$1.readInt();
        // Registers the result under the parcel's key for later back-references.
        identityCollection$$1.put(identity$$1, practice);
        return practice;
    }
}
