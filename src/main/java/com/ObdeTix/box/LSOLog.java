/*
 * Static helpers that send a message, and optionally a throwable, to android.util.Log at debug,
 * info, warning or error level under one fixed tag.
 */
package com.ObdeTix.box;

import android.util.Log;

public class LSOLog {
    private static final String TAG = "LanSongSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
