/*
 * A manual with a title, a page count and a relative content URL, tied to the "manuals" provider
 * URI. Its full and share links are built by prefixing the content base URL from ZenteTecClient.
 */
package com.zentetec.android.zentetec.model;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zentetec.android.zentetec.client.ZenteTecClient;
import com.zentetec.android.zentetec.provider.ZenteTecContract;
import com.zentetec.android.zentetec.provider.ZenteTecProvider;
import com.zentetec.android.zentetec.repository.common.Entity;

public class Manual implements Entity, ZenteTecContract.ManualColumns, BaseColumns {

  public static final Uri CONTENT_URI = ZenteTecProvider.CONTENT_URI("manuals");

  public String contentUrl;
  public String title;
  public int totalPages;

  public String getFullUrl() {
    return ZenteTecClient.URL_CONTENT_BASE() + contentUrl;
  }

  /**
   * Cuts the full URL at its last slash, dropping the file name and the slash itself; a contentUrl
   * of "guides/book.pdf" yields the base followed by "guides".
   */
  public String getShareUrl() {
    String fullUrl = getFullUrl();
    return fullUrl.substring(0, fullUrl.lastIndexOf("/"));
  }

  @Override
  public Uri getContentUri() {
    return CONTENT_URI;
  }

  @Override
  public ContentValues toContentValues() {
    return null;
  }

}
