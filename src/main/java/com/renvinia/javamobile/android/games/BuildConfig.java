package com.renvinia.javamobile.android.games;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvinia.javamobile.android.games";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "10.0.4";
  public static final int VERSION_CODE = 1000025;
  public static final boolean DEBUG_MODE = false;
}
