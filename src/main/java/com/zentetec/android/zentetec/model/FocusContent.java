/*
 * Links a focus to one piece of content (a practice, a video or a skill drill), as parsed from
 * JSON ids. toContentValues reduces the three possible ids to a single content id and type for the
 * "focus_content" provider URI.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class FocusContent implements Entity, ZenteTecContract.FocusContentColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("focus_content");

  public static final String FOCUS_CONTENT_TYPE_PRACTICE = "practice";
  public static final String FOCUS_CONTENT_TYPE_VIDEO = "video";
  public static final String FOCUS_CONTENT_TYPE_SKILL = "skill";

  /**
   * JSON does not set this field; toContentValues fills contentId and contentType as a side
   * effect.
   */
  public long contentId;
  public String contentType;
  @SerializedName("focusId")
  public long focusId;
  @SerializedName("usahDrillId")
  public long drillId;
  @SerializedName("usahPracticeId")
  public long practiceId;
  @SerializedName("usahVideoId")
  public long videoId;

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }

  @Override
  public ContentValues toContentValues() {
    // Picks the first positive id in the order practice, video, drill. For practiceId 0, videoId 7
    // and drillId 3, the row gets id 7 and type "video". If no id is positive, both fields keep
    // their earlier values, which are zero and null on a new object.
    if (practiceId > 0) {
      contentId = practiceId;
      contentType = FOCUS_CONTENT_TYPE_PRACTICE;
    } else if (videoId > 0) {
      contentId = videoId;
      contentType = FOCUS_CONTENT_TYPE_VIDEO;
    } else if (drillId > 0) {
      contentId = drillId;
      contentType = FOCUS_CONTENT_TYPE_SKILL;
    }
    ContentValues values = new ContentValues();
    values.put("focus_content_type", contentType);
    values.put("focus_content_id", contentId);
    values.put("focus_content_focus_id", focusId);
    return values;
  }

}
