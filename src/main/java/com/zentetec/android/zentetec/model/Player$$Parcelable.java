/*
 * Sends a Player through an Android Parcel and rebuilds it. writeToParcel and CREATOR each start
 * with an empty IdentityCollection and hand off to the static write and read, which share that
 * collection so one instance is written in full only once per pass. The seven fields are read back
 * in exactly the order they are written.
 */
package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Player$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.Player>
{
    private com.zentetec.android.zentetec.model.Player player$$0;

    public Player$$Parcelable(com.zentetec.android.zentetec.model.Player player) {
        this.player$$0 = player;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(player$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * A player seen before in this pass is written only as its existing key. Otherwise the key
     * from put is written, then the fields in the fixed order that read expects.
     */
    public static void write(Player player, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(player);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(player));
            parcel.writeString(player.teamName);
            parcel.writeString(player.firstName);
            parcel.writeString(player.lastName);
            parcel.writeLong(player.ageGroupId);
            parcel.writeString(player.gender);
            parcel.writeLong(player.coachId);
            parcel.writeLong(player.playerId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.zentetec.android.zentetec.model.Player getParcel() {
        return player$$0;
    }

    public static final Parcelable.Creator<Player$$Parcelable> CREATOR = new Parcelable.Creator<Player$$Parcelable>() {
        @Override
        public Player$$Parcelable createFromParcel(Parcel parcel) {
            return new Player$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Player$$Parcelable[] newArray(int size) {
            return new Player$$Parcelable[size];
        }
    };

    /**
     * Returns the instance already built for a known identity, or throws ParcelerRuntimeException
     * if that identity is still reserved, which marks a loop back to an object being built. A new
     * player is placed in the map under a reserved key before its fields are read, then under its
     * parcel identity once complete.
     */
    public static com.zentetec.android.zentetec.model.Player read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.Player) identityMap.get(identity);
        }
        com.zentetec.android.zentetec.model.Player player;
        int key = identityMap.reserve();
        player = new com.zentetec.android.zentetec.model.Player();
        identityMap.put(key, player);
        player.teamName = parcel.readString();
        player.firstName = parcel.readString();
        player.lastName = parcel.readString();
        player.ageGroupId = parcel.readLong();
        player.gender = parcel.readString();
        player.coachId = parcel.readLong();
        player.playerId = parcel.readLong();
        identityMap.put(identity, player);
        return player;
    }
}
