/*
 * Practice plan entry that comes from the practices table and can be pinned for offline use. It
 * exposes provider URIs for plain, user-joined and category queries. getShareUrl and getFullUrl
 * build the links used to share or open the practice, and getFullUrl switches to a local file once
 * the practice is pinned and external storage is ready.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zentetec.android.zentetec.client.ContentPinner;
import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.util.Locale;

import org.parceler.Parcel;

@Parcel
public class Practice extends MediaObject implements Entity, ZenteTecContract.PracticeColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("practices");
    /**
     * Left outer joins keep every practice row and add pin and access columns only where a record
     * with content type 'practice' matches practice_id.
     */
    public static final Uri CONTENT_JOIN_USER_URI = ZenteTecProvider.CONTENT_URI("practices" +
            " LEFT OUTER JOIN user_pinned_content ON pin_content_type='practice' AND practice_id=pin_content_id" +
            " LEFT OUTER JOIN user_accessed_content ON access_content_type='practice' AND practice_id=access_content_id");
    /**
     * Distinct query over category_name, giving each practice category once.
     */
    public static final Uri CATEGORIES_URI = ZenteTecProvider.DISTINCT_CONTENT_URI("practices", "category_name");

    public long practiceId;
    public String contentUrl;
    public String category;
    public long categoryId;
    public String title;
    public int totalPages;
    public long coachId;
    public String shareUrl;

    @Override
    public long getObjectId() {
        return practiceId;
    }

    /**
     * Uses shareUrl when it is non-empty. Otherwise it formats URL_PLAN_SHARE with practiceId
     * under Locale.US, so the id is written with ASCII digits whatever the device locale.
     */
    public String getShareUrl() {
        if (!TextUtils.isEmpty(shareUrl)) {
            return shareUrl;
        } else {
            return String.format(Locale.US, ZenteTecClient.URL_PLAN_SHARE(), practiceId);
        }
    }

    /**
     * When pinned and external storage is ready, returns a file URL built from the app's external
     * files directory plus "/practice/" plus contentUrl; otherwise returns URL_CONTENT_BASE plus
     * contentUrl.
     */
    public String getFullUrl(Context context) {
        String url = ZenteTecClient.URL_CONTENT_BASE() + this.contentUrl;
        if (pinned && ContentPinner.isExternalStorageReady()) {
            return "file://" + context.getExternalFilesDir(null).getAbsolutePath() + "/practice/" + contentUrl;
        } else {
            return url;
        }
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public String getUserAccessContentType() {
        return "practice";
    }

    @Override
    public String getUserPinContentType() {
        return "practice";
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
