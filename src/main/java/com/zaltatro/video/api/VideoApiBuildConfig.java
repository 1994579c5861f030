/*
 * Compile-time constants for the video API library: a release build with DEBUG off.
 */
package com.zaltatro.video.api;

public final class VideoApiBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zaltatro.video.api";
  public static final String BUILD_TYPE = "release";
}
