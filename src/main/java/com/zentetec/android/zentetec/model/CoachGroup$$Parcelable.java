/*
 * Writes a CoachGroup into a Parcel and rebuilds it: write sends the identity key, then groupId,
 * name and coachId, and read must take them in that order. An IdentityCollection tracks instances
 * already handled within one parcel, so a repeated instance is written as its key only and read
 * back as the same object. Each writeToParcel and createFromParcel call starts with a new
 * collection.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CoachGroup$$Parcelable
    implements Parcelable, ParcelWrapper<CoachGroup> {

  private CoachGroup coachGroup$$0;
  public static final Creator<CoachGroup$$Parcelable> CREATOR = new Creator<CoachGroup$$Parcelable>() {
    @Override
    public CoachGroup$$Parcelable createFromParcel(Parcel parcel) {
      return new CoachGroup$$Parcelable(read(parcel, new IdentityCollection
      ()));
    }

    @Override
    public CoachGroup$$Parcelable[] newArray(int size) {
      return new CoachGroup$$Parcelable[size];
    }
  };


  public CoachGroup$$Parcelable(CoachGroup coachGroup) {
    this.coachGroup$$0 = coachGroup;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(coachGroup$$0, parcel, flags
        , new IdentityCollection());
  }

  public static void write(CoachGroup coachGroup, Parcel parcel,
      int flags, IdentityCollection identityMap) {
    // A result of -1 means the group has not yet been written into this parcel.
    int identity = identityMap.getKey(coachGroup);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(coachGroup));
      parcel.writeLong(coachGroup.groupId);
      parcel.writeString(coachGroup.name);
      parcel.writeLong(coachGroup.coachId);
    }
  }

  @Override
  public CoachGroup getParcel() {
    return coachGroup$$0;
  }

  /**
   * Returning 0 declares that the parcel holds no file descriptors or other special objects.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public static CoachGroup read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A reserved key means that object is still being built, so the reference forms a loop and
      // reading stops with an exception.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CoachGroup) identityMap.get(identity);
    } else {
      CoachGroup coachGroup;
      // Reserving a key and storing the empty object before reading fields lets loop detection see
      // it.
      int key = identityMap.reserve();
      coachGroup = new CoachGroup();
      identityMap.put(key, coachGroup);
      coachGroup.groupId = parcel.readLong();
      coachGroup.name = parcel.readString();
      coachGroup.coachId = parcel.readLong();
      identityMap.put(identity, coachGroup);
      return coachGroup;
    }
  }
}
