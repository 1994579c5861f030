// Stand-in for the Aliyun push SDK's log (com.aliyun.ams.push): writes to the Android log.
package com.aliyun.ams.push;

import android.util.Log;

public final class AliyunPushLog {
    private AliyunPushLog() {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
