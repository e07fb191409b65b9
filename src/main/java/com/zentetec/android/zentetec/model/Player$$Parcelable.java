package com.zentetec.android.zentetec.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for Player. The Parcel carries no field names, so write and read must keep
 * the same order and types.
 */
public class Player$$Parcelable implements Parcelable, ParcelWrapper<com.zentetec.android.zentetec.model.Player>
{
    private com.zentetec.android.zentetec.model.Player player$$0;

    public Player$$Parcelable(com.zentetec.android.zentetec.model.Player player$$0) {
        this.player$$0 = player$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(player$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * The first occurrence writes a new key and then the fields. A repeat writes only the key.
     */
    public static void write(Player player, Parcel parcel$$0, int flags, IdentityCollection identityCollection$$0) {
        int identity$$0 = identityCollection$$0.getKey(player);
        if (identity$$0 != -1) {
            parcel$$0.writeInt(identity$$0);
        } else {
            parcel$$0.writeInt(identityCollection$$0.put(player));
            parcel$$0.writeString(player.teamName);
            parcel$$0.writeString(player.firstName);
            parcel$$0.writeString(player.lastName);
            // The three ids are longs and must be read back with readLong in the same positions.
            parcel$$0.writeLong(player.ageGroupId);
            parcel$$0.writeString(player.gender);
            parcel$$0.writeLong(player.coachId);
            parcel$$0.writeLong(player.playerId);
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
        public Player$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new Player$$Parcelable(read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public Player$$Parcelable[] newArray(int size) {
            return new Player$$Parcelable[size];
        }
    };

    /**
     * Reads fields in write's order. A known key returns the existing instance.
     */
    public static com.zentetec.android.zentetec.model.Player read(Parcel parcel$$1, IdentityCollection identityCollection$$1) {
        int identity$$1 = parcel$$1.readInt();
        if (identityCollection$$1.containsKey(identity$$1)) {
            // The key is reserved but not yet filled, which means a reference loop back into an
            // object under construction.
            if (identityCollection$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.zentetec.android.zentetec.model.Player) identityCollection$$1.get(identity$$1);
        }
        com.zentetec.android.zentetec.model.Player player;
        // The slot is held before the fields are read so loops are detected.
        int reservation$$0 = identityCollection$$1.reserve();
        player = new com.zentetec.android.zentetec.model.Player();
        identityCollection$$1.put(reservation$$0, player);
        player.teamName = parcel$$1.readString();
        player.firstName = parcel$$1.readString();
        player.lastName = parcel$$1.readString();
        player.ageGroupId = parcel$$1.readLong();
        player.gender = parcel$$1.readString();
        player.coachId = parcel$$1.readLong();
        player.playerId = parcel$$1.readLong();
        // Maps the parcel's key to the finished instance for later back-references.
        identityCollection$$1.put(identity$$1, player);
        return player;
    }
}
