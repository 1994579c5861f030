/*
 * Turns frames from a producer into an offscreen texture and passes it to listeners, with all work
 * done on one handler thread. init posts WHAT_INIT, which makes an EGL context current and creates
 * the FrameBuffer, a drawer chain and a SurfaceTexture backed by an OES texture; the
 * SurfaceTexture is then handed to the SurfaceTextureListener on the main thread. Each available
 * frame posts WHAT_UPDATE, which latches the frame, draws it through the drawers into the
 * FrameBuffer and calls every FrameRenderListener with the context and the texture. destroy posts
 * WHAT_DESTROY, which frees everything, the context last.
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
import android.widget.ImageView;

import io.flutter.plugins.frame.drawer.BasicFrameDrawer;
import io.flutter.plugins.frame.drawer.FrameDrawerGroup;
import io.flutter.plugins.frame.drawer.OesFrameDrawer;
import io.flutter.plugins.frame.util.EglCore;
import io.flutter.plugins.frame.util.OpenGlUtils;
import io.flutter.plugins.frame.util.Rotation;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FrameProcessor {

    static private final String TAG = "FrameProcessor";

    /**
     * Shared by every camera instance and kept alive across destroy; only quitCameraHandlerThread
     * stops it, while each video instance starts its own thread.
     */
    static private HandlerThread mCameraHandlerThread;
    private HandlerThread mVideoHandlerThread;

    private ProcessHandler mProcessorHandler;

    private EglCore mEglCore;
    private FrameBuffer mFrameBuffer;

    // 滤镜组
    private FrameDrawerGroup mFrameDrawerGroup;

    private OesFrameDrawer mOesFrameDrawer;

    private Runnable mRunnable;
    private boolean isFirstCheck = true;

    static public interface FrameRenderListener {
        void onRender(EGLContext sharedContext, int textureId, int width, int height);
        void onDestroyRender();
    }

    private int mSurfaceTextureId = -1;

    private SurfaceTexture mSurfaceTexture;
    private SurfaceTextureListener mSurfaceListener;
    private final float mTextureTransform[] = new float[16];

    private final int mWidth;
    private final int mHeight;

    private final FloatBuffer mGLVertexBuffer;
    private final FloatBuffer mGLTextureBuffer;

    private final Set<FrameRenderListener> mFrameRenderListenerSet = new CopyOnWriteArraySet<>();

    private boolean isCamera = false;
    private long lastRenderTime = 0;

    /**
     * Runs init, frame updates and teardown in message order on the processor's thread, so all GL
     * work stays on the thread that owns the EGL context. The weak reference lets a discarded
     * processor be collected; any pending messages then do nothing.
     */
    static private class ProcessHandler extends Handler {

        public final static int WHAT_INIT = 0;
        public final static int WHAT_UPDATE = 1;
        public final static int WHAT_DESTROY = 2;

        private final WeakReference<FrameProcessor> processorWeakReference;

        public ProcessHandler(Looper looper, FrameProcessor processor) {
            super(looper);
            processorWeakReference = new WeakReference<>(processor);
        }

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

    /**
     * Coordinates are computed once, for CENTER scaling with no rotation and equal input and
     * output sizes; each float takes 4 bytes in the direct, native-order buffers.
     */
    public FrameProcessor(int width, int height, boolean isCamera) {
        mWidth = width;
        mHeight = height;
        this.isCamera = isCamera;

        // 首次刷新顶点buffer
        final Pair<float[], float[]> pair = OpenGlUtils.calcCubeAndTextureBuffer(
                ImageView.ScaleType.CENTER, Rotation.NORMAL, false,
                width, height, width, height
        );

        mGLVertexBuffer = ByteBuffer.allocateDirect(OpenGlUtils.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLVertexBuffer.put(pair.first);

        mGLTextureBuffer = ByteBuffer.allocateDirect(OpenGlUtils.TEXTURE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(pair.second);
    }

    public void init(Runnable runnable) {
        mRunnable = runnable;
        if(isCamera) {
            if (mCameraHandlerThread == null) {
                mCameraHandlerThread = new HandlerThread("CameraFrameProcessor");
                mCameraHandlerThread.start();
            }
            mProcessorHandler = new ProcessHandler(mCameraHandlerThread.getLooper(), this);
        } else {
            mVideoHandlerThread = new HandlerThread("VideoFrameProcessor");
            mVideoHandlerThread.start();
            mProcessorHandler = new ProcessHandler(mVideoHandlerThread.getLooper(), this);
        }

        mProcessorHandler.sendEmptyMessage(ProcessHandler.WHAT_INIT);
    }

    public long getLastRenderTime() {
        return lastRenderTime;
    }

    /**
     * Asynchronous: messages already in the queue, such as pending frame updates, run before the
     * teardown.
     */
    public void destroy() {
        mProcessorHandler.sendEmptyMessage(ProcessHandler.WHAT_DESTROY);
    }

    public void addFrameRenderListener(FrameRenderListener listener) {
        mFrameRenderListenerSet.add(listener);
    }

    public void addFrameRenderListenerSet(Set<FrameRenderListener> listenerSet) {
        mFrameRenderListenerSet.addAll(listenerSet);
    }

    public void removeFrameRenderListener(FrameRenderListener listener) {
        mFrameRenderListenerSet.remove(listener);
    }

    /**
     * The EGL context must be current before the framebuffer, the drawers and the OES texture are
     * created, because each of them issues GL calls.
     */
    private void start() {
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

        // Also kept in its own field because updateTexture gives it the SurfaceTexture transform
        // on every frame.
        mOesFrameDrawer = new OesFrameDrawer();
        mFrameDrawerGroup.addDrawer(mOesFrameDrawer);


        mFrameDrawerGroup.addDrawer(new BasicFrameDrawer(true, false));

        mFrameDrawerGroup.init();
        // 首次通知大小转换
        mFrameDrawerGroup.onOutputSizeChanged(mWidth, mHeight);
    }

    /**
     * Frames written into mSurfaceTexture land in the OES texture, and each arrival posts
     * WHAT_UPDATE back to this thread.
     */
    private void startSurfaceTexture() {
        mSurfaceTextureId = OpenGlUtils.generateTextureOES();
        mSurfaceTexture = new SurfaceTexture(mSurfaceTextureId);
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        mSurfaceTexture.setOnFrameAvailableListener((surfaceTexture) -> {
            mProcessorHandler.sendEmptyMessage(ProcessHandler.WHAT_UPDATE);
        });

        // The listener is read at this point, so setSurfaceListener must be called before the init
        // message runs; otherwise no callback is made for this instance.
        if (mSurfaceListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                mSurfaceListener.onSurfaceCreated(mSurfaceTexture);
            });
        }
    }

    /**
     * Listeners are cleared first so no later onRender can reach freed resources. GL objects are
     * deleted while the context is still current, and the context is removed last. Only a video
     * thread is quit here, because the camera thread is shared.
     */
    private void glDestroy() {
        mFrameRenderListenerSet.clear();

        if(mFrameDrawerGroup != null){
            mFrameDrawerGroup.destroy();
            mFrameDrawerGroup = null;
        }

        if(mFrameBuffer != null){
            mFrameBuffer.uninitialize();
            mFrameBuffer = null;
        }

        if (mSurfaceTextureId != -1) {
            OpenGlUtils.deleteTexture(mSurfaceTextureId);
            mSurfaceTextureId = -1;
        }

        if(mSurfaceTexture != null){
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }

        if(mEglCore != null){
            mEglCore.unmakeCurrent();
            mEglCore.destroy();
            mEglCore = null;
        }

        if(!isCamera){
            if(mVideoHandlerThread != null){
                mVideoHandlerThread.quitSafely();
                mVideoHandlerThread = null;
            }
        }
    }

    /**
     * Stops the shared camera thread; a camera processor created afterwards starts a new one.
     */
    static public void quitCameraHandlerThread(){
        if(mCameraHandlerThread != null){
            mCameraHandlerThread.quitSafely();
            mCameraHandlerThread = null;
        }
    }

    static public interface SurfaceTextureListener {
        void onSurfaceCreated(SurfaceTexture surfaceTexture);
    }

    public void setSurfaceListener(SurfaceTextureListener listener){
        mSurfaceListener = listener;
    }

    public SurfaceTexture getSurfaceTexture(){
        return mSurfaceTexture;
    }

    // 1、获取SurfaceTexture中camera最新的frame
    // 2、完成屏幕的渲染
    // 3、从渲染的内容中获取数据
    private void updateTexture() {
        // Camera processors record the time of every frame notification, even when the
        // SurfaceTexture is already gone; video processors leave lastRenderTime at 0.
        if (isCamera) {
            lastRenderTime = System.currentTimeMillis();
        }

        if (mSurfaceTexture == null) {
            return;
        }

        // updateTexImage latches the newest frame into the OES texture and needs this thread's
        // context to be current; the matrix read next is passed to the OES drawer.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTextureTransform);
        mOesFrameDrawer.setTextureTransform(mTextureTransform);
        mFrameDrawerGroup.draw(mSurfaceTextureId, mFrameBuffer.getFrameBufferId(), mGLVertexBuffer, mGLTextureBuffer);

        // glFinish waits until drawing into the framebuffer texture is complete, so listeners that
        // read it elsewhere see the finished frame.
        GLES30.glFinish();

        if(mFrameBuffer != null){
            // Each listener receives this EGL context, the framebuffer texture and the size. The
            // init runnable fires only once, right after the first listener call that happens
            // while a runnable is set.
            mFrameRenderListenerSet.forEach(listener -> {
                if (mEglCore != null && mFrameBuffer != null) {
                    listener.onRender((EGLContext) mEglCore.getEglContext(), mFrameBuffer.getTextureId(), mWidth, mHeight);
                    if (isFirstCheck) {
                        if (mRunnable != null) {
                            isFirstCheck = false;
                            mRunnable.run();
                        }
                    }

                }
            });
        }
    }
}
