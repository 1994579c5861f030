/*
 * Defines the message contract: listener registration, one-to-one and group sends, forwarding into
 * a group, three kinds of listing, deletion, stream creation and rejection, and teardown. A
 * private nested implementation forwards each call to a native method together with a stored
 * non-zero handle. No operation returns its result. Each reports through the ImSdkCallback or
 * typed ImSdkValueCallback passed in. The native object is released at most once, through destroy
 * or through garbage collection, and destroy here releases only this object.
 */
package com.aliyun.im.interaction;

import com.aliyun.im.interaction.stream.ImStreamSender;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * IM 消息接口
 */
public abstract class ImMessageInterface {
    /**
     * 添加监听器
     */
    public abstract void addMessageListener(ImMessageListener listener);

    /**
     * 删除监听器
     */
    public abstract void removeMessageListener(ImMessageListener listener);

    /**
     * 发送单聊消息
     */
    public abstract void sendC2cMessage(ImSendMessageToUserReq req, ImSdkValueCallback<ImSendMessageToUserRsp> callback);

    /**
     * 发送组消息
     */
    public abstract void sendGroupMessage(ImSendMessageToGroupReq req, ImSdkValueCallback<ImSendMessageToGroupRsp> callback);

    /**
     * 转发消息（仅限群消息）
     */
    public abstract void forwardCustomMessage(String groupId, String forwardMessage, ImSdkValueCallback<ImForwardMessageRsp> callback);

    /**
     * 列出消息
     */
    public abstract void listMessage(ImListMessageReq req, ImSdkValueCallback<ImListMessageRsp> callback);

    /**
     * 列出最近的消息
     */
    public abstract void listRecentMessage(ImListRecentMessageReq req, ImSdkValueCallback<ImListRecentMessageRsp> callback);

    /**
     * 列出历史消息
     */
    public abstract void listHistoryMessage(ImListHistoryMessageReq req, ImSdkValueCallback<ImListHistoryMessageRsp> callback);

    /**
     * 删除消息
     */
    public abstract void deleteMessage(ImDeleteMessageReq req, ImSdkCallback callback);

    /**
     * 创建流式消息发送器
     */
    public abstract void createStreamMessage(String targetUserId, ImStreamSender.OnStreamListener listener, int streamType, int mediaType, ImSdkValueCallback<ImStreamSender> callback);

    /**
     * 拒绝流式消息
     */
    public abstract void rejectStreamMessage(String streamId, int messageType, int code, String reason, ImSdkCallback callback);

    /**
     * 销毁内部实例
     */
    public abstract void destroy();

    /**
     * Proxy over a native message object. Every public method passes nativeRef and its own
     * arguments to a private native counterpart, with no checks on the Java side.
     */
    private static final class CppProxy extends ImMessageInterface {
        private final long nativeRef;
        /**
         * Flips to true on the first release and never back, so nativeDestroy cannot run twice.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * A zero handle is refused with a RuntimeException, so any proxy that gets built holds a
         * non-zero, final handle.
         */
        private CppProxy(long nativeRef) {
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet(true) returns the old value. The first caller gets false and calls
         * nativeDestroy; every later caller gets true and returns.
         */
        public void djinniPrivateDestroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native object when the proxy is collected without an explicit destroy. The
         * flag stops a release that already happened from being repeated.
         */
        protected void finalize() throws Throwable {
            djinniPrivateDestroy();
            super.finalize();
        }

        /**
         * The proxy keeps no listener list of its own; registration and removal are handled
         * entirely by the native side.
         */
        public void addMessageListener(ImMessageListener listener) {
            addMessageListenerNative(this.nativeRef, listener);
        }

        private native void addMessageListenerNative(long _nativeRef, ImMessageListener listener);

        public void removeMessageListener(ImMessageListener listener) {
            removeMessageListenerNative(this.nativeRef, listener);
        }

        private native void removeMessageListenerNative(long _nativeRef, ImMessageListener listener);

        /**
         * The send outcome, typed as ImSendMessageToUserRsp, arrives through callback rather than
         * as a return value.
         */
        public void sendC2cMessage(ImSendMessageToUserReq request, ImSdkValueCallback<ImSendMessageToUserRsp> callback) {
            sendC2cMessageNative(this.nativeRef, request, callback);
        }

        private native void sendC2cMessageNative(long _nativeRef, ImSendMessageToUserReq request, ImSdkValueCallback<ImSendMessageToUserRsp> callback);

        /**
         * Mirrors the one-to-one send, but uses group request and response types.
         */
        public void sendGroupMessage(ImSendMessageToGroupReq request, ImSdkValueCallback<ImSendMessageToGroupRsp> callback) {
            sendGroupMessageNative(this.nativeRef, request, callback);
        }

        private native void sendGroupMessageNative(long _nativeRef, ImSendMessageToGroupReq request, ImSdkValueCallback<ImSendMessageToGroupRsp> callback);

        /**
         * groudId is passed to native code as the group id. forwardMessage is a String, not an
         * ImMessage.
         */
        public void forwardCustomMessage(String groudId, String forwardMessage, ImSdkValueCallback<ImForwardMessageRsp> callback) {
            forwardCustomMessageNative(this.nativeRef, groudId, forwardMessage, callback);
        }

        private native void forwardCustomMessageNative(long _nativeRef, String groudId, String forwardMessage, ImSdkValueCallback<ImForwardMessageRsp> callback);

        /**
         * The three list calls differ only in their request and response types. Each hands its
         * result back through the typed callback.
         */
        public void listMessage(ImListMessageReq request, ImSdkValueCallback<ImListMessageRsp> callback) {
            listMessageNative(this.nativeRef, request, callback);
        }

        private native void listMessageNative(long _nativeRef, ImListMessageReq request, ImSdkValueCallback<ImListMessageRsp> callback);

        public void listRecentMessage(ImListRecentMessageReq request, ImSdkValueCallback<ImListRecentMessageRsp> callback) {
            listRecentMessageNative(this.nativeRef, request, callback);
        }

        private native void listRecentMessageNative(long _nativeRef, ImListRecentMessageReq request, ImSdkValueCallback<ImListRecentMessageRsp> callback);

        public void listHistoryMessage(ImListHistoryMessageReq request, ImSdkValueCallback<ImListHistoryMessageRsp> callback) {
            listHistoryMessageNative(this.nativeRef, request, callback);
        }

        private native void listHistoryMessageNative(long _nativeRef, ImListHistoryMessageReq request, ImSdkValueCallback<ImListHistoryMessageRsp> callback);

        /**
         * Deletion reports only success or failure, through the untyped ImSdkCallback.
         */
        public void deleteMessage(ImDeleteMessageReq request, ImSdkCallback callback) {
            deleteMessageNative(this.nativeRef, request, callback);
        }

        private native void deleteMessageNative(long _nativeRef, ImDeleteMessageReq request, ImSdkCallback callback);

        /**
         * The ImStreamSender for the new stream is delivered through callback. The listener and
         * the int stream and media types go to native code unchecked.
         */
        public void createStreamMessage(String targetUserId, ImStreamSender.OnStreamListener listener, int streamType, int mediaType, ImSdkValueCallback<ImStreamSender> callback) {
            createStreamMessageNative(this.nativeRef, targetUserId, listener, streamType, mediaType, callback);
        }

        private native void createStreamMessageNative(long _nativeRef, String targetUserId, ImStreamSender.OnStreamListener listener, int streamType, int mediaType, ImSdkValueCallback<ImStreamSender> callback);

        /**
         * Takes the same streamId, messageType, code and reason shape that
         * ImMessageListener.onStreamMessageEnd reports.
         */
        public void rejectStreamMessage(String streamId, int messageType, int code, String reason, ImSdkCallback callback) {
            rejectStreamMessageNative(this.nativeRef, streamId, messageType, code, reason, callback);
        }

        private native void rejectStreamMessageNative(long _nativeRef, String streamId, int messageType, int code, String reason, ImSdkCallback callback);

        /**
         * Releases only this object's native side. ImInterface's destroy, by contrast, also
         * destroys the managers it hands out.
         */
        public void destroy() {
            djinniPrivateDestroy();
        }

        private native void nativeDestroy(long nativeRef);
    }
}
