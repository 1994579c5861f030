/*
 * Compile-time constants for this library: a release build with DEBUG off.
 */
package com.zaltatro.live.ad.api;

public final class LiveAdBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zaltatro.live.ad.api";
  public static final String BUILD_TYPE = "release";
}
