/*
 * An image item with a URL, a title, a coach id and a local content path, tied to the
 * "image_objects" provider URI and made parcelable through ImageObject$$Parcelable. As a
 * MediaObject, it reports imageObjectId as its object id.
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
public class ImageObject extends MediaObject implements Entity, ZenteTecContract.ImageObjectColumns, BaseColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("image_objects");

  public String imageUrl;
  public String title;
  public long coachId;
  public long imageObjectId;
  public String localContentPath;

  /**
   * Exposes imageObjectId through the MediaObject id accessor, so code handling media in general
   * sees this id.
   */
  @Override
  public long getObjectId() {
    return imageObjectId;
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
}
