/*
 * Wraps a UserATPlayer so it can be carried in an Android Parcel, using an int identity key
 * followed, for an object not yet seen in the pass, by its five fields. read() takes firstName,
 * lastName, ageGroup, position and then atPlayerId, in exactly the order write() puts them, and
 * any change to one side must be made to the other. Each top-level write or createFromParcel uses
 * a new IdentityCollection.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserATPlayer$$Parcelable implements Parcelable, ParcelWrapper<UserATPlayer>
{

  private UserATPlayer player;

  public UserATPlayer$$Parcelable(UserATPlayer userATPlayer)
  {
    player = userATPlayer;
  }

  public void writeToParcel(android.os.Parcel parcel, int flags)
  {
    write(player, parcel, flags, new IdentityCollection());
  }

  public static void write(UserATPlayer object, android.os.Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // A key of -1 means the player has not yet been written in this pass. A player that was
    // already written is sent as its key alone.
    int identity = identityMap.getKey(object);
    if (identity != -1)
    {
      parcel.writeInt(identity);
    }
    else
    {
      // The strings may be null: Parcel writes them as null and readString returns null for them.
      parcel.writeInt(identityMap.put(object));
      parcel.writeString(object.firstName);
      parcel.writeString(object.lastName);
      parcel.writeString(object.ageGroup);
      parcel.writeString(object.position);
      parcel.writeLong(object.atPlayerId);
    }
  }

  public int describeContents()
  {
    return 0;
  }

  public UserATPlayer getParcel()
  {
    return player;
  }

  /**
   * Android requires this static CREATOR in order to rebuild the wrapper from a Parcel.
   */
  public static final Parcelable.Creator<UserATPlayer$$Parcelable> CREATOR = new Parcelable.Creator<UserATPlayer$$Parcelable>()
  {
    public UserATPlayer$$Parcelable createFromParcel(android.os.Parcel parcel)
    {
      return new UserATPlayer$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public UserATPlayer$$Parcelable[] newArray(int size)
    {
      return new UserATPlayer$$Parcelable[size];
    }
  };

  public static UserATPlayer read(android.os.Parcel parcel, IdentityCollection identityMap)
  {
    // A reserved key means the player is still being built, which is an instance loop, so reading
    // stops. Otherwise the earlier finished instance is returned.
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity))
    {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (UserATPlayer) identityMap.get(identity);
    }

    // The slot is reserved before the fields are read so that a loop can be detected. The player
    // is then filed under the key read from the parcel, so repeat keys resolve to it.
    int key = identityMap.reserve();
    UserATPlayer object = new UserATPlayer();
    identityMap.put(key, object);
    object.firstName = parcel.readString();
    object.lastName = parcel.readString();
    object.ageGroup = parcel.readString();
    object.position = parcel.readString();
    object.atPlayerId = parcel.readLong();
    identityMap.put(identity, object);
    return object;
  }

}
