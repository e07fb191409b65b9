/*
 * Holds one player appearance parsed from JSON by Gson through the SerializedName keys. It is
 * stored through the content provider at the "appearances" URI and passed between components
 * through its Parcel wrapper. The date travels as a yyyyMMdd string, and getAppearanceDate and
 * setAppearanceDate convert it to and from Date. toContentValues maps the scalar fields to
 * provider columns and does not write the activityData list.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcel;

@Parcel
public class Appearance implements Entity, ZenteTecContract.AppearanceColumns, BaseColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("appearances");

  /**
   * Numeric ids for the values held in appearanceTypeId and appearanceRoleId.
   */
  public static final long APPEARANCE_TYPE_PRACTICE = 1;
  public static final long APPEARANCE_TYPE_GAME = 2;
  public static final long APPEARANCE_ROLE_GOALIE = 1;
  public static final long APPEARANCE_ROLE_SKATER = 2;

  /**
   * Starts as an empty list rather than null; the Parcel wrapper writes a null list as a -1 count.
   */
  @SerializedName("activityData")
  public List<ActivityData> activityData = new ArrayList<>();
  @SerializedName("appearanceDate")
  public String appearanceDateString;
  @SerializedName("appearanceRole")
  public String appearanceRole;
  @SerializedName("appearanceRoleId")
  public long appearanceRoleId;
  @SerializedName("appearanceType")
  public String appearanceType;
  @SerializedName("appearanceTypeId")
  public long appearanceTypeId;
  @SerializedName("appearanceId")
  public long appearanceId;
  /**
   * The JSON key "usahPlayerId" fills this field, which is stored in the appearance_player_id
   * column.
   */
  @SerializedName("usahPlayerId")
  public long playerId;

  public Date getAppearanceDate() {
    // A string that cannot be parsed as yyyyMMdd gives the epoch, Date(0), instead of an
    // exception.
    try {
      return dateFormat().parse(appearanceDateString);
    } catch (ParseException e) {
      return new Date(0);
    }
  }

  /**
   * Builds a new formatter on every call, so no SimpleDateFormat instance, which keeps mutable
   * parse state, is shared between callers.
   */
  private SimpleDateFormat dateFormat() {
    return new SimpleDateFormat("yyyyMMdd", Locale.US);
  }

  /**
   * Formats the date as eight digits (year, month, day), the same pattern getAppearanceDate
   * parses.
   */
  public void setAppearanceDate(Date appearanceDate) {
    this.appearanceDateString = dateFormat().format(appearanceDate);
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }

  @Override
  public ContentValues toContentValues() {
    ContentValues values = new ContentValues();
    values.put("appearance_id", appearanceId);
    values.put("appearance_player_id", playerId);
    values.put("appearance_type", appearanceType);
    values.put("appearance_type_id", appearanceTypeId);
    values.put("appearance_role", appearanceRole);
    values.put("appearance_role_id", appearanceRoleId);
    values.put("appearance_date", appearanceDateString);
    return values;
  }

}
