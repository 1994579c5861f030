/*
 * Counts faces in frames passing through a texture chain. The listener from getListener returns
 * each texture unchanged. At most once every five seconds it calls startFaceDetect, which attaches
 * the texture to a temporary framebuffer and reads its RGBA pixels on the calling GL thread, then
 * hands the bytes to a worker thread that is started lazily. The worker builds a bitmap, runs
 * android.media.FaceDetector and posts the count to BeautyProcess.detectFace on the main thread;
 * releaseTexture calls destroy, which stops the worker and drops the BeautyProcess.
 */
package io.flutter.plugins.camera;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import io.flutter.Log;
import io.flutter.plugins.beauty.BeautyProcess;
import io.flutter.plugins.frame.TextureTransferListener;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class FaceCaptureDetector {

    static private final String TAG = "FaceCaptureDetector";
    private BeautyProcess mBeautyProcess;

    private TextureTransferListener mListener;

    private Handler mFaceDetectHandler;
    private Handler mMainHandler;

    /**
     * Time of the last detection in milliseconds. It is seeded in the constructor, so the first
     * detection runs only after more than 5000 ms have passed since construction.
     */
    private volatile long renderTime = 0;

    public FaceCaptureDetector(BeautyProcess beautyProcess) {
        super();
        renderTime = System.currentTimeMillis();
        mBeautyProcess = beautyProcess;

        mListener = new TextureTransferListener() {
            // Must run on a thread whose current GL context can read textureId, because
            // startFaceDetect issues its GL calls directly on the caller's thread.
            @Override
            public int transferTexture(int textureId, int width, int height) {
                // Run face detection at most once every 5 seconds
                if (System.currentTimeMillis() - renderTime > 5000) {
                    renderTime = System.currentTimeMillis();
                    startFaceDetect(textureId, width, height);
                }
                return textureId;
            }

            @Override
            public void releaseTexture() {
                destroy();
            }
        };
    }

    public void startFaceDetect(int textureId, int width, int height) {
        // When detection is switched off in BeautyProcess no GL work is done, but the caller has
        // already used up the current five-second window.
        if (!mBeautyProcess.runFaceDetect) {
            return;
        }
        // Saves the draw framebuffer binding so it can be restored at the end, leaving the
        // caller's GL state as it was.
        int[] oldFBO = new int[1];
        GLES30.glGetIntegerv(GLES30.GL_DRAW_FRAMEBUFFER_BINDING, IntBuffer.wrap(oldFBO));

        int[] frameBuffer = new int[1];
        GLES30.glGenFramebuffers(1, frameBuffer, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer[0]);

        int[] renderBuffers = new int[1];
        GLES30.glGenRenderbuffers(1, renderBuffers, 0);
        int renderBuffer = renderBuffers[0];
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, renderBuffer);
        GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT16, width, height);

        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, textureId, 0);
        GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, renderBuffer);

        if (GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER) != GLES30.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "glCheckFramebufferStatus");
        }

        // RGBA at one byte per channel, so a 720x1280 frame needs 720*1280*4 = 3,686,400 bytes.
        ByteBuffer glReadBuffer = ByteBuffer.allocate(width * height * 4);
        glReadBuffer.position(0);

        // The buffer is filled before glReadPixels returns, so the worker can still use it after
        // the GL objects below are deleted.
        GLES30.glReadPixels(0, 0, width, height, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, glReadBuffer);

        // The worker handler and the main-thread handler are created together on the first
        // detection and reused after that.
        if(mFaceDetectHandler == null){
            HandlerThread handlerThread = new HandlerThread("FaceHandler");
            handlerThread.start();
            mFaceDetectHandler = new Handler(handlerThread.getLooper());

            mMainHandler = new Handler(Looper.getMainLooper());
        }
        if(mFaceDetectHandler != null){
            mFaceDetectHandler.post(()->{
                glReadBuffer.rewind();
                Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mBitmap.copyPixelsFromBuffer(glReadBuffer);
                // android.media.FaceDetector only accepts RGB_565 bitmaps, so the ARGB bitmap is
                // converted first; the detector reports at most 5 faces.
                Bitmap doChangeBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);

                FaceDetector detector = new FaceDetector(doChangeBitmap.getWidth(), doChangeBitmap.getHeight(),5);
                FaceDetector.Face[] faces = new FaceDetector.Face[5];
                int findFaceCount = detector.findFaces(doChangeBitmap, faces);

                if(!doChangeBitmap.isRecycled()) {
                    doChangeBitmap.recycle();
                }

                glReadBuffer.clear();

                // The count is delivered on the main thread; the null check covers destroy having
                // run while a detection was in flight.
                mMainHandler.post(()->{
                    if(mBeautyProcess != null){
                        mBeautyProcess.detectFace(findFaceCount);
                    }
                });
            });
        }

        GLES30.glDeleteRenderbuffers(1, IntBuffer.wrap(renderBuffers));
        GLES30.glDeleteFramebuffers(1, IntBuffer.wrap(frameBuffer));

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, oldFBO[0]);
    }

    /**
     * quitSafely lets detections that are already posted finish; any result they post then finds
     * mBeautyProcess null and is ignored.
     */
    public void destroy() {
        if(mFaceDetectHandler != null){
            mFaceDetectHandler.getLooper().quitSafely();
            mFaceDetectHandler = null;
        }

        mBeautyProcess = null;
        mListener = null;
    }

    public TextureTransferListener getListener() {
        return mListener;
    }
}
