/*
 * Represents an article with a title, a content URL and a publication date, tied to the "articles"
 * provider URI.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

import java.util.Date;

public class Article implements Entity, ZenteTecContract.ArticleColumns, BaseColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("articles");

  public String contentUrl;
  public String title;

  /**
   * Defaults to the epoch rather than null, so code reading pubDate gets a Date even when none was
   * set.
   */
  public Date pubDate = new Date(0);

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }

  @Override
  public ContentValues toContentValues() {
    return null;
  }

}
