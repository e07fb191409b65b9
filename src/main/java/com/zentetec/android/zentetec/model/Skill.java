/*
 * Represents a skill row read through the content provider, with URIs for the plain table, for a
 * join with the user's pin and access records, and for distinct category and section lists. Its
 * pin and access type strings tie skills to rows in those user tables. getFullUrl and getShareUrl
 * turn the stored relative contentUrl into one of three forms: a remote URL, a local file URL for
 * pinned items, or a shareable URL for the parent folder.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class Skill extends MediaObject implements Entity, ZenteTecContract.SkillColumns, BaseColumns {
    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("skills");
    /**
     * The left outer joins keep every skill even when it has no pin or access row. The literal
     * 'skill' must match PIN_CONTENT_TYPE_SKILL and ACCESS_CONTENT_TYPE_SKILL, which are returned
     * below.
     */
    public static final Uri CONTENT_JOIN_USER_URI = ZenteTecProvider.CONTENT_URI
            ("skills" +
                    " LEFT OUTER JOIN user_pinned_content" +
                    " ON pin_content_type='skill'" +
                    " AND skill_id=pin_content_id" +
                    " LEFT OUTER JOIN user_accessed_content" +
                    " ON access_content_type='skill'" +
                    " AND skill_id=access_content_id"
            );
    public static final Uri CATEGORIES_URI = ZenteTecProvider.DISTINCT_CONTENT_URI("skills", "category_name");
    public static final Uri SECTIONS_URI = ZenteTecProvider.DISTINCT_CONTENT_URI("skills", "section_name");

    public long skillId;
    public String categoryName;
    public String title;
    public int totalPages;
    public String contentUrl;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public long getObjectId() {
        return skillId;
    }

    @Override
    public String getUserPinContentType() {
        return UserPinnedContent.PIN_CONTENT_TYPE_SKILL;
    }

    @Override
    public String getUserAccessContentType() {
        return UserAccessedContent.ACCESS_CONTENT_TYPE_SKILL;
    }

    public String getFullUrl(Context context) {
        String fullUrl = ZenteTecClient.URL_CONTENT_BASE()
                + contentUrl;
        // pinned skills are served from the local copy on external storage
        if (pinned && ContentPinner.isExternalStorageReady()) {
            fullUrl = "file://" + context.getExternalFilesDir(null).getAbsolutePath()
                    + "/skill" + "/"
                    + contentUrl;
        }
        return fullUrl;
    }

    /**
     * Drops everything from the last slash onward, so base + "drills/a/index.html" gives base +
     * "drills/a". The cut is made on the combined string, so a contentUrl with no slash is cut at
     * the last slash of the base.
     */
    public String getShareUrl() {
        String fullUrl = ZenteTecClient.URL_CONTENT_BASE()
                + contentUrl;
        return fullUrl.substring(0, fullUrl.lastIndexOf("/"));
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
