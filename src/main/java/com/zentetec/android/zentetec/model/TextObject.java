/*
 * Represents a text item tied to a coach, and to a rink area through locationId, exposed at the
 * text_objects provider URI. Unlike skills, videos and whiteboards, it returns null for both the
 * pin and the access content type, so it names no type for those user tables.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class TextObject extends MediaObject implements Entity, ZenteTecContract.TextObjectColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("text_objects");

    public long textObjectId;
    public long coachId;
    public String title;
    public long locationId;
    public String description;

    @Override
    public long getObjectId() {
        return textObjectId;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public String getUserAccessContentType() {
        return null;
    }

    @Override
    public String getUserPinContentType() {
        return null;
    }

    /**
     * Looks the id up in RinkLocation's fixed table on every call. It returns null when locationId
     * is outside 1 to 16, for example the default 0.
     */
    public RinkLocation getRinkLocation() {
        return RinkLocation.findLocation(locationId);
    }
}
