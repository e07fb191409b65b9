package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for MediaDescription. write and read must handle the same fields in the same
 * order, because the parcel carries no field names.
 */
public class MediaDescription$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.MediaDescription>
{
    private com.zentetec.android.zentetec.model.MediaDescription mediaDescription$$0;

    public MediaDescription$$Parcelable(com.zentetec.android.zentetec.model.MediaDescription mediaDescription$$0) {
        this.mediaDescription$$0 = mediaDescription$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Each top-level write starts a fresh identity map, so shared references are only
        // collapsed within one parcel.
        write(mediaDescription$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * The first time an instance is seen, this writes a new key and then its fields. Later times
     * write only the key, which read resolves back to the same object.
     */
    public static void write(MediaDescription mediaDescription, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(mediaDescription);
        if (identity$$0 != -1) {
            parcel$$0.writeInt(identity$$0);
        } else {
            parcel$$0.writeInt(identityCollection$$0.put(mediaDescription));
            parcel$$0.writeString(mediaDescription.addTitle);
            // A null array is written as length -1 so read can restore null. An empty array writes
            // 0 and comes back as an empty array, not null.
            if (mediaDescription.selectionArgs == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(mediaDescription.selectionArgs.length);
                for (String item$$1 : mediaDescription.selectionArgs) {
                    parcel$$0.writeString(item$$1);
                }
            }
            parcel$$0.writeString(mediaDescription.categoryTitleColumn);
            // A boolean is stored as 1 or 0, and read treats only 1 as true.
            parcel$$0.writeInt(mediaDescription.editable ? 1 : 0);
            if (mediaDescription.headerPhotoImageResourceIds == null) {
                parcel$$0.writeInt(-1);
            } else {
                parcel$$0.writeInt(mediaDescription.headerPhotoImageResourceIds.length);
                for (int item$$0 : mediaDescription.headerPhotoImageResourceIds) {
                    parcel$$0.writeInt(item$$0);
                }
            }
            parcel$$0.writeString(mediaDescription.section);
            parcel$$0.writeString(mediaDescription.addHint);
            parcel$$0.writeString(mediaDescription.title);
            parcel$$0.writeString(mediaDescription.empty);
            parcel$$0.writeString(mediaDescription.sectionColumn);
            parcel$$0.writeString(mediaDescription.selection);
            parcel$$0.writeString(mediaDescription.activityTitle);
            parcel$$0.writeString(mediaDescription.analyticsScreen);
            // The Uri is written as a Parcelable and may be null. read restores it with this
            // class's class loader.
            parcel$$0.writeParcelable(mediaDescription.contentUri, flags);
            parcel$$0.writeString(mediaDescription.sortField);
            parcel$$0.writeString(mediaDescription.categoryIdColumn);
            // The enum is stored by its constant name, so renaming or removing a Placement
            // constant makes read throw IllegalArgumentException for parcels written before.
            parcel$$0.writeString(mediaDescription.sponsorPlacement == null ? null: mediaDescription.sponsorPlacement.name());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.zentetec.android.zentetec.model.MediaDescription getParcel() {
        return mediaDescription$$0;
    }

    public static final Parcelable.Creator<MediaDescription$$Parcelable> CREATOR = new Parcelable.Creator<MediaDescription$$Parcelable>() {
        @Override
        public MediaDescription$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new MediaDescription$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public MediaDescription$$Parcelable[] newArray(int size) {
            return new MediaDescription$$Parcelable[size];
        }
    };

    /**
     * Reads fields in exactly the order write emits them. A key already present returns the same
     * instance, which keeps shared references shared.
     */
    public static com.zentetec.android.zentetec.model.MediaDescription read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            // A reserved key means that instance is still being built further up the call stack,
            // so the data cannot be resolved.
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.MediaDescription) identityCollection$$1.get(identity$$1);
        }
        com.zentetec.android.zentetec.model.MediaDescription mediaDescription;
        // The slot is reserved before any field is read, so a nested reference to this object
        // during the reads is detected.
        int reservation$$0 = identityCollection$$1.reserve();
        mediaDescription = new com.zentetec.android.zentetec.model.MediaDescription();
        identityCollection$$1.put(reservation$$0, mediaDescription);
        mediaDescription.addTitle = parcel$$1.readString();
        int int$$0 = parcel$$1.readInt();
        String[] list1$$0;
        // Any negative length, such as the -1 written for null, restores null.
        if (int$$0 < 0) {
            list1$$0 = null;
        } else {
            list1$$0 = new String[int$$0];
            for (int i$$0 = 0; i$$0 < int$$0; i$$0++) {
                list1$$0[i$$0] = parcel$$1.readString();
            }
        }
        mediaDescription.selectionArgs = list1$$0;
        mediaDescription.categoryTitleColumn = parcel$$1.readString();
        mediaDescription.editable = parcel$$1.readInt() == 1;
        int int$$1 = parcel$$1.readInt();
        int[] list2$$0;
        if (int$$1 < 0) {
            list2$$0 = null;
        } else {
            list2$$0 = new int[int$$1];
            for (int i$$1 = 0; i$$1 < int$$1; i$$1++) {
                list2$$0[i$$1] = parcel$$1.readInt();
            }
        }
        mediaDescription.headerPhotoImageResourceIds = list2$$0;
        mediaDescription.section = parcel$$1.readString();
        mediaDescription.addHint = parcel$$1.readString();
        mediaDescription.title = parcel$$1.readString();
        mediaDescription.empty = parcel$$1.readString();
        mediaDescription.sectionColumn = parcel$$1.readString();
        mediaDescription.selection = parcel$$1.readString();
        mediaDescription.activityTitle = parcel$$1.readString();
        mediaDescription.analyticsScreen = parcel$$1.readString();
        mediaDescription.contentUri = (android.net.Uri) parcel$$1.readParcelable(MediaDescription$$Parcelable.class.getClassLoader());
        mediaDescription.sortField = parcel$$1.readString();
        mediaDescription.categoryIdColumn = parcel$$1.readString();
        String enum$$0 = parcel$$1.readString();
        // A null name restores null. An unknown name throws.
        mediaDescription.sponsorPlacement = enum$$0 == null ? null : (com.zentetec.android.zentetec.model.SponsorPlacement.Placement) Enum.valueOf(com.zentetec.android.zentetec.model.SponsorPlacement.Placement.class, enum$$0);
        // Registers the finished object under the key from the parcel, so later back-references to
        // that key resolve to it.
        identityCollection$$1.put(identity$$1, mediaDescription);
        return mediaDescription;
    }
}
