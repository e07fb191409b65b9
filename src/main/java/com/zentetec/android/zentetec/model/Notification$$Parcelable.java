/*
 * Moves a Notification through an Android Parcel. writeToParcel and CREATOR each open a fresh
 * IdentityCollection and call the static write and read, which can also be shared with other
 * wrappers in one pass so a repeated instance is sent once and then referenced by key. The two
 * static methods handle the same eight fields in the same order, and that order is the only
 * contract between them.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Notification$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.Notification>
{
    private com.zentetec.android.zentetec.model.Notification notification$$0;

    public Notification$$Parcelable(com.zentetec.android.zentetec.model.Notification notification) {
        this.notification$$0 = notification;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(notification$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * The identity key always comes first. A notification already in identityMap is written as
     * that key alone, and a new one gets a freshly assigned key followed by its fields.
     */
    public static void write(Notification notification, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(notification);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(notification));
            parcel.writeString(notification.contentSection);
            // The Date goes through Java serialization rather than as a long, so a null date is
            // carried as null and read back as null.
            parcel.writeSerializable(notification.date);
            parcel.writeLong(notification.contentId);
            parcel.writeString(notification.message);
            parcel.writeInt(notification.contentType);
            parcel.writeString(notification.url);
            parcel.writeString(notification.contentCategory);
            parcel.writeInt(notification.status);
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
        public Notification$$Parcelable createFromParcel(Parcel parcel) {
            return new Notification$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Notification$$Parcelable[] newArray(int size) {
            return new Notification$$Parcelable[size];
        }
    };

    /**
     * Mirrors write. An identity already known returns the earlier instance, but one still
     * reserved means a self-reference during construction and raises ParcelerRuntimeException. A
     * new notification is registered under a reserved key before its fields are read, then stored
     * under the parcel's identity so later references resolve to it.
     */
    public static com.zentetec.android.zentetec.model.Notification read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.Notification) identityMap.get(identity);
        }
        com.zentetec.android.zentetec.model.Notification notification;
        int key = identityMap.reserve();
        notification = new com.zentetec.android.zentetec.model.Notification();
        identityMap.put(key, notification);
        notification.contentSection = parcel.readString();
        // Reads the serialized object back and casts it, so anything other than a Date at this
        // position fails with ClassCastException.
        notification.date = (java.util.Date) parcel.readSerializable();
        notification.contentId = parcel.readLong();
        notification.message = parcel.readString();
        notification.contentType = parcel.readInt();
        notification.url = parcel.readString();
        notification.contentCategory = parcel.readString();
        notification.status = parcel.readInt();
        identityMap.put(identity, notification);
        return notification;
    }
}
