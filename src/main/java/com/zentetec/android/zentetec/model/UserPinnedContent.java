/*
 * Names the user_pinned_content provider URI, the content type strings used in pin records and
 * three integer pin states. Skill, Video and Whiteboard return the matching type from
 * getUserPinContentType, and their join URIs repeat those literals, so the strings must stay in
 * step. coach_practice has no counterpart among the access types.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class UserPinnedContent implements Entity, ZenteTecContract.UserPinnedContentColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("user_pinned_content");

    public final static String PIN_CONTENT_TYPE_COACH_PRACTICE = "coach_practice";
    public final static String PIN_CONTENT_TYPE_PRACTICE = "practice";
    public final static String PIN_CONTENT_TYPE_VIDEO = "video";
    public final static String PIN_CONTENT_TYPE_SKILL = "skill";
    public final static String PIN_CONTENT_TYPE_WHITEBOARD = "whiteboard";

    /**
     * The status codes run from 0 to 2, and values outside that range have no named meaning here.
     */
    public final static int PIN_STATUS_NONE = 0;
    public final static int PIN_STATUS_PENDING = 1;
    public final static int PIN_STATUS_PINNED = 2;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
