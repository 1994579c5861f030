/*
 * Loads the SDK's native library, logging instead of rethrowing when the load fails.
 */
package com.aliyun.im.internal;

public class NativeLoader {

    public static void loadDefaultLibrary() {
        loadLibrary("AliVCIM");
    }

    public static void loadLibrary(String libName) {
        ImLog.info("ImSDK", "Load internal library:" + libName);
        try {
            System.loadLibrary(libName);
        } catch (Throwable throwable) {
            ImLog.error("ImSDK", "Load .so failed!", throwable);
        }
    }
}
