/*
 * Records one appearance of a player, with ice time, skating, puck handling and explanation
 * durations in seconds, plus counts of passes, passes received, shots and coach interactions.
 * atPlayerId holds the same kind of id as UserATPlayer's atPlayerId. @Parcel lets Parceler carry
 * it through UserATAppearance$$Parcelable, which reads and writes all twelve public fields
 * directly, so any new field must be added there as well.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class UserATAppearance implements Entity, ZenteTecContract.UserATAppearanceColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("user_at_appearance");

    /**
     * These are the defined string values for the type field.
     */
    public final static String APPEARANCE_TYPE_GAME = "game";
    public final static String APPEARANCE_TYPE_PRACTICE = "practice";

    public long atAppearanceId;
    public long atPlayerId;
    public String type;
    /**
     * Defaults to the epoch rather than to null.
     */
    public Date appearanceDate = new Date(0);

    public int totalIceTimeSecs;
    public int skatingSecs;
    public int puckHandlingSecs;
    public int numPassesReceived;
    public int numPasses;
    public int numShots;

    public int numCoachInteractions;
    public int explanationSecs;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
