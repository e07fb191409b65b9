/*
 * Names a coach's group by group id and coach id, tied to the "coach_groups" provider URI and made
 * parcelable through CoachGroup$$Parcelable.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import org.parceler.Parcel;

@Parcel
public class CoachGroup implements Entity, ZenteTecContract.CoachGroupColumns, BaseColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("coach_groups");

  /**
   * These public fields let CoachGroup$$Parcelable create the object with new CoachGroup() and
   * assign them directly.
   */
  public long coachId;
  public long groupId;
  public String name;

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }

  @Override
  public ContentValues toContentValues() {
    return null;
  }

}
