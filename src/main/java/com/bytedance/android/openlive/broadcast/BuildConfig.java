package com.bytedance.android.openlive.broadcast;

/**
 * Automatically generated file. DO NOT MODIFY
 * 这里不用开发人员关心，编译时会自动生成的
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bytedance.android.openlive.broadcast";
  public static final String BUILD_TYPE = "release";
  public static final String API_LIB_VERSION_NAME = "3.0.9-bugfix.1";
  public static final String SDK_API_VERSION_NAME = "2.1.1.4-tob-tob-81342069";
  public static final boolean isGameOpt = false;
}
