/*
 * Writes an Appearance into an Android Parcel and rebuilds it, passing each ActivityData element
 * to ActivityData$$Parcelable with the same identity map. write and read must handle fields in the
 * same order: identity key, three longs (role id, appearance id, type id), the activity list,
 * three strings, then the player id. The identity map records each instance once, so an object met
 * again is written only as its key and read back as the same instance. Each top-level
 * writeToParcel or createFromParcel starts a new map, so sharing is tracked only within one
 * parcel.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Appearance$$Parcelable
    implements Parcelable, ParcelWrapper<Appearance> {

  private Appearance appearance$$0;
  /**
   * Android looks up this static CREATOR to recreate the wrapper when the parcel is unparceled.
   */
  public static final Creator<Appearance$$Parcelable> CREATOR = new Creator<Appearance$$Parcelable>() {
    @Override
    public Appearance$$Parcelable createFromParcel(Parcel parcel) {
      return new Appearance$$Parcelable(read(parcel,
          new IdentityCollection()));
    }

    @Override
    public Appearance$$Parcelable[] newArray(int size) {
      return new Appearance$$Parcelable[size];
    }
  };

  public Appearance$$Parcelable(Appearance appearance) {
    this.appearance$$0 = appearance;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(appearance$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(Appearance appearance, Parcel parcel,
      int flags, IdentityCollection identityMap) {
    // A result of -1 means this instance has not yet been written into this parcel.
    int identity = identityMap.getKey(appearance);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(appearance));
      parcel.writeLong(appearance.appearanceRoleId);
      parcel.writeLong(appearance.appearanceId);
      parcel.writeLong(appearance.appearanceTypeId);
      // A count of -1 marks a null list, which read turns back into null; an empty list writes 0
      // and reads back empty. For two entries, 2 is written, followed by two ActivityData records.
      if (appearance.activityData == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(appearance.activityData.size());
        for (ActivityData data : appearance.activityData) {
          ActivityData$$Parcelable.write(data, parcel, flags, identityMap);
        }
      }
      parcel.writeString(appearance.appearanceDateString);
      parcel.writeString(appearance.appearanceRole);
      parcel.writeString(appearance.appearanceType);
      parcel.writeLong(appearance.playerId);
    }
  }

  @Override
  public Appearance getParcel() {
    return appearance$$0;
  }

  public static Appearance read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A key that is still only reserved belongs to an object whose fields are being read, so a
      // reference back to it cannot be resolved.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Appearance) identityMap.get(identity);
    } else {
      // The empty Appearance is stored under a reserved key before its fields are read, so a
      // nested read that meets this key detects the loop.
      int key = identityMap.reserve();
      Appearance appearance = new Appearance();
      identityMap.put(key, appearance);
      appearance.appearanceRoleId = parcel.readLong();
      appearance.appearanceId = parcel.readLong();
      appearance.appearanceTypeId = parcel.readLong();
      int size = parcel.readInt();
      ArrayList<ActivityData> activityData = size < 0 ? null : new ArrayList<ActivityData>(size);
      for (int index = 0; index < size; index++) {
        activityData.add(ActivityData$$Parcelable.read(parcel, identityMap));
      }
      appearance.activityData = activityData;
      appearance.appearanceDateString = parcel.readString();
      appearance.appearanceRole = parcel.readString();
      appearance.appearanceType = parcel.readString();
      appearance.playerId = parcel.readLong();
      // Records the instance under the key read from the parcel, so later references to that key
      // return this same object.
      identityMap.put(identity, appearance);
      return appearance;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
