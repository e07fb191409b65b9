/*
 * Player record that Gson maps from JSON, the content provider stores in its players table, and
 * Parceler carries through parcels via the matching wrapper. toContentValues gives the column
 * values for this row.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import org.parceler.Parcel;

@Parcel
public class Player implements Entity, ZenteTecContract.PlayerColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("players");

    @SerializedName("usahPlayerId")
    public long playerId;

    @SerializedName("usahCoachId")
    public long coachId;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("atAgeGroupId")
    public long ageGroupId;

    @SerializedName("gender")
    public String gender;

    @SerializedName("teamName")
    public String teamName;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("player_id", playerId);
        values.put("player_coach_id", coachId);
        values.put("player_age_group_id", ageGroupId);
        values.put("player_first", firstName);
        values.put("player_last", lastName);
        values.put("player_gender", gender);
        values.put("player_team_name", teamName);

        return values;
    }
}
