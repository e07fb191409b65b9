/*
 * One item in a practice plan, with its position, owning practice and coach, and the media it
 * shows. It exposes provider URIs to fetch items joined with their referenced content or with
 * focus content. The mediaObject field is only held in memory and is not part of any values given
 * to the provider.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class PracticeObject implements Entity, ZenteTecContract.PracticeObjectColumns, BaseColumns {

    public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("practice_objects");
    /**
     * Each left outer join adds the columns of whichever skill, video, whiteboard, text or image
     * row the item references, leaving the others null. Pin columns are joined only for skills.
     */
    public static final Uri CONTENT_JOIN_TYPES_URI = ZenteTecProvider.CONTENT_URI("practice_objects" +
            " LEFT OUTER JOIN skills ON skill_id=practice_object_skill_id"
            + " LEFT OUTER JOIN videos ON video_id=practice_object_video_id"
            + " LEFT OUTER JOIN whiteboards ON whiteboard_id=practice_object_whiteboard_id"
            + " LEFT OUTER JOIN text_objects ON text_object_id=practice_object_text_id"
            + " LEFT OUTER JOIN image_objects ON image_object_id=practice_object_image_id"
            + " LEFT OUTER JOIN user_pinned_content ON pin_content_type='skill' AND skill_id=pin_content_id");
    /**
     * An inner join keeps items whose skill or video id matches focus content of that type, so
     * items of other types never appear. An item matching several focus rows appears once per
     * match.
     */
    public static final Uri CONTENT_JOIN_FOCUSES_URI = ZenteTecProvider.CONTENT_URI("practice_objects" +
            " INNER JOIN focus_content ON (focus_content_type='skill' AND practice_object_skill_id=focus_content_id)" +
            " OR (focus_content_type='video' AND practice_object_video_id=focus_content_id)");

    public long practiceObjectId;
    public long practiceId;
    public long coachId;
    public int position;
    /**
     * Holds the content this item shows, typed only as the MediaObject base.
     */
    public MediaObject mediaObject;

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }
}
