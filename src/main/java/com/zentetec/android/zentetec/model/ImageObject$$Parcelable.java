/*
 * Writes an ImageObject into a Parcel and rebuilds it, including the pinned and pinStatus values
 * inherited from MediaObject. write and read share one field order: identity key, imageObjectId,
 * imageUrl, title, coachId, localContentPath, pinned, pinStatus. A change to one side needs the
 * same change on the other. The IdentityCollection, new for each top-level writeToParcel or
 * createFromParcel, makes an instance that appears twice in a parcel come back as one object.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ImageObject$$Parcelable
    implements Parcelable, ParcelWrapper<ImageObject> {

  private ImageObject imageObject$$0;
  public static final Creator<ImageObject$$Parcelable> CREATOR = new Creator<ImageObject$$Parcelable>() {
    @Override
    public ImageObject$$Parcelable createFromParcel(Parcel parcel) {
      return new ImageObject$$Parcelable(read(parcel,
          new IdentityCollection()));
    }

    @Override
    public ImageObject$$Parcelable[] newArray(int size) {
      return new ImageObject$$Parcelable[size];
    }
  };

  public ImageObject$$Parcelable(ImageObject imageObject) {
    this.imageObject$$0 = imageObject;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(imageObject$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(ImageObject imageObject, Parcel parcel,
      int flags, IdentityCollection identityMap) {
    // A result of -1 means this image has not yet been recorded for this parcel.
    int identity = identityMap.getKey(imageObject);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(imageObject));
      parcel.writeLong(imageObject.imageObjectId);
      parcel.writeString(imageObject.imageUrl);
      parcel.writeString(imageObject.title);
      parcel.writeLong(imageObject.coachId);
      parcel.writeString(imageObject.localContentPath);
      // The boolean travels as the int 1 or 0.
      parcel.writeInt(imageObject.pinned
          ? 1 : 0);
      parcel.writeInt(imageObject.pinStatus);
    }
  }

  @Override
  public ImageObject getParcel() {
    return imageObject$$0;
  }

  public static ImageObject read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ImageObject) identityMap.get(identity);
    } else {
      ImageObject imageObject;
      // The empty object is stored under a reserved key before its fields are read, so a reference
      // back to it while reading is caught as a loop.
      int key = identityMap.reserve();
      imageObject = new ImageObject();
      identityMap.put(key, imageObject);
      imageObject.imageObjectId = parcel.readLong();
      imageObject.imageUrl = parcel.readString();
      imageObject.title = parcel.readString();
      imageObject.coachId = parcel.readLong();
      imageObject.localContentPath = parcel.readString();
      // Only 1 reads as true; any other int gives false.
      imageObject.pinned = parcel.readInt()
          == 1;
      imageObject.pinStatus = parcel.readInt();
      // Records the object under the key read from the parcel, so later references to that key
      // resolve to it.
      identityMap.put(identity, imageObject);
      return imageObject;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
