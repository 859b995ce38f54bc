package com.JalsaNo.Main;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.JalsaNo.Main.claroColombia";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "claroColombia";

  public static final int VERSION_CODE = 102214;

  public static final String VERSION_NAME = "2.13.102214";

  public static final boolean USE_IMSI = true;

  public static final boolean USE_PLAY_STORE = false;

  public static final boolean USE_KIOSK = false;

  public static final String SERVER_IP = "";

  public static final boolean USE_GEO = false;

  public static final boolean USE_BRANDING = false;
}
