/*
 * Lets an AgeGroup be passed through a Parcel. It writes an identity int followed by sequence,
 * ageGroupId and name, and reads them back in that same order. The IdentityCollection carried
 * through one pass writes a repeated instance as its key only and returns the already built object
 * on read.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AgeGroup$$Parcelable
    implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.AgeGroup>
{

    private com.zentetec.android.zentetec.model.AgeGroup ageGroup$$0;

    public AgeGroup$$Parcelable(com.zentetec.android.zentetec.model.AgeGroup ageGroup) {
        ageGroup$$0 = ageGroup;
    }

    @SuppressWarnings("unused")
    public static final Creator<AgeGroup$$Parcelable> CREATOR = new Creator<AgeGroup$$Parcelable>() {


        @Override
        public AgeGroup$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel is read with its own empty collection.
            return new AgeGroup$$Parcelable(AgeGroup$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public AgeGroup$$Parcelable[] newArray(int size) {
            return new AgeGroup$$Parcelable[size] ;
        }

    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        AgeGroup$$Parcelable.write(ageGroup$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * For an unseen instance, put returns a new key, which is written before the three fields. For
     * an instance already seen, only its existing key is written.
     */
    public static void write(com.zentetec.android.zentetec.model.AgeGroup ageGroup, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(ageGroup);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(ageGroup));
            parcel .writeInt(ageGroup .sequence);
            parcel .writeLong(ageGroup .ageGroupId);
            parcel .writeString(ageGroup .name);
        }
    }

    @Override
    public com.zentetec.android.zentetec.model.AgeGroup getParcel() {
        return ageGroup$$0;
    }

    /**
     * A key already in identityMap yields the earlier instance, and fails if that key is still
     * reserved. A new key gets a fresh AgeGroup, registered before its fields are read and then
     * stored under the parcel's key too.
     */
    public static com.zentetec.android.zentetec.model.AgeGroup read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.zentetec.android.zentetec.model.AgeGroup) identityMap .get(identity));
        } else {
            int key = identityMap .reserve();
            com.zentetec.android.zentetec.model.AgeGroup ageGroup = new com.zentetec.android.zentetec.model.AgeGroup();
            identityMap .put(key, ageGroup);
            // The order must match write: int, then long, then String.
            ageGroup .sequence = parcel .readInt();
            ageGroup .ageGroupId = parcel .readLong();
            ageGroup .name = parcel .readString();
            com.zentetec.android.zentetec.model.AgeGroup result = ageGroup;
            identityMap .put(identity, result);
            return result;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
