/*
 * Compile-time build constants for the player API library: a release build, DEBUG false.
 */
package com.zaltatro.ttm.player.api;

public final class PlayerApiBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zaltatro.ttm.player.api";
  public static final String BUILD_TYPE = "release";
}
