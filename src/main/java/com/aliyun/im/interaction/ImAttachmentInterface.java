/*
 * Defines attachment upload, upload cancellation and deletion, plus a private native-backed
 * implementation that forwards each call through JNI with a native handle. Before forwarding, each
 * of the three operations checks a shared destroyed flag. Once the flag is set, the operation
 * reports an error with code -1 through MainThreadPoster and never reaches native code. Non-null
 * callbacks are wrapped so that each native result or progress report is re-posted through
 * MainThreadPoster, while null callbacks reach native code as null. destroy, or finalization, sets
 * the flag and releases the native handle at most once, so the object must not be used afterwards.
 */
package com.aliyun.im.interaction;

import com.aliyun.im.IAliVCIMAttachmentManager;
import com.aliyun.im.common.Error;
import com.aliyun.im.internal.MainThreadPoster;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 附件（图片、视频、音频、文件等）的上传、删除和取消上传接口。
 * 所有回调都会切换到主线程执行。
 */
public abstract class ImAttachmentInterface implements IAliVCIMAttachmentManager {

    /**
     * 上传附件。
     *
     * @param reqId      请求ID
     * @param req        上传的文件信息
     * @param resultCB   上传结果回调：成功时传回{@link ImAttachment 附件}，失败时传回{@link Error 错误}
     * @param progressCB 上传进度回调
     */
    @Override
    public abstract void uploadAttachment(
            ImRequestId reqId, ImAttachmentReq req, ImSdkValueCallback<ImAttachment> resultCB, ImAttachmentProgressCallback progressCB);

    /**
     * 取消附件上传。
     *
     * @param reqId 请求ID
     * @param cb    结果回调
     */
    @Override
    public abstract void cancelAttachmentUpload(ImRequestId reqId, ImSdkCallback cb);

    /**
     * 删除服务端的附件。
     *
     * @param attachment 要删除的附件
     * @param cb         结果回调
     */
    @Override
    public abstract void deleteAttachment(ImAttachment attachment, ImSdkCallback cb);

    /**
     * In the native-backed implementation, this releases the native object, and afterwards each
     * operation fails with the destroyed-object error instead of calling native code.
     */
    public abstract void destroy();

    private static final class CppProxy extends ImAttachmentInterface {
        /**
         * Shared by all three operations and by destroy. Using getAndSet on it ensures that the
         * native handle is released once, even if both destroy and finalize run.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);
        /**
         * Handle to the native peer. The constructor rejects zero, so every native call receives a
         * non-zero value.
         */
        private final long nativeRef;

        private CppProxy(long nativeRef) {
            if (nativeRef == 0L)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeCancelAttachmentUpload(long nativeRef, String jmp2jni_id, ImSdkCallback jmp2jni_cb);

        private native void nativeDeleteAttachment(long nativeRef, ImAttachment jmp2jni_attachment, ImSdkCallback jmp2jni_cb);

        private native void nativeDestroy(long nativeRef);

        private native void nativeUploadAttachment(long nativeRef, String jmp2jni_reqId, ImAttachment jmp2jni_req, ImSdkValueCallback<ImAttachment> jmp2jni_resultCB, ImAttachmentProgressCallback jmp2jni_progressCB);

        @Override
        public void cancelAttachmentUpload(ImRequestId reqId, ImSdkCallback cb) {
            // Checked before any wrapping, so a destroyed proxy never touches nativeRef. The
            // failure is still delivered asynchronously, like native results.
            if (this.destroyed.get()) {
                if (cb != null) {
                    MainThreadPoster.post(() -> { cb.onFailure(new Error(-1, "trying to use a destroyed object")); });
                }
                return;
            }
            // The wrapper re-posts native results through MainThreadPoster. When cb is null,
            // native code receives null and no result is delivered.
            ImSdkCallback jmp2jni_cb = cb == null ? null : new ImSdkCallback() {
                @Override
                public void onFailure(Error error) {
                    MainThreadPoster.post(() -> { cb.onFailure(error); });
                }

                @Override
                public void onSuccess() {
                    MainThreadPoster.post(() -> { cb.onSuccess(); });
                }
            };
            // Only the string id of the request crosses into native code.
            nativeCancelAttachmentUpload(nativeRef, reqId.getId(), jmp2jni_cb);
        }

        @Override
        public void deleteAttachment(ImAttachment attachment, ImSdkCallback cb) {
            if (this.destroyed.get()) {
                if (cb != null) {
                    MainThreadPoster.post(() -> { cb.onFailure(new Error(-1, "trying to use a destroyed object")); });
                }
                return;
            }
            ImSdkCallback jmp2jni_cb = cb == null ? null : new ImSdkCallback() {
                @Override
                public void onFailure(Error error) {
                    MainThreadPoster.post(() -> { cb.onFailure(error); });
                }

                @Override
                public void onSuccess() {
                    MainThreadPoster.post(() -> { cb.onSuccess(); });
                }
            };
            nativeDeleteAttachment(nativeRef, attachment, jmp2jni_cb);
        }

        @Override
        public void destroy() {
            djinniPrivateDestroy();
        }

        public void djinniPrivateDestroy() {
            // getAndSet returns the previous value, so only the first caller sees false and calls
            // nativeDestroy. For example, destroy() followed later by finalize results in a single
            // nativeDestroy call.
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            // Applies the same once-only release to proxies that the caller never destroyed
            // explicitly.
            djinniPrivateDestroy();
            super.finalize();
        }

        @Override
        public void uploadAttachment(ImRequestId reqId, ImAttachmentReq req, ImSdkValueCallback<ImAttachment> resultCB, ImAttachmentProgressCallback progressCB) {
            if (this.destroyed.get()) {
                if (resultCB != null) {
                    MainThreadPoster.post(() -> { resultCB.onFailure(new Error(-1, "trying to use a destroyed object")); });
                }
                return;
            }
            // Both stay null when req is null or fails isValid. Native code then receives a null
            // attachment and no progress callback, while the result callback is still wrapped.
            ImAttachment jmp2jni_req = null;
            ImAttachmentProgressCallback jmp2jni_progressCB = null;
            if (req != null && req.isValid()) {
                // The request's attachment id fills the id slot and its file path fills the
                // access-key slot of the ImAttachment.
                jmp2jni_req = new ImAttachment(
                        req.getAttachmentId(), req.getType(), req.getName(),
                        req.getFilePath(), req.getFileSize(), req.getExtra());
                if (progressCB != null) {
                    // The progress callback is wrapped only for a valid request, and each progress
                    // value is re-posted through MainThreadPoster.
                    jmp2jni_progressCB = progress -> MainThreadPoster.post(() -> { progressCB.onProgress(progress); });
                }
            }

            ImSdkValueCallback<ImAttachment> jmp2jni_resultCB = resultCB == null ? null : new ImSdkValueCallback<ImAttachment>() {
                @Override
                public void onFailure(Error error) {
                    MainThreadPoster.post(() -> { resultCB.onFailure(error); });
                }

                @Override
                public void onSuccess(ImAttachment result) {
                    MainThreadPoster.post(() -> { resultCB.onSuccess(result); });
                }
            };
            nativeUploadAttachment(nativeRef, reqId.getId(), jmp2jni_req, jmp2jni_resultCB, jmp2jni_progressCB);
        }
    }
}
