package velvovan.svgtopngconverter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "velvovan.svgtopngconverter";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play_store";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.2.0";
  // Fields from product flavor: play_store
  public static final String STORE = "play_store";
}
