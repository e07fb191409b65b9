/*
 * Wraps an ActivityData so it can travel in a Parcel. write and read mirror each other: write puts
 * an identity int and then the object's fields in a fixed order, and read consumes them in exactly
 * that order. Adding, removing or reordering a field on one side without the other shifts every
 * later value. The IdentityCollection passed through both lets an instance already handled in the
 * same pass be sent as just its key. Each CREATOR call and each writeToParcel call starts a fresh
 * collection.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ActivityData$$Parcelable
    implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.ActivityData>
{

    private com.zentetec.android.zentetec.model.ActivityData activityData$$0;

    public ActivityData$$Parcelable(com.zentetec.android.zentetec.model.ActivityData activityData) {
        activityData$$0 = activityData;
    }

    @SuppressWarnings("unused")
    public static final Creator<ActivityData$$Parcelable> CREATOR = new Creator<ActivityData$$Parcelable>() {


        @Override
        public ActivityData$$Parcelable createFromParcel(Parcel parcel) {
            // Reads with a new, empty IdentityCollection, so identities resolve only within this
            // one parcel.
            return new ActivityData$$Parcelable(ActivityData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ActivityData$$Parcelable[] newArray(int size) {
            return new ActivityData$$Parcelable[size] ;
        }

    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ActivityData$$Parcelable.write(activityData$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * On the first sighting of activityData, put registers it and returns a new key, which is
     * written ahead of the 16 values. A later call with the same instance and the same map writes
     * only that key. For example, writing one ActivityData twice into a single collection yields
     * key, the 16 values, then key again.
     */
    public static void write(com.zentetec.android.zentetec.model.ActivityData activityData, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(activityData);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(activityData));
            parcel.writeLong(activityData.appearanceId);
            parcel.writeLong(activityData.appearanceTypeId);
            parcel.writeFloat(activityData.resultFloat);
            parcel.writeString(activityData.resultString);
            parcel.writeLong(activityData.activityDataId);
            parcel.writeString(activityData.resultKey);
            parcel.writeString(activityData.title);
            parcel.writeInt(activityData.sequence);
            parcel.writeLong(activityData.appearanceRoleId);
            parcel.writeLong(activityData.activityItemId);
            parcel.writeLong(activityData.atTimeMillis);
            parcel.writeString(activityData.appearanceDateString);
            parcel.writeInt(activityData.resultInt);
            parcel.writeString(activityData.resultType);
            parcel.writeLong(activityData.playerId);
            // properties goes out as JSON text; a null map is written as the empty string.
            parcel.writeString(activityData.getPropertiesJsonString());
        }
    }

    @Override
    public com.zentetec.android.zentetec.model.ActivityData getParcel() {
        return activityData$$0;
    }

    /**
     * Reverses write. A key already present returns the instance built earlier. Otherwise a fresh
     * ActivityData is registered under a reserved key before its fields are filled. It is then
     * also stored under the key read from the parcel, so later references to that key resolve to
     * it.
     */
    public static com.zentetec.android.zentetec.model.ActivityData read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                // Thrown when the key is still marked reserved in the collection.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.zentetec.android.zentetec.model.ActivityData) identityMap .get(identity));
        } else {
            int key = identityMap .reserve();
            com.zentetec.android.zentetec.model.ActivityData activityData = new com.zentetec.android.zentetec.model.ActivityData();
            identityMap .put(key, activityData);
            activityData .appearanceId = parcel .readLong();
            activityData .appearanceTypeId = parcel .readLong();
            activityData .resultFloat = parcel .readFloat();
            activityData .resultString = parcel .readString();
            activityData .activityDataId = parcel .readLong();
            activityData .resultKey = parcel .readString();
            activityData .title = parcel .readString();
            activityData .sequence = parcel .readInt();
            activityData .appearanceRoleId = parcel .readLong();
            activityData .activityItemId = parcel .readLong();
            activityData .atTimeMillis = parcel .readLong();
            activityData .appearanceDateString = parcel .readString();
            activityData .resultInt = parcel .readInt();
            activityData .resultType = parcel .readString();
            activityData .playerId = parcel .readLong();
            // An empty string leaves properties as the field initializer's empty LinkedHashMap, so
            // a null map written earlier comes back empty rather than null.
            activityData.setPropertiesJsonString(parcel .readString());
            com.zentetec.android.zentetec.model.ActivityData result = activityData;
            identityMap .put(identity, result);
            return result;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
