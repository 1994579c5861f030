/*
 * Draws a texture produced in another EGL context onto a window surface built from a
 * SurfaceTexture, on its own HandlerThread. renderTexture posts the texture id and source context
 * to that thread. The first render creates an EglCore sharing that context, plus a FrameDrawer,
 * and later renders reuse both. Coordinates are rebuilt only when the size set by reSize changes.
 * renderDestroy posts the teardown, which releases GL state and stops the thread.
 */
package io.flutter.frame;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.widget.ImageView;

import io.flutter.frame.drawer.FrameDrawer;
import io.flutter.frame.util.EglCore;
import io.flutter.frame.util.OpenGlUtils;
import io.flutter.frame.util.Rotation;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FrameRender {

    private static final String TAG = "FrameRender";
    private RenderHandler mRenderHandler;

    private EglCore mEglCore;
    private FrameDrawer mNormalFrameDrawer;
    private SurfaceTexture mSurfaceTexture;

    /**
     * Starts at 0×0 so the first render with a non-zero size always builds the coordinate buffers.
     */
    private Size mLastSize = new Size(0, 0);
    private Size mSize;

    private FloatBuffer mGLVertexBuffer;
    private FloatBuffer mGLTextureBuffer;

    public FrameRender(int width, int height) {
        mSize = new Size(width, height);
        // The render thread starts at construction, so renderTexture can post right away.
        HandlerThread handlerThread = new HandlerThread("FrameRender");
        handlerThread.start();
        mRenderHandler = new RenderHandler(handlerThread.getLooper(), this);
    }

    /**
     * set surface texture.
     *
     * @param surfaceTexture surface texture.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    /**
     * render.
     */
    public void renderTexture(int textureId, EGLContext eglContext) {
        RenderHandler handler = mRenderHandler;
        if (handler == null) {
            return;
        }
        // The texture id travels in arg1 and the EGL context in obj.
        handler.obtainMessage(RenderHandler.MSG_RENDER, textureId, 0, eglContext).sendToTarget();
    }

    /**
     * destroy.
     */
    public void renderDestroy() {
        mRenderHandler.sendEmptyMessage(RenderHandler.MSG_DESTROY);
    }

    /**
     * resize render.
     *
     * @param width  width.
     * @param height height.
     */
    public void reSize(int width, int height) {
        // Only records the size; the coordinate buffers and viewport follow on the next render.
        mSize = new Size(width, height);
    }

    private void startRender(int textureId, EGLContext eglContext) {
        // Frames arriving before setSurfaceTexture are dropped.
        if (mSurfaceTexture == null) {
            return;
        }
        try {
            // Created once, so the EGL context passed with the first successful render is the one
            // shared from then on.
            if (mEglCore == null) {
                mEglCore = new EglCore(eglContext, new Surface(mSurfaceTexture));
                mEglCore.makeCurrent();
                mNormalFrameDrawer = new FrameDrawer();
                mNormalFrameDrawer.init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If creation threw, this frame is skipped and the next render tries again.
        if (mEglCore == null) {
            return;
        }
        if (mLastSize.getWidth() != mSize.getWidth() || mLastSize.getHeight() != mSize.getHeight()) {
            // Centred mapping rotated 180 degrees with the flag set to true, for the current
            // width×height as both source and output size.
            Pair<float[], float[]> result = OpenGlUtils.calcCubeAndTextureBuffer(ImageView.ScaleType.CENTER,
                    Rotation.ROTATION_180, true, mSize.getWidth(), mSize.getHeight(), mSize.getWidth(),
                    mSize.getHeight());

            mGLVertexBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mGLVertexBuffer.put(result.first);

            mGLTextureBuffer = ByteBuffer.allocateDirect(OpenGlUtils.TEXTURE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mGLTextureBuffer.put(result.second);

            mLastSize = new Size(mSize.getWidth(), mSize.getHeight());
        }

        // Made current for every frame. The frame is drawn into framebuffer 0, the window surface,
        // after clearing to opaque black, and swapBuffer presents it.
        mEglCore.makeCurrent();
        GLES30.glViewport(0, 0, mSize.getWidth(), mSize.getHeight());
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        mNormalFrameDrawer.onDraw(textureId, mGLVertexBuffer, mGLTextureBuffer);
        mEglCore.swapBuffer();
        GLES30.glFlush();
    }

    private void stopRender() {
        if (mNormalFrameDrawer != null) {
            mNormalFrameDrawer.destroy();
            mNormalFrameDrawer = null;
        }
        if (mEglCore != null) {
            mEglCore.unmakeCurrent();
            mEglCore.destroy();
            mEglCore = null;
        }
        if (mRenderHandler != null) {
            // quitSafely lets messages already due be handled before the looper stops; clearing
            // the field makes later renderTexture calls return at once.
            mRenderHandler.getLooper().quitSafely();
            mRenderHandler = null;
        }
    }

    private static class RenderHandler extends Handler {

        private static final int MSG_RENDER = 2;
        private static final int MSG_DESTROY = 3;

        private final WeakReference<FrameRender> renderWeakReference;

        /**
         * @param looper looper.
         */
        public RenderHandler(Looper looper, FrameRender render) {
            super(looper);
            // Weak reference, so pending messages do not keep the renderer alive; messages for a
            // collected renderer are ignored.
            renderWeakReference = new WeakReference<>(render);
        }

        /**
         * @param msg A Message object
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrameRender render = renderWeakReference.get();
            if (render == null) {
                return;
            }
            switch (msg.what) {

                case MSG_RENDER: {
                    render.startRender(msg.arg1, (EGLContext) msg.obj);
                    break;
                }
                case MSG_DESTROY: {
                    render.stopRender();
                    break;
                }
            }
        }
    }
}
