package net.zalbeto.android.santa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "net.zalbeto.android.santa.guide";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "santa";

  public static final int VERSION_CODE = 21;

  public static final String VERSION_NAME = "v1.3.1";
}
