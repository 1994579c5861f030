/*
 * Stores the context in ContextHolder, which also hands it to native code, before native init;
 * release performs native teardown.
 */
package queen.com.aliyun.aio_stat;

import android.content.Context;

public class AioStat {

    public static boolean init(Context context) {
        ContextHolder.setApplicationContext(context);
        return nInit();
    }

    public static boolean release() {
        return nRelease();
    }

    static native void nSetApplicationContext(Context context);

    private static native boolean nInit();

    private static native boolean nRelease();
}
