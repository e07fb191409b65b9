package com.zentetec.android.zentetec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentetec.android.zentetec";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.0.11";
  public static final int VERSION_CODE = 51;
  public static final boolean STAGING = false;
}
