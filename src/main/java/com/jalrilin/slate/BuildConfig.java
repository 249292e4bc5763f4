package com.jalrilin.slate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrilin.slate";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standard";
  public static final int VERSION_CODE = 217930368;
  public static final String VERSION_NAME = "2026.44.1";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_APOLLO = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_KNOX = false;
}
