package com.bratafen.videodownloader.pinterest.pinsave;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.bratafen.videodownloader.pinterest.pinsave";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.2.7";
}
