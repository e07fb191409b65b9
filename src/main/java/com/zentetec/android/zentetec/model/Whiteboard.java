/*
 * Represents a whiteboard row, with a join URI to the user's pin records and an isLocal test on
 * its contentUrl. It reports whiteboardId as its object id and "whiteboard" as both its pin type
 * and its access type. Unlike the skill and video joins, its join leaves out the access table, so
 * access records are not part of that query.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class Whiteboard extends MediaObject implements Entity, ZenteTecContract.WhiteboardColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("whiteboards");
    /**
     * The left outer join keeps whiteboards that are not pinned. 'whiteboard' must equal
     * PIN_CONTENT_TYPE_WHITEBOARD.
     */
    public static final Uri CONTENT_JOIN_USER_URI = ZenteTecProvider.CONTENT_URI
            ("whiteboards" +
                    " LEFT OUTER JOIN user_pinned_content" +
                    " ON pin_content_type='whiteboard'" +
                    " AND whiteboard_id=pin_content_id"
    );

    public long whiteboardId;
    public String title;
    public String contentUrl;
    public long coachId;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public long getObjectId() {
        return whiteboardId;
    }

    @Override
    public String getUserPinContentType() {
        return UserPinnedContent.PIN_CONTENT_TYPE_WHITEBOARD;
    }

    @Override
    public String getUserAccessContentType() {
        return UserAccessedContent.ACCESS_CONTENT_TYPE_WHITEBOARD;
    }

    // whiteboards not stored under the "USAH/" content path were created on the device
    public boolean isLocal() {
        // A null contentUrl counts as local. The prefix check is case sensitive, so
        // "USAH/drill.png" is not local, while "usah/drill.png" and "boards/a.png" are.
        return contentUrl == null || !contentUrl.startsWith("USAH/");
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
