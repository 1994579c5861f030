/*
 * Draws a supplied texture onto an externally set SurfaceTexture, using a dedicated thread started
 * in the constructor. On that thread, the first frame that finds a surface builds the EGL context
 * and a BasicFrameDrawer. Every frame after that rebuilds the coordinates if the size has changed,
 * clears to black, draws with the green flag and swaps. renderDestroy frees the drawer and the
 * context and ends the thread; frames sent before setSurfaceTexture is called are dropped.
 */
package io.flutter.plugins.frame;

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

import io.flutter.plugins.frame.drawer.BasicFrameDrawer;
import io.flutter.plugins.frame.util.EglCore;
import io.flutter.plugins.frame.util.OpenGlUtils;
import io.flutter.plugins.frame.util.Rotation;
import io.flutter.plugins.logger.Logger;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 视频输出渲染流程，
 * 由创建类创建的SurfaceTexture 通过setSurfaceTexture 设置后，可以接受外部的渲染数据
 * 然后由renderTexture 触发渲染
 */
public class FrameRender {

    private static final String TAG = "FrameRender";

    private EglCore mEglCore;
    private BasicFrameDrawer mNormalFrameDrawer;

    private FloatBuffer mGLVertexBuffer;
    private FloatBuffer mGLTextureBuffer;

    private final RenderHandler mRenderHandler;

    private SurfaceTexture mSurfaceTexture;

    /**
     * mLastSize starts at 0x0, so the first render always builds the coordinate buffers. reSize
     * only updates mSize and the rebuild happens on the next render, for example when 720x1280
     * becomes 1080x1920.
     */
    private Size mSize, mLastSize = new Size(0, 0);

    public FrameRender(final int width, final int height) {
        mSize = new Size(width, height);
        final HandlerThread handlerThread = new HandlerThread("FrameRender");
        handlerThread.start();
        mRenderHandler = new RenderHandler(handlerThread.getLooper(), this);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    /**
     * Can be called from any thread; the texture id and the green flag travel as message ints and
     * the EGL context as the message object.
     */
    public void renderTexture(final int textureId, EGLContext eglContext, boolean isGreen) {
        mRenderHandler.obtainMessage(RenderHandler.MSG_RENDER, textureId, isGreen ? 1 : 0, eglContext)
                .sendToTarget();
    }

    /**
     * Has no effect until the first successful render has created the drawer.
     */
    public void setGreenThreshold(float threshold) {
        if(mNormalFrameDrawer != null){
            mNormalFrameDrawer.setGreenThreshold(threshold);
        }
    }

    public void mirror(boolean value) {
        if(mNormalFrameDrawer != null){
            mNormalFrameDrawer.mirror(value);
        }
    }


    public void renderDestroy() {
        mRenderHandler.sendEmptyMessage(RenderHandler.MSG_DESTROY);
    }

    public void reSize(int width, int height){
        mSize = new Size(width, height);
    }

    private void startRender(int textureId, EGLContext eglContext, boolean isGreen) {
        // The do/while(false) lets each failed step break out and drop only this frame.
        do {
            if (mSurfaceTexture == null) {
                break;
            }

            try {
                // The context passed with the first successful frame is the one used from then on.
                // A failure is printed and leaves mEglCore null, so creation is tried again on the
                // next frame.
                if (mEglCore == null) {
                    mEglCore = new EglCore(eglContext, new Surface(mSurfaceTexture));
                    mEglCore.makeCurrent();
                    mNormalFrameDrawer = new BasicFrameDrawer();
                    mNormalFrameDrawer.init();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mEglCore == null) {
                break;
            }

            // Coordinates use Rotation.ROTATION_180 with the flag set to true, unlike the
            // Rotation.NORMAL without it that FrameProcessor uses.
            if (mLastSize.getWidth() != mSize.getWidth() || mLastSize.getHeight() != mSize.getHeight()) {
                // 首次刷新顶点buffer
                final Pair<float[], float[]> pair = OpenGlUtils.calcCubeAndTextureBuffer(
                        ImageView.ScaleType.CENTER, Rotation.ROTATION_180, true,
                        mSize.getWidth(), mSize.getHeight(), mSize.getWidth(), mSize.getHeight()
                );

                mGLVertexBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                mGLVertexBuffer.put(pair.first);

                mGLTextureBuffer = ByteBuffer.allocateDirect(OpenGlUtils.TEXTURE.length * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer();
                mGLTextureBuffer.put(pair.second);

                mLastSize = new Size(mSize.getWidth(), mSize.getHeight());
            }

            try {
                mEglCore.makeCurrent();
            } catch (Exception e) {
                Logger.exception(e);
                break;
            }

            // Binding framebuffer 0 targets the window surface, and the viewport follows the
            // current mSize.
            GLES30.glViewport(0, 0, mSize.getWidth(), mSize.getHeight());
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

            GLES30.glClearColor(0f, 0f, 0f, 1f);
            GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

            mNormalFrameDrawer.changeGreen(isGreen);
            mNormalFrameDrawer.onDraw(textureId, mGLVertexBuffer, mGLTextureBuffer);
            // swapBuffer hands the finished frame to the consumer of the SurfaceTexture.
            mEglCore.swapBuffer();
            GLES30.glFlush();
        } while (false);
    }
    /**
     * Frees the drawer before the context, then quits the looper so later render messages are not
     * handled; the SurfaceTexture itself is not released here.
     */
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

        mRenderHandler.getLooper().quitSafely();
    }

    /**
     * The weak reference keeps queued messages from holding the FrameRender alive; if it has been
     * collected, the messages are ignored.
     */
    private static class RenderHandler extends Handler {

        private final static int MSG_RENDER = 0x2;

        private final static int MSG_DESTROY = 0x3;

        private final WeakReference<FrameRender> renderWeakReference;

        public RenderHandler(Looper looper, FrameRender frameRender) {
            super(looper);
            renderWeakReference = new WeakReference<>(frameRender);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final FrameRender frameRender = renderWeakReference.get();
            if (frameRender == null) {
                return;
            }

            switch (msg.what) {
                case MSG_RENDER: {
                    frameRender.startRender(msg.arg1, (EGLContext) msg.obj, msg.arg2 == 1);
                    break;
                }

                case MSG_DESTROY: {
                    frameRender.stopRender();
                    break;
                }
            }
        }
    }
}
