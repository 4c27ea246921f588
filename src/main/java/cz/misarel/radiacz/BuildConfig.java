package cz.misarel.radiacz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.misarel.radiacz";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 40012;
  public static final String VERSION_NAME = "4.0";
}
