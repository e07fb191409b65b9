/*
 * Lets an ActivityItem be passed through a Parcel. write emits an identity int and then nine
 * values, and read takes them back in exactly that order, so both sides must change together. The
 * IdentityCollection shared by one pass makes a repeated instance cost only its key. CREATOR and
 * writeToParcel each start with an empty collection.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ActivityItem$$Parcelable
    implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.ActivityItem>
{

    private com.zentetec.android.zentetec.model.ActivityItem activityItem$$0;

    public ActivityItem$$Parcelable(com.zentetec.android.zentetec.model.ActivityItem activityItem) {
        activityItem$$0 = activityItem;
    }

    @SuppressWarnings("unused")
    public static final Creator<ActivityItem$$Parcelable> CREATOR = new Creator<ActivityItem$$Parcelable>() {


        @Override
        public ActivityItem$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh collection for each parcel, so keys from another parcel never resolve here.
            return new ActivityItem$$Parcelable(ActivityItem$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ActivityItem$$Parcelable[] newArray(int size) {
            return new ActivityItem$$Parcelable[size] ;
        }

    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ActivityItem$$Parcelable.write(activityItem$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * An instance not yet in identityMap is registered by put, and its returned key precedes the
     * fields. An instance already present is written as that key alone. For example, the same item
     * written twice gives key, nine values, key.
     */
    public static void write(com.zentetec.android.zentetec.model.ActivityItem activityItem, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(activityItem);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(activityItem));
            parcel.writeInt(activityItem.sequence);
            parcel.writeLong(activityItem.appearanceRoleId);
            parcel.writeLong(activityItem.activityItemId);
            parcel.writeLong(activityItem.appearanceTypeId);
            parcel.writeString(activityItem.resultKey);
            parcel.writeString(activityItem.activityType);
            parcel.writeString(activityItem.title);
            parcel.writeString(activityItem.resultType);
            // properties is sent as JSON text; a null map is sent as "".
            parcel.writeString(activityItem.getPropertiesJsonString());
        }
    }

    @Override
    public com.zentetec.android.zentetec.model.ActivityItem getParcel() {
        return activityItem$$0;
    }

    /**
     * A known key returns the earlier instance. For a new key, a fresh item is registered under a
     * reserved key before its fields are read, then stored under the parcel's key as well.
     */
    public static com.zentetec.android.zentetec.model.ActivityItem read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if (identityMap .containsKey(identity)) {
            // Raised when the key is still marked reserved.
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.zentetec.android.zentetec.model.ActivityItem) identityMap .get(identity));
        } else {
            int key = identityMap .reserve();
            com.zentetec.android.zentetec.model.ActivityItem activityItem = new com.zentetec.android.zentetec.model.ActivityItem();
            identityMap .put(key, activityItem);
            activityItem .sequence = parcel .readInt();
            activityItem .appearanceRoleId = parcel .readLong();
            activityItem .activityItemId = parcel .readLong();
            activityItem .appearanceTypeId = parcel .readLong();
            activityItem .resultKey = parcel .readString();
            activityItem .activityType = parcel .readString();
            activityItem .title = parcel .readString();
            activityItem .resultType = parcel .readString();
            // Goes through setPropertiesJsonString, so "" keeps the empty default map and numeric
            // values come back as Double.
            activityItem.setPropertiesJsonString(parcel .readString());
            com.zentetec.android.zentetec.model.ActivityItem result = activityItem;
            identityMap .put(identity, result);
            return result;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
