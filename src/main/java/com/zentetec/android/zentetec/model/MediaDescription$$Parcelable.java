/*
 * Flattens a MediaDescription into an Android Parcel and rebuilds it from one, so a description
 * can be passed wherever a Parcelable is accepted. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and then call the static write and read. Those static methods also accept a
 * shared collection, so an instance reached twice in one pass is written once and afterwards
 * referred to only by its integer key. read must consume values in exactly the order write
 * produced them, so adding, removing or reordering a field means changing both methods together.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MediaDescription$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.MediaDescription>
{
    /**
     * The wrapped description; getParcel returns this same reference, whether it was passed in by
     * a caller or rebuilt by CREATOR.
     */
    private com.zentetec.android.zentetec.model.MediaDescription mediaDescription$$0;

    public MediaDescription$$Parcelable(com.zentetec.android.zentetec.model.MediaDescription mediaDescription) {
        this.mediaDescription$$0 = mediaDescription;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(mediaDescription$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes an identity key first. An instance already in identityMap gets only its existing key,
     * while a new one is registered and its key is followed by every field. Arrays are written as
     * a length and then their elements, with -1 standing for null so read can tell null from
     * empty. A null selectionArgs writes just -1, while an empty one writes 0 and no elements.
     */
    public static void write(MediaDescription mediaDescription, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(mediaDescription);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(mediaDescription));
            parcel.writeString(mediaDescription.addTitle);
            if (mediaDescription.selectionArgs == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(mediaDescription.selectionArgs.length);
                for (String selectionArg : mediaDescription.selectionArgs) {
                    parcel.writeString(selectionArg);
                }
            }
            parcel.writeString(mediaDescription.categoryTitleColumn);
            // Booleans travel as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(mediaDescription.editable ? 1 : 0);
            if (mediaDescription.headerPhotoImageResourceIds == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(mediaDescription.headerPhotoImageResourceIds.length);
                for (int resourceId : mediaDescription.headerPhotoImageResourceIds) {
                    parcel.writeInt(resourceId);
                }
            }
            parcel.writeString(mediaDescription.section);
            parcel.writeString(mediaDescription.addHint);
            parcel.writeString(mediaDescription.title);
            parcel.writeString(mediaDescription.empty);
            parcel.writeString(mediaDescription.sectionColumn);
            parcel.writeString(mediaDescription.selection);
            parcel.writeString(mediaDescription.activityTitle);
            parcel.writeString(mediaDescription.analyticsScreen);
            parcel.writeParcelable(mediaDescription.contentUri, flags);
            parcel.writeString(mediaDescription.sortField);
            parcel.writeString(mediaDescription.categoryIdColumn);
            // The enum is stored by constant name, or null, so reading depends on the constant
            // names staying the same, not on their ordinal positions.
            parcel.writeString(mediaDescription.sponsorPlacement == null ? null: mediaDescription.sponsorPlacement.name());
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
        public MediaDescription$$Parcelable createFromParcel(Parcel parcel) {
            return new MediaDescription$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MediaDescription$$Parcelable[] newArray(int size) {
            return new MediaDescription$$Parcelable[size];
        }
    };

    /**
     * Reads the identity key first. A key already in the map returns the instance built earlier,
     * unless that key is still only reserved; a reserved key means the object refers to itself
     * while under construction, and the read stops with ParcelerRuntimeException. Otherwise a slot
     * is reserved and the empty object is stored under it before any field is read. It is finally
     * stored under the identity read from the parcel, so later references to that identity resolve
     * to it.
     */
    public static com.zentetec.android.zentetec.model.MediaDescription read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.MediaDescription) identityMap.get(identity);
        }
        com.zentetec.android.zentetec.model.MediaDescription mediaDescription;
        int key = identityMap.reserve();
        mediaDescription = new com.zentetec.android.zentetec.model.MediaDescription();
        identityMap.put(key, mediaDescription);
        mediaDescription.addTitle = parcel.readString();
        int selectionArgsLength = parcel.readInt();
        String[] selectionArgs;
        // A negative length is write's null marker, and zero yields an empty array.
        if (selectionArgsLength < 0) {
            selectionArgs = null;
        } else {
            selectionArgs = new String[selectionArgsLength];
            for (int i = 0; i < selectionArgsLength; i++) {
                selectionArgs[i] = parcel.readString();
            }
        }
        mediaDescription.selectionArgs = selectionArgs;
        mediaDescription.categoryTitleColumn = parcel.readString();
        mediaDescription.editable = parcel.readInt() == 1;
        int resourceIdsLength = parcel.readInt();
        int[] resourceIds;
        if (resourceIdsLength < 0) {
            resourceIds = null;
        } else {
            resourceIds = new int[resourceIdsLength];
            for (int i = 0; i < resourceIdsLength; i++) {
                resourceIds[i] = parcel.readInt();
            }
        }
        mediaDescription.headerPhotoImageResourceIds = resourceIds;
        mediaDescription.section = parcel.readString();
        mediaDescription.addHint = parcel.readString();
        mediaDescription.title = parcel.readString();
        mediaDescription.empty = parcel.readString();
        mediaDescription.sectionColumn = parcel.readString();
        mediaDescription.selection = parcel.readString();
        mediaDescription.activityTitle = parcel.readString();
        mediaDescription.analyticsScreen = parcel.readString();
        // This wrapper's class loader is passed so the Uri can be rebuilt from the parcel.
        mediaDescription.contentUri = (android.net.Uri) parcel.readParcelable(MediaDescription$$Parcelable.class.getClassLoader());
        mediaDescription.sortField = parcel.readString();
        mediaDescription.categoryIdColumn = parcel.readString();
        String placementName = parcel.readString();
        // Enum.valueOf throws IllegalArgumentException if the name matches no Placement constant.
        mediaDescription.sponsorPlacement = placementName == null ? null : (com.zentetec.android.zentetec.model.SponsorPlacement.Placement) Enum.valueOf(com.zentetec.android.zentetec.model.SponsorPlacement.Placement.class, placementName);
        identityMap.put(identity, mediaDescription);
        return mediaDescription;
    }
}
