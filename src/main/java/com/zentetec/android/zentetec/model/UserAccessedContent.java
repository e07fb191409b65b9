/*
 * Names the user_accessed_content provider URI and the content type strings stored with access
 * records. Skill, Video and Whiteboard return these constants from getUserAccessContentType, and
 * the skill and video join URIs repeat the same literals in their ON clauses, so a value changed
 * here must also be changed there.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class UserAccessedContent implements Entity, ZenteTecContract.UserAccessedContentColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("user_accessed_content");

    public final static String ACCESS_CONTENT_TYPE_PRACTICE = "practice";
    public final static String ACCESS_CONTENT_TYPE_VIDEO = "video";
    public final static String ACCESS_CONTENT_TYPE_SKILL = "skill";
    public final static String ACCESS_CONTENT_TYPE_WHITEBOARD = "whiteboard";

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
