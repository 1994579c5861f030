/*
 * Forwards every ImStreamSender call unchanged to the implementation passed to the constructor.
 * The nested CppProxy is a separate ImStreamSender that sends each call to native code along with
 * a long handle to a native object. That native object is released through nativeDestroy, from
 * destroy or finalize, whichever runs first.
 */
package com.aliyun.im.interaction;

import com.aliyun.im.interaction.stream.ImStreamSender;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImStreamSenderWrapper implements ImStreamSender {
    /**
     * Set only by the constructor, so a null argument makes every forwarded call throw
     * NullPointerException.
     */
    private ImStreamSender mStreamSenderImpl = null;

    public ImStreamSenderWrapper(ImStreamSender streamSenderImpl) {
        mStreamSenderImpl = streamSenderImpl;
    }

    @Override
    public void cancel() {
        mStreamSenderImpl.cancel();
    }

    @Override
    public void cancel(byte errCode, String errMsg) {
        mStreamSenderImpl.cancel(errCode, errMsg);
    }

    @Override
    public String getStreamId() {
        return mStreamSenderImpl.getStreamId();
    }

    @Override
    public int sendByteData(byte[] payload, int len, boolean isFinish) {
        return mStreamSenderImpl.sendByteData(payload, len, isFinish);
    }

    @Override
    public int sendByteDataWithAttachments(byte[] payload, int len, ArrayList<ImAttachment> attachments, boolean isFinish) {
        return mStreamSenderImpl.sendByteDataWithAttachments(payload, len, attachments, isFinish);
    }

    private static final class CppProxy implements com.aliyun.im.interaction.stream.ImStreamSender
    {

        private final long nativeRef;
        /**
         * Set once by djinniPrivateDestroy, so the native object is released at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so every native call below gets a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            djinniPrivateDestroy();
        }
        public void djinniPrivateDestroy()
        {
            // getAndSet returns the earlier value atomically, so only the first caller among
            // destroy, djinniPrivateDestroy and finalize sees false and calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void cancel()
        {
            // The no-argument cancel becomes cancel with type 0 and an empty message.
            cancel((byte)0, "");
        }
        private native void nativeCancel(long _nativeRef, byte type, java.lang.String message);
        @Override
        public void cancel(byte type, String message)
        {
            nativeCancel(this.nativeRef, type, message);
        }

        @Override
        public String getStreamId()
        {
            return nativeGetStreamId(this.nativeRef);
        }
        private native String nativeGetStreamId(long _nativeRef);

        @Override
        public int sendByteData(byte[] data, int len, boolean isFin)
        {
            // Both send methods use one native call, and this one passes null in place of the
            // attachment list.
            return nativeSendByteData(this.nativeRef, data, len, null, isFin);
        }
        private native int nativeSendByteData(long _nativeRef, byte[] data, int len, java.util.ArrayList<ImAttachment> aams, boolean isFin);

        @Override
        public int sendByteDataWithAttachments(byte[] data, int len, java.util.ArrayList<ImAttachment> aams, boolean isFin)
        {
            return nativeSendByteData(this.nativeRef, data, len, aams, isFin);
        }
    }
}
