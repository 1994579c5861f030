/*
 * Keeps one static application context; a null context is ignored and any earlier value stays.
 */
package queen.com.aliyun.aio_stat;

import android.content.Context;

public class ContextHolder {
    private static Context sContext;

    static void setApplicationContext(Context context, boolean isJNIContextNeeded) {
        if (context != null) {
            sContext = context.getApplicationContext();
            if (isJNIContextNeeded) {
                // Native code receives the context exactly as passed, not its application context.
                AioStat.nSetApplicationContext(context);
            }
        }
    }

    static void setApplicationContext(Context context) {
        setApplicationContext(context, true);
    }

    static Context getApplicationContext() {
        return sContext;
    }
}
