/*
 * Entry point that creates, initialises and tears down the native IM engine through a private JNI
 * proxy. createEngine obtains the proxy from native code, and init passes the config together with
 * its area code converted to an integer. getInterface returns the native-backed interface, and
 * unInit destroys that interface before uninitialising the engine. destroyEngine releases the
 * native engine at most once, and finalization does the same if destroyEngine was never called.
 */
package com.aliyun.im.interaction;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ImEngine {
    public static ImEngine createEngine() {
        return CppProxy.createEngineNative();
    }

    /**
     * Engines that are not the native proxy, including null, are ignored.
     */
    public static void destroyEngine(ImEngine engine) {
        if (engine instanceof CppProxy) {
            ((CppProxy) engine).djinniPrivateDestroy();
        }
    }

    public abstract ImInterface getInterface();

    public abstract int init(Context context, ImSdkConfig config);

    public abstract boolean isInited();

    public abstract int unInit();

    private static final class CppProxy extends ImEngine {
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0L)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private static native ImEngine createEngineNative();

        private native ImInterface getInterfaceNative(long nativeRef);

        private native int initNative(long nativeRef, Context jmp2jni_context, ImSdkConfig jmp2jni_config, int jmp2jni_areaCode);

        private native boolean isInitedNative(long nativeRef);

        private native void nativeDestroy(long nativeRef);

        private native int unInitNative(long nativeRef);

        public void djinniPrivateDestroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public ImInterface getInterface() {
            return getInterfaceNative(nativeRef);
        }

        @Override
        public int init(Context context, ImSdkConfig config) {
            // A null areaCode in the config becomes DEFAULT's value 0 through ImAreaCode.getValue.
            return initNative(nativeRef, context, config, ImAreaCode.getValue(config.areaCode));
        }

        @Override
        public boolean isInited() {
            return isInitedNative(nativeRef);
        }

        @Override
        public int unInit() {
            // Fetches the interface from native code again and destroys it before the engine is
            // uninitialised.
            getInterface().destroy();
            return unInitNative(nativeRef);
        }
    }
}
