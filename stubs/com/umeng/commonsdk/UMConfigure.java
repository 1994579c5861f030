// Stand-in for Umeng's common SDK (com.umeng.commonsdk), an outside analytics service: keeps the app key and channel
// that init is given, sends nothing.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean logEnabled;
    public static String appKey;
    public static String channel;

    private UMConfigure() {}

    public static void preInit(Context context, String appKey, String channel) {
        log("preInit " + appKey + " " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        log("init " + appKey + " " + channel + " " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d("UMConfigure", message);
        }
    }
}
