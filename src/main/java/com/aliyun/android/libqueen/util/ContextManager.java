/*
 * Keeps one process-wide Context in a static field. The last setContext call wins, and getContext
 * returns null until one is made.
 */
package com.aliyun.android.libqueen.util;

import android.content.Context;

public class ContextManager {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
