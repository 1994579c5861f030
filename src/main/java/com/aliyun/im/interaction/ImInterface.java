/*
 * Defines the IM instance contract: login and logout, listener registration, the message, group
 * and attachment managers, state queries, app lifecycle events and teardown. A private nested
 * implementation forwards each call to a native method, passing along a stored non-zero handle.
 * Results of login and logout come back through the ImSdkCallback passed in, not as return values.
 * The native object is released at most once, whether through destroy or through garbage
 * collection. Its destroy also tears down the three managers before it releases its own handle.
 */
package com.aliyun.im.interaction;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * IM 实例接口
 */
public abstract class ImInterface {
    /**
     * 登录
     */
    public abstract void login(ImLoginReq req, ImSdkCallback onCallback);

    /**
     * 登出
     */
    public abstract void logout(ImSdkCallback onCallback);

    /**
     * 获取消息接口
     */
    public abstract ImMessageInterface getMessageManager();

    /**
     * 获取组接口
     */
    public abstract ImGroupInterface getGroupManager();

    /**
     * 获取组附件接口
     */
    public abstract ImAttachmentInterface getAttachManager();

    /**
     * 添加监听
     */
    public abstract void addSdkListener(ImSdkListener listener);

    /**
     * 删除监听
     */
    public abstract void removeSdkListener(ImSdkListener listener);

    /**
     * 获取当前登录用户id
     */
    public abstract String getCurrentUserId();

    /**
     * 是否登录
     */
    public abstract boolean isLogin();

    /**
     * 是否登出
     */
    public abstract boolean isLogout();

    /**
     * 通知lifecycle事件到im sdk
     *
     * @param stateRet    lifecycle事件，前台/后台
     */
    public abstract void notifyAppEvent(int stateRet);

    /**
     * 销毁内部实例
     */
    public abstract void destroy();

    /**
     * Proxy over a native IM object. Each public method passes nativeRef plus its arguments to a
     * private native counterpart, and does no checking in Java.
     */
    private static final class CppProxy extends ImInterface {
        private final long nativeRef;
        /**
         * Set to true on the first release and never reset. This lets nativeDestroy run at most
         * once, even when destroy and finalize race on different threads.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * No Java code outside ImInterface can call this constructor. A zero handle is rejected
         * with a RuntimeException before the field is set, so every built proxy holds a non-zero
         * handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet returns the previous flag. Only the first caller sees false and releases the
         * native object; every later call, from destroy or finalize, does nothing.
         */
        public void djinniPrivateDestroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Runs when the garbage collector reclaims the proxy, so the native object is released
         * even if destroy was never called.
         */
        protected void finalize() throws Throwable {
            djinniPrivateDestroy();
            super.finalize();
        }

        /**
         * The login outcome reaches the caller only through onCallback.
         */
        public void login(ImLoginReq req, ImSdkCallback onCallback) {
            loginNative(this.nativeRef, req, onCallback);
        }

        private native void loginNative(long _nativeRef, ImLoginReq req, ImSdkCallback onCallback);

        public void logout(ImSdkCallback onCallback) {
            logoutNative(this.nativeRef, onCallback);
        }

        private native void logoutNative(long _nativeRef, ImSdkCallback onCallback);

        public ImMessageInterface getMessageManager() {
            return getMessageManagerNative(this.nativeRef);
        }

        private native ImMessageInterface getMessageManagerNative(long _nativeRef);

        public ImGroupInterface getGroupManager() {
            return getGroupManagerNative(this.nativeRef);
        }

        private native ImGroupInterface getGroupManagerNative(long _nativeRef);

        public ImAttachmentInterface getAttachManager() {
            return getAttachManagerNative(this.nativeRef);
        }

        private native ImAttachmentInterface getAttachManagerNative(long _nativeRef);

        public void addSdkListener(ImSdkListener listener) {
            addSdkListenerNative(this.nativeRef, listener);
        }

        private native void addSdkListenerNative(long _nativeRef, ImSdkListener listener);

        public void removeSdkListener(ImSdkListener listener) {
            removeSdkListenerNative(this.nativeRef, listener);
        }

        private native void removeSdkListenerNative(long _nativeRef, ImSdkListener listener);

        public String getCurrentUserId() {
            return getCurrentUserIdNative(this.nativeRef);
        }

        private native String getCurrentUserIdNative(long _nativeRef);

        public boolean isLogin() {
            return isLoginNative(this.nativeRef);
        }

        private native boolean isLoginNative(long _nativeRef);

        public boolean isLogout() {
            return isLogoutNative(this.nativeRef);
        }

        private native boolean isLogoutNative(long _nativeRef);

        /**
         * The abstract declaration names this parameter stateRet. The int passes through to native
         * code unchanged.
         */
        public void notifyAppEvent(int state) {
            notifyAppEventNative(this.nativeRef, state);
        }

        private native void notifyAppEventNative(long _nativeRef, int state);

        /**
         * Destroys the message, group and attachment managers first, because each getter still
         * passes this proxy's handle to native code. Releasing the handle first would leave those
         * getters calling native code with a released handle.
         */
        public void destroy() {
            this.getMessageManager().destroy();
            this.getGroupManager().destroy();
            this.getAttachManager().destroy();
            djinniPrivateDestroy();
        }

        private native void nativeDestroy(long nativeRef);
    }
}
