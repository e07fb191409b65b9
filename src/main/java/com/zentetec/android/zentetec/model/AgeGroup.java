/*
 * Holds an age group with id, name and sequence. Gson maps it from JSON, Parceler parcels it, and
 * toContentValues turns it into a provider row for CONTENT_URI.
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
public class AgeGroup implements Entity, ZenteTecContract.AgeGroupColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("age_groups");

    /**
     * The JSON key is atAgeGroupId, while the column written below is age_group_id.
     */
    @SerializedName("atAgeGroupId")
    public long ageGroupId;
    @SerializedName("name")
    public String name;
    @SerializedName("sequence")
    public int sequence;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        // Only these three columns are put, each with the age_group_ prefix.
        final ContentValues values = new ContentValues();
        values.put("age_group_id", ageGroupId);
        values.put("age_group_name", name);
        values.put("age_group_sequence", sequence);
        return values;
    }
}
