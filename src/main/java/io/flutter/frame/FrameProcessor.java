/*
 * Receives video frames on a Surface backed by an OES texture and redraws each one into an
 * offscreen framebuffer on a dedicated GL thread. The resulting texture is then handed to the
 * registered render listeners. init starts a HandlerThread whose handler runs start, and every
 * later GL step (frame update, teardown) is posted to that same handler. So all GL calls run in
 * order on one thread where the EGL context is current. SurfaceTexture frame callbacks post update
 * messages, and destroy posts the teardown that releases GL objects and quits the thread.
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
import android.view.Surface;
import android.widget.ImageView;

import io.flutter.frame.drawer.FrameDrawer;
import io.flutter.frame.drawer.FrameDrawerGroup;
import io.flutter.frame.drawer.OesFrameDrawer;
import io.flutter.frame.util.EglCore;
import io.flutter.frame.util.OpenGlUtils;
import io.flutter.frame.util.Rotation;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Video frame processor class.
 * This is an interface for operating video frames and OpenGL theads, supporting a set of callback listeners for video frame data.
 * 视频帧处理器类
 * 该类为操作视频帧数据和 OpenGL thread 的接口，支持视频帧数据的回调监听器集合
 */
public class FrameProcessor {
    private static final String TAG = "FrameProcessor";

    private HandlerThread mHandlerThread;
    private ProcessHandler mProcessorHandler;

    private EglCore mEglCore;
    private FrameBuffer mFrameBuffer;
    private FrameDrawerGroup mFrameDrawerGroup;
    private OesFrameDrawer mOesFrameDrawer;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * Filled by getTransformMatrix for each frame and passed to the OES drawer before drawing.
     */
    private final float[] mTextureTransform = new float[16];

    private SurfaceListener mSurfaceListener;
    /**
     * Copy-on-write, so listeners can be added or removed from other threads while the GL thread
     * iterates the set.
     */
    private final Set<FrameRenderListener> mFrameRenderListenerSet = new CopyOnWriteArraySet<>();

    /**
     * -1 means no OES texture exists; glDestroy checks it before deleting.
     */
    private int mSurfaceTextureId = -1;
    private final int mWidth;
    private final int mHeight;

    private final FloatBuffer mGLVertexBuffer;
    private final FloatBuffer mGLTextureBuffer;

    /* constructor */
    public FrameProcessor(int width, int height) {
        mWidth = width;
        mHeight = height;

        // center
        Pair<float[], float[]> result = OpenGlUtils.calcCubeAndTextureBuffer(ImageView.ScaleType.CENTER, Rotation.NORMAL, false,
                width, height, width, height);

        // Direct, native-order buffers at 4 bytes per float, sized from the CUBE and TEXTURE
        // arrays. They hold the coordinates computed above for a centred, unrotated, unflipped
        // mapping where source and output are both width×height.
        mGLVertexBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLVertexBuffer.put(result.first);

        mGLTextureBuffer = ByteBuffer.allocateDirect(OpenGlUtils.TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(result.second);
    }

    /* processor init */
    public void init() {
        mHandlerThread = new HandlerThread("FrameProcessor");
        mHandlerThread.start();
        // The handler is bound to the new thread's looper, so WHAT_INIT runs start there and not
        // on the caller's thread.
        mProcessorHandler = new ProcessHandler(mHandlerThread.getLooper(), this);
        mProcessorHandler.sendEmptyMessage(ProcessHandler.WHAT_INIT);
    }

    /* set frame render listener */
    public void addFrameRenderListener(FrameRenderListener listener) {
        mFrameRenderListenerSet.add(listener);
    }

    public void addFrameRenderListenerSet(Set<FrameRenderListener> frameRenderListenerSet) {
        mFrameRenderListenerSet.addAll(frameRenderListenerSet);
    }

    public void removeFrameRenderListener(FrameRenderListener listener) {
        mFrameRenderListenerSet.remove(listener);
    }

    /* processor interface controller */

    private void start() {
        // The EGL context must be current before the framebuffer, drawer programs and OES texture
        // are created. The surface texture comes last, after the drawers that updateTexture relies
        // on.
        startOpenGLContext();
        startFrameBuffer();
        startFilter();
        startSurfaceTexture();
    }

    private void startOpenGLContext() {
        mEglCore = new EglCore(mWidth, mHeight);
        mEglCore.makeCurrent();
    }

    private void startFrameBuffer() {
        mFrameBuffer = new FrameBuffer(mWidth, mHeight);
        mFrameBuffer.init();

    }

    private void startFilter() {
        mFrameDrawerGroup = new FrameDrawerGroup();

        mOesFrameDrawer = new OesFrameDrawer();
        mFrameDrawerGroup.addDrawer(mOesFrameDrawer);

        FrameDrawer frameDrawer = new FrameDrawer(true);
        mFrameDrawerGroup.addDrawer(frameDrawer);

        mFrameDrawerGroup.init();
        mFrameDrawerGroup.onOutputSizeChanged(mWidth, mHeight);
    }

    private void startSurfaceTexture() {
        mSurfaceTextureId = OpenGlUtils.generateTextureOES();
        mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        // A new frame only posts WHAT_UPDATE; the texture is latched later on the GL thread by
        // updateTexture.
        mSurfaceTexture.setOnFrameAvailableListener(texture -> mProcessorHandler.sendEmptyMessage(ProcessHandler.WHAT_UPDATE));
        mSurface = new Surface(mSurfaceTexture);
        // The listener is read at this moment, so it must be set before WHAT_INIT runs to be told
        // about the Surface; the callback is delivered on the main thread.
        if (mSurfaceListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> mSurfaceListener.onSurfaceCreated(mSurface));
        }
    }

    /**
     * set surface creator listener.
     * 设置 Surface 创建监听器
     *
     * @param listener listener.
     */
    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
    }

    /**
     * get surface.
     * 获取 Surface
     *
     * @return surface.
     */
    public Surface getSurface() {
        // Null until start has run on the GL thread, and again after glDestroy.
        return mSurface;
    }

    private void updateTexture() {
        // Latches the newest frame into the OES texture; this needs the texture's context current,
        // which is why it is reached only through WHAT_UPDATE.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTextureTransform);
        mOesFrameDrawer.setTextureTransform(mTextureTransform);

        // Draws from the OES texture into the offscreen framebuffer with the coordinates built in
        // the constructor.
        mFrameDrawerGroup.draw(mSurfaceTextureId, mFrameBuffer.getFrameBufferId(), mGLVertexBuffer, mGLTextureBuffer);

        // Blocks until the GPU is done, so listeners using the output texture, possibly from a
        // shared context on another thread, see a complete frame.
        GLES30.glFinish();

        mFrameRenderListenerSet.forEach(listener -> {
            // Read into a local and checked, so no listener is called with a null context.
            EglCore eglCore = mEglCore;
            if (eglCore != null) {
                listener.onRender((EGLContext) eglCore.getEglContext(), mFrameBuffer.getTextureId(), mWidth, mHeight);
            }
        });
    }

    /**
     * destroy.
     */
    public void destroy() {
        // Only posts the request; the teardown itself runs on the GL thread.
        mProcessorHandler.sendEmptyMessage(ProcessHandler.WHAT_DESTROY);
    }

    /* destroy all resource */
    public void glDestroy() {
        // GL objects are deleted while the EGL context is still current. The Surface is released
        // before its SurfaceTexture, and the context is destroyed last. Then the looper is quit,
        // after which no further messages are handled.
        if (mFrameDrawerGroup != null) {
            mFrameDrawerGroup.destroy();
            mFrameDrawerGroup = null;
        }
        if (mFrameBuffer != null) {
            mFrameBuffer.uninitialize();
            mFrameBuffer = null;
        }
        if (mSurfaceTextureId != -1) {
            OpenGlUtils.deleteTexture(mSurfaceTextureId);
            mSurfaceTextureId = -1;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mEglCore != null) {
            mEglCore.unmakeCurrent();
            mEglCore.destroy();
            mEglCore = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    /**
     * frame render listener.
     */
    public interface FrameRenderListener {
        /**
         * Each video frame is rendered on completion.
         * Note: This is in OpenGL threads.
         * 每次完成视频帧数据渲染时调用
         * 注意：这里是在OpenGL线程
         *
         * @param eglContext EglContext.
         * @param textureId  output textureId.
         * @param width      output width.
         * @param height     output height.
         */
        void onRender(EGLContext eglContext, int textureId, int width, int height);
    }

    public interface SurfaceListener {
        /**
         * surface created.
         * 当 Surface 创建完成后触发
         *
         * @param surface SurfaceTexture.
         */
        void onSurfaceCreated(Surface surface);
    }

    private static class ProcessHandler extends Handler {

        /**
         * init.
         */
        public static final int WHAT_INIT = 0;
        /**
         * update texture.
         */
        public static final int WHAT_UPDATE = 1;
        /**
         * destroy.
         */
        public static final int WHAT_DESTROY = 2;

        /**
         * Held weakly so queued messages do not keep the processor alive; if it has been
         * collected, messages are dropped.
         */
        private final WeakReference<FrameProcessor> processorWeakReference;

        /**
         * @param looper looper.
         */
        public ProcessHandler(Looper looper, FrameProcessor processor) {
            super(looper);
            processorWeakReference = new WeakReference<>(processor);
        }

        /**
         * @param msg A Message object
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrameProcessor processor = processorWeakReference.get();
            if (processor == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_INIT: {
                    processor.start();
                    break;
                }
                case WHAT_UPDATE: {
                    processor.updateTexture();
                    break;
                }
                case WHAT_DESTROY: {
                    processor.glDestroy();
                    break;
                }
            }
        }
    }
}
