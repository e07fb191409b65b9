/*
 * Pairs a media category id with its title and has no behavior.
 */
package com.zentetec.android.zentetec.model;

public class MediaCategory {

  public long categoryId;
  public String categoryTitle;

}
