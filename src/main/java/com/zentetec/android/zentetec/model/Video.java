/*
 * Represents a video row, with URIs for the videos table, for a join with the user's pin and
 * access records, and for distinct category and section lists. It reports videoId as its object id
 * and "video" as both its pin type and its access type, a literal that the join's ON clauses
 * repeat. isForPurchase and purchaseKey hold each video's purchase data.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class Video extends MediaObject implements Entity, ZenteTecContract.VideoColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("videos");
    /**
     * The left outer joins keep videos that have no pin or access row, leaving those columns null.
     * The literal 'video' must equal the constants returned below.
     */
    public static final Uri CONTENT_JOIN_USER_URI = ZenteTecProvider.CONTENT_URI
            ("videos" +
                    " LEFT OUTER JOIN user_pinned_content" +
                    " ON pin_content_type='video'" +
                    " AND video_id=pin_content_id" +
                    " LEFT OUTER JOIN user_accessed_content" +
                    " ON access_content_type='video'" +
                    " AND video_id=access_content_id"
    );
    /**
     * The distinct URIs list each category or section name once, however many videos share it.
     */
    public static final Uri CATEGORIES_URI = ZenteTecProvider.DISTINCT_CONTENT_URI("videos", "category_name");
    public static final Uri SECTIONS_URI = ZenteTecProvider.DISTINCT_CONTENT_URI("videos", "section_name");

    public long videoId;
    public String title;
    public String contentUrl;
    public String subcategory;
    public boolean isForPurchase;
    public String purchaseKey;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public long getObjectId() {
        return videoId;
    }

    @Override
    public String getUserPinContentType() {
        return UserPinnedContent.PIN_CONTENT_TYPE_VIDEO;
    }

    @Override
    public String getUserAccessContentType() {
        return UserAccessedContent.ACCESS_CONTENT_TYPE_VIDEO;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
