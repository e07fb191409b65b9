/*
 * Wraps a UserATAppearance so it can be carried in an Android Parcel. write() and read() follow
 * one protocol: first an int identity key, then, only for an object not yet seen in this
 * IdentityCollection, its twelve fields in one fixed order. read() must take the fields in exactly
 * the order write() puts them, or every later value is read wrongly. Each top-level writeToParcel
 * or createFromParcel starts a new IdentityCollection, so shared identities only span a single
 * parcel pass.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserATAppearance$$Parcelable implements Parcelable, ParcelWrapper<UserATAppearance>
{

  private UserATAppearance appearance;

  public UserATAppearance$$Parcelable(UserATAppearance userATAppearance)
  {
    appearance = userATAppearance;
  }

  public void writeToParcel(android.os.Parcel parcel, int flags)
  {
    write(appearance, parcel, flags, new IdentityCollection());
  }

  /**
   * A key of -1 means the object has not yet been written in this pass. An object reached a second
   * time writes only its earlier key, so one instance reached twice is written once.
   */
  public static void write(UserATAppearance object, android.os.Parcel parcel, int flags, IdentityCollection identityMap)
  {
    int identity = identityMap.getKey(object);
    if (identity != -1)
    {
      parcel.writeInt(identity);
    }
    else
    {
      // put() returns the new key, which is written ahead of the fields. The field order here is
      // not the order in which the fields are declared, and it must stay mirrored in read().
      parcel.writeInt(identityMap.put(object));
      parcel.writeInt(object.totalIceTimeSecs);
      parcel.writeInt(object.skatingSecs);
      parcel.writeInt(object.numCoachInteractions);
      // The Date is written with Java serialization, and a null date is read back as null.
      parcel.writeSerializable(object.appearanceDate);
      parcel.writeInt(object.numPassesReceived);
      parcel.writeInt(object.puckHandlingSecs);
      parcel.writeLong(object.atPlayerId);
      parcel.writeInt(object.numPasses);
      parcel.writeString(object.type);
      parcel.writeInt(object.explanationSecs);
      parcel.writeInt(object.numShots);
      parcel.writeLong(object.atAppearanceId);
    }
  }

  /**
   * Returning 0 means the written data holds no file descriptors.
   */
  public int describeContents()
  {
    return 0;
  }

  public UserATAppearance getParcel()
  {
    return appearance;
  }

  /**
   * Android requires this static CREATOR in order to rebuild the wrapper from a Parcel.
   */
  public static final Parcelable.Creator<UserATAppearance$$Parcelable> CREATOR = new Parcelable.Creator<UserATAppearance$$Parcelable>()
  {
    public UserATAppearance$$Parcelable createFromParcel(android.os.Parcel parcel)
    {
      return new UserATAppearance$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public UserATAppearance$$Parcelable[] newArray(int size)
    {
      return new UserATAppearance$$Parcelable[size];
    }
  };

  public static UserATAppearance read(android.os.Parcel parcel, IdentityCollection identityMap)
  {
    // A known key points either to an instance that is still being built (reserved), which signals
    // an instance loop and stops reading, or to a finished instance. A finished instance is
    // returned as is, so shared references stay shared.
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity))
    {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (UserATAppearance) identityMap.get(identity);
    }

    // Reserving a slot before the fields are read marks the object as in progress, so a reference
    // back to it during reading is caught above. The final put under the parcel's key makes later
    // references to that key resolve to this object.
    int key = identityMap.reserve();
    UserATAppearance object = new UserATAppearance();
    identityMap.put(key, object);
    object.totalIceTimeSecs = parcel.readInt();
    object.skatingSecs = parcel.readInt();
    object.numCoachInteractions = parcel.readInt();
    object.appearanceDate = ((Date) parcel.readSerializable());
    object.numPassesReceived = parcel.readInt();
    object.puckHandlingSecs = parcel.readInt();
    object.atPlayerId = parcel.readLong();
    object.numPasses = parcel.readInt();
    object.type = parcel.readString();
    object.explanationSecs = parcel.readInt();
    object.numShots = parcel.readInt();
    object.atAppearanceId = parcel.readLong();
    identityMap.put(identity, object);
    return object;
  }

}
