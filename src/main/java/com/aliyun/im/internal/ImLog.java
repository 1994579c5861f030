/*
 * A thin wrapper over android.util.Log. info writes at INFO level, and error writes at ERROR level
 * together with the throwable's stack trace.
 */
package com.aliyun.im.internal;

import android.util.Log;

/**
 * SDK 日志
 */
public class ImLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
