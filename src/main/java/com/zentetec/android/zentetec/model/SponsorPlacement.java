/*
 * Represents a sponsor placement that Gson parses from the JSON keys named in @SerializedName.
 * toContentValues flattens it into one provider row under CONTENT_URI, storing the nested
 * sponsor's fields as columns with a shared prefix.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class SponsorPlacement implements Entity, ZenteTecContract.SponsorPlacementColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("sponsor_placements");

    @SerializedName("sponsorPlacementId")
    public long sponsorPlacementId;

    /**
     * Starts as an empty Sponsor, so toContentValues can read its fields even when no sponsor was
     * assigned.
     */
    @SerializedName("sponsor")
    public Sponsor sponsor = new Sponsor();

    @SerializedName("placement")
    public Placement placement;

    public static class Sponsor {
        @SerializedName("sponsorId")
        public long sponsorId;

        @SerializedName("title")
        public String title;

        @SerializedName("detail")
        public String detail;

        @SerializedName("targetLinkUrl")
        public String targetLinkUrl;

        @SerializedName("imageUrl")
        public String imageUrl;
    }

    /**
     * Each value is stored under its constant name, so COACHING_TOOLS is written as
     * "COACHING_TOOLS" in the placement column.
     */
    public enum Placement {
        LAUNCH,
        HOME,
        COACHING_TOOLS,
        PLAN_BUILDER,
        ACTIVITY_TRACKER,
        WELCOME,
        VIDEOS,
        SHARE
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        // placement must be set before this is called, because its toString() is called without a
        // check. The sponsor fields may be null and are put as null values.
        ContentValues values = new ContentValues();
        values.put("sponsor_placement_id", sponsorPlacementId);
        values.put("sponsor_placement_placement", placement.toString());
        values.put("sponsor_placement_sponsor_id", sponsor.sponsorId);
        values.put("sponsor_placement_sponsor_title", sponsor.title);
        values.put("sponsor_placement_sponsor_detail", sponsor.detail);
        values.put("sponsor_placement_sponsor_target_link_url", sponsor.targetLinkUrl);
        values.put("sponsor_placement_sponsor_image_url", sponsor.imageUrl);
        return values;
    }
}
