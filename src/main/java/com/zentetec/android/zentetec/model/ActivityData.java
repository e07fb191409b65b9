/*
 * Describes one activity result record and moves it between three forms. It maps to JSON through
 * Gson's SerializedName keys, to ContentValues rows for the provider at CONTENT_URI via
 * toContentValues, and to Parcel data through the Parceler annotation. properties is the one field
 * that changes shape: getPropertiesJsonString stores and parcels it as JSON text, and
 * setPropertiesJsonString rebuilds it. The nested enums supply property values as Objects.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel
public class ActivityData implements Entity, ZenteTecContract.ActivityDataColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("activity_data");

    /**
     * Expected values for the resultType string; nothing in this class reads them.
     */
    public static final String RESULT_TYPE_INT = "int";
    public static final String RESULT_TYPE_FLOAT = "float";

    @SerializedName("activityDataId")
    public long activityDataId;
    @SerializedName("activityItemId")
    public long activityItemId;
    @SerializedName("appearanceTypeId")
    public long appearanceTypeId;
    @SerializedName("appearanceRoleId")
    public long appearanceRoleId;
    @SerializedName("appearanceId")
    public long appearanceId;
    /**
     * These two fields have no SerializedName, so Gson matches them to JSON keys spelled exactly
     * as the field names.
     */
    public String appearanceDateString;
    public long playerId;

    @SerializedName("resultKey")
    public String resultKey;
    @SerializedName("resultType")
    public String resultType;
    @SerializedName("title")
    public String title;
    /**
     * Starts as an empty map, so a fresh instance serializes properties as {} rather than the
     * empty string.
     */
    @SerializedName("properties")
    public Map<String, Object> properties = new LinkedHashMap<String, Object>();

    @SerializedName("seq")
    public int sequence;
    /**
     * Epoch milliseconds from the JSON key atTime. getAtTime wraps them in a new Date on each
     * call, so changing that Date does not touch this field.
     */
    @SerializedName("atTime")
    public long atTimeMillis;

    @SerializedName("resultInt")
    public int resultInt;
    @SerializedName("resultFloat")
    public float resultFloat;
    @SerializedName("resultString")
    public String resultString;

    public Date getAtTime() {
        return new Date(atTimeMillis);
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        // Every column name carries the activity_data_ prefix. properties is stored as its JSON
        // text, for example {"k":1}, not as the map itself.
        final ContentValues values = new ContentValues();
        values.put("activity_data_id", activityDataId);
        values.put("activity_data_activity_item_id", activityItemId);
        values.put("activity_data_appearance_type_id", appearanceTypeId);
        values.put("activity_data_appearance_role_id", appearanceRoleId);
        values.put("activity_data_appearance_id", appearanceId);
        values.put("activity_data_appearance_date_string", appearanceDateString);
        values.put("activity_data_player_id", playerId);
        values.put("activity_data_result_key", resultKey);
        values.put("activity_data_result_type", resultType);
        values.put("activity_data_title", title);
        values.put("activity_data_properties_json", getPropertiesJsonString());
        values.put("activity_data_sequence", sequence);
        values.put("activity_data_at_time", atTimeMillis);
        values.put("activity_data_result_int", resultInt);
        values.put("activity_data_result_float", resultFloat);
        values.put("activity_data_result_string", resultString);
        return values;
    }

    @ParcelProperty("properties")
    public String getPropertiesJsonString() {
        // Returns "" for a null map; otherwise it returns the entries as one JSON object, e.g. a
        // map holding k → "v" becomes {"k":"v"}.
        String retval = "";
        if (this.properties != null) {
            JSONObject propertiesJSON = new JSONObject(this.properties);
            retval = propertiesJSON.toString();
        }
        return retval;
    }

    @ParcelProperty("properties")
    public void setPropertiesJsonString(String value) {
        // Null or empty input is ignored and the current map stays. Otherwise Gson replaces the
        // map with a new one in which numbers parse as Double, so 3 comes back as 3.0. The JSON
        // text null would set properties to null.
        if (!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            Gson gson = new GsonBuilder().create();
            this.properties = gson.fromJson(value, type);
        }
    }

    public static enum ShotResult {
        Save("save"),
        Goal("goal");

        private final String text;

        /**
         * Returns the same lowercase text as toString, typed as Object so it fits a Map<String,
         * Object> value.
         */
        public Object propertyValue() {
            return text;
        }

        private ShotResult(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static enum ShotLocation {
        WideLeft(1),
        TopLeft(2),
        TopRight(3),
        WideRight(4),
        House(5);

        private final int location;

        /**
         * Returns the int boxed as an Integer; getValue returns the primitive.
         */
        public Object propertyValue() {
            return location;
        }

        public int getValue() {
            return this.location;
        }

        private ShotLocation(final int location) {
            this.location = location;
        }
    }
}
