package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Notification. write and read must list the same fields in the same order
 * and with the same Parcel types.
 */
public class Notification$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.Notification>
{
    private com.zentetec.android.zentetec.model.Notification notification$$0;

    public Notification$$Parcelable(com.zentetec.android.zentetec.model.Notification notification$$0) {
        this.notification$$0 = notification$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(notification$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A repeated instance is written as its key only. The first occurrence writes a new key
     * followed by all fields.
     */
    public static void write(Notification notification, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(notification);
        if (identity$$0 != -1) {
            parcel$$0.writeInt(identity$$0);
        } else {
            parcel$$0.writeInt(identityCollection$$0.put(notification));
            parcel$$0.writeString(notification.contentSection);
            // Date goes through Java serialization. A null date is written as null and reads back
            // as null.
            parcel$$0.writeSerializable(notification.date);
            parcel$$0.writeLong(notification.contentId);
            parcel$$0.writeString(notification.message);
            parcel$$0.writeInt(notification.contentType);
            parcel$$0.writeString(notification.url);
            parcel$$0.writeString(notification.contentCategory);
            parcel$$0.writeInt(notification.status);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.zentetec.android.zentetec.model.Notification getParcel() {
        return notification$$0;
    }

    public static final Parcelable.Creator<Notification$$Parcelable> CREATOR = new Parcelable.Creator<Notification$$Parcelable>() {
        @Override
        public Notification$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Notification$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public Notification$$Parcelable[] newArray(int size) {
            return new Notification$$Parcelable[size];
        }
    };

    /**
     * Mirrors write field by field. A key already read returns the existing instance instead of
     * reading fields.
     */
    public static com.zentetec.android.zentetec.model.Notification read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            // A still-reserved key means this object refers back to one under construction, so
            // reading stops.
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.Notification) identityCollection$$1.get(identity$$1);
        }
        com.zentetec.android.zentetec.model.Notification notification;
        // Reserved before the fields are read, so a self-reference found during the reads is
        // detected as a loop.
        int reservation$$0 = identityCollection$$1.reserve();
        notification = new com.zentetec.android.zentetec.model.Notification();
        identityCollection$$1.put(reservation$$0, notification);
        notification.contentSection = parcel$$1.readString();
        notification.date = (java.util.Date) parcel$$1.readSerializable();
        notification.contentId = parcel$$1.readLong();
        notification.message = parcel$$1.readString();
        notification.contentType = parcel$$1.readInt();
        notification.url = parcel$$1.readString();
        notification.contentCategory = parcel$$1.readString();
        notification.status = parcel$$1.readInt();
        // Stores the instance under the parcel's key so later references to it resolve here.
        identityCollection$$1.put(identity$$1, notification);
        return notification;
    }
}
