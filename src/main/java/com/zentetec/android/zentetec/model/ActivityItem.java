/*
 * Holds one activity item definition and converts it between three forms. It maps to JSON through
 * the Gson SerializedName keys, to ContentValues rows for the provider at CONTENT_URI, and to
 * Parcel data through Parceler. Its properties map is kept as a Map in memory and as JSON text in
 * the database and in parcels, using the getter and setter pair below.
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
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel
public class ActivityItem implements Entity, ZenteTecContract.ActivityItemColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("activity_items");

    /**
     * Expected values of activityType; this class does not check them.
     */
    public static final String ACTIVITY_TYPE_TIMER = "timer";
    public static final String ACTIVITY_TYPE_INCREMENT = "increment";

    @SerializedName("activityItemId")
    public long activityItemId;
    @SerializedName("appearanceTypeId")
    public long appearanceTypeId;
    @SerializedName("appearanceRoleId")
    public long appearanceRoleId;
    @SerializedName("activityType")
    public String activityType;
    @SerializedName("resultKey")
    public String resultKey;
    @SerializedName("resultType")
    public String resultType;
    @SerializedName("title")
    public String title;
    @SerializedName("properties")
    public Map<String, Object> properties = new LinkedHashMap<String, Object>();
    /**
     * The JSON key for this field is seq, not sequence.
     */
    @SerializedName("seq")
    public int sequence;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        // Column names carry the activity_item_ prefix. properties is stored as JSON text, so an
        // empty map stores {}.
        final ContentValues values = new ContentValues();
        values.put("activity_item_id", activityItemId);
        values.put("activity_item_appearance_type_id", appearanceTypeId);
        values.put("activity_item_appearance_role_id", appearanceRoleId);
        values.put("activity_item_activity_type", activityType);
        values.put("activity_item_result_key", resultKey);
        values.put("activity_item_result_type", resultType);
        values.put("activity_item_title", title);
        values.put("activity_item_properties_json", getPropertiesJsonString());
        values.put("activity_item_sequence", sequence);
        return values;
    }

    @ParcelProperty("properties")
    public String getPropertiesJsonString() {
        // Returns "" for a null map; otherwise it returns the map's entries as one JSON object
        // string.
        String retval = "";
        if (this.properties != null) {
            JSONObject propertiesJSON = new JSONObject(this.properties);
            retval = propertiesJSON.toString();
        }
        return retval;
    }

    @ParcelProperty("properties")
    public void setPropertiesJsonString(String value) {
        // Null or empty input is ignored and the current map is kept. Otherwise Gson builds a new
        // map in which numbers arrive as Double, e.g. {"max":5} yields 5.0.
        if (!TextUtils.isEmpty(value)) {
            Type type = new TypeToken<Map<String, Object>>(){}.getType();
            Gson gson = new GsonBuilder().create();
            this.properties = gson.fromJson(value, type);
        }
    }
}
