/*
 * Runs a live compositor on its own thread. That thread owns an EGL context and a Looper, opens
 * the camera, and each frame draws background layers (bitmap, GIF or video) and then overlay
 * layers, the camera layer among them. Frames go to a window surface, or otherwise stay in an
 * offscreen surface, and can also be read back as RGBA, NV12 or NV21 bytes for a data listener.
 * start() launches run(), which builds the context, camera and layers, schedules a frame timer and
 * blocks in Looper.loop() until the loop quits; its finally block then frees everything. Caller
 * threads never touch GL directly: they queue Runnables in pendingTasks or raise atomic flags
 * (surfaceDirty, cameraSizePending, dataOutPending). The render thread consumes these in
 * prepareLayers, which drawOneFrame calls before, during and after each frame.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import com.ObdeTix.LanSongFilter.LanSongFilter;
import com.ObdeTix.box.decoder.LSONativeGifDecoder;
import com.ObdeTix.box.decoder.LSONativeShaderLib;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/***
 *
 * 基于Camera采集,之后处理GL，然后处理需要输出的数据。
 * Runnable.run->prepareLayers->drainQueues->FboFrameReader->OnOutput
 *
 */
public  class  ZSLiveRunnable extends BaseLiveRunnable implements Runnable {

    /**
     * Static, so it is shared by every instance. It is false while some render thread holds GL
     * resources and true once that thread has torn them down; start() polls it before launching a
     * new thread.
     */
    private static AtomicBoolean released=new AtomicBoolean(true);
    /**
     * Target surface and composition size requested by setSurface. The render thread adopts them
     * in applySurface only while surfaceDirty is set.
     */
    private SurfaceTexture pendingSurfaceTexture;
    private int pendingCompWidth, pendingCompHeight;
    private int surfaceWidth, surfaceHeight;
    private OnCameraChangedListener cameraChangedListener;
    /**
     * Set during changeCamera and while a camera size change is pending. changeCamera refuses to
     * start while it is true.
     */
    private volatile boolean cameraSwitching;

    private  Thread thread;
    private  EglCore eglCore;
    EglWindowSurface windowSurface;
    EglOffscreenSurface offscreenSurface;

    /**
     * start() waits on this lock for up to 3 s. run() notifies it on success, on early failure and
     * again in its finally block.
     */
    private  final Object startLock = new Object();
    private boolean frontCamera = false;
    private OnLayerTextureOutListener layerTextureOutListener;
    /**
     * Becomes true only at the end of run()'s setup. cancel() or the end of the thread clears it.
     */
    AtomicBoolean running=new AtomicBoolean(false);
    /**
     * Value returned by start(). It is false if the window surface could not be created or setup
     * threw before completing.
     */
    private boolean initialized = false;
    Context appContext;
    int compWidth, compHeight;
    int displayWidth, displayHeight;
    private SurfaceTexture displayTexture;

    CameraLayer cameraLayer;
    CameraManager camera;
    BackGroundLayerStack backGroundManager;
    OverLayManager overLayManager;

    LiveHandler handler;

    LSOCamLayer backGroundLayer = null;
    /**
     * A video background that has been switched in but may still be animating in. getMediaPlayer
     * prefers it over backGroundLayer.
     */
    private LSOCamLayer switchingLayer = null;  // 即将显示的背景图层。
    /**
     * Runnables executed on the render thread by drainQueues. Its monitor also guards
     * pendingLayerPositions.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();     // 任务队列
    AnimationConfig backGroundAnimation = null;

    ZSLayer drawLayer;//边框画笔图层：PassThroughInput

    /**
     * Raised by setOnPlayerDataOutListener. drawOneFrame clears it, installs pendingDataListener
     * and drops every readback resource, so the next output rebuilds them for the new format and
     * size.
     */
    AtomicBoolean dataOutPending = new AtomicBoolean(false);

    private int cameraFps=30;
    /**
     * Period of the frame timer. It is read once, when run() schedules the timer, so setFrameRate
     * affects only a later start().
     */
    private long frameTimeMs = 33;
    /**
     * Raised by setSurface and cleared by applySurface once the switch is applied, or when it
     * fails. While it is set, setSurface rejects new requests.
     */
    private AtomicBoolean surfaceDirty = new AtomicBoolean(false);
    Thread pauseThread=null;
    private boolean allLayerTouchEnable = false;
    private OnCameraSizeChangedListener cameraSizeChangedListener = null;

    FboFrameReader fboReader;

    /**
     * Native readback handle for the RGBA path. Zero means none is bound; fastReadBind receives
     * the old value and returns the one to keep.
     */
    long fastReadHandle=0;

    //OpenGL one frame render time.
    long renderTimeMs = 0;
    /**
     * Output starts on the fifth drawn frame. After that the counter is parked at 40, so every
     * later increment still passes the ">= 5" test and data goes out every frame.
     */
    int frameCounter = 0;
    /**
     * Stays -1 until the first getFrameTimeUs call latches the start time.
     */
    private long startMicros = -1;

    // 数据输出
    byte[] outBuffer;// jni返回的buffer
    /**
     * Both rotators are created together on the first YUV output and freed by releaseResources.
     */
    Nv21Rotator yuvRotator = null;
    TextureRotator textureRotator = null;

    /**
     * outWidth and outHeight are the size rendered into the readback target. dataWidth and
     * dataHeight are the size kept after cropping; all four are filled by computeOutputSize.
     */
    int outWidth;
    int outHeight;
    int dataWidth;
    int dataHeight;

    /**
     * Stays 0 unless setPlayOutDataAngle stores 90, 180 or 270.
     */
    int outRotation = 0;      // 输出数据时旋转的角度。
    OnPlayerDataOutListener playerDataListener = null;      // 输出数据监听器。
    LSODataFormatType dataFormat= LSODataFormatType.NV21;
    private LSODataSizeType dataSizeType = LSODataSizeType.TYPE_720P;

    /**
     * Chooses which rows survive when outHeight exceeds dataHeight: TOP keeps the first rows,
     * BOTTOM the last, and any other value the middle.
     */
    LSODataAlignType dataAlignType = LSODataAlignType.BOTTOM;         // 默认是底部对齐.
    OnPlayerDataOutListener pendingDataListener = null;        // 切换时使用。
    /**
     * Zero means no forced size. Otherwise setForceDataOutSize stores both dimensions, already
     * aligned.
     */
    private int forcedWidth = 0; //默认没有设置。
    private int forcedHeight = 0;


    /**
     * Raised by setCameraSize while running with a camera. prepareLayers rebuilds the camera and
     * clears it only on success.
     */
    private AtomicBoolean cameraSizePending = new AtomicBoolean(false);   // 待切换摄像头分辨率。
    private boolean disableSystemCamera= false;

    /**
     * Reorder requests from setLayerPosition. They are applied and cleared at the end of
     * drainQueues, under the pendingTasks lock.
     */
    private List<LayerPosition> pendingLayerPositions = new ArrayList<>();
    /**
     * Replacement overlay list from setForeGroundLayerList. The list object doubles as its own
     * lock.
     */
    private List<ZSLayer> foreGroundLayers = new ArrayList<>();

    /**
     * Video background waiting for playback to become ready. prepareLayers promotes it once
     * prepared, or drops it after a timeout or an error.
     */
    VideoBackGroundLayer pendingBackGroundLayer = null; // 等待显示的背景视频图层。

    int foreGroundCount = 0;       // 前景图层命名计数
    int backGroundCount = 0;        // 背景图层命名计数

    OnAddLayerResultListener backGroundResultListener;       // 添加背景图片的回调接口.
    /**
     * True from beginBackGroundAdd until endBackGroundAdd. Every setBackGround* method rejects new
     * calls while it is set, and prepareLayers forces it off after 6.5 s.
     */
    private AtomicBoolean backGroundAdding = new AtomicBoolean(false);  // 后台设置中。防止并发设置引发的异常现象。
    private long backGroundAddStart = 0; // 后台设置开始时间.
    /**
     * Passed to backGroundManager.setTimeout in run().
     */
    long initTimeout = Long.MAX_VALUE;      // 后台初始化超时。默认永不超时.
    /**
     * Compared with AssetResolver.currentTimeMs() in prepareLayers. A pending video layer older
     * than 6000 ms is abandoned.
     */
    long backGroundStartTime;      // 记录后台图片设置图片开始时间.用于判断设置图片是否超过时限.

    OnAfterOneFrameListener afterOneFrameListener;
    OnBeforeOneFrameListener beforeOneFrameListener;

    /**
     * The display size starts equal to the composition size until a surface supplies its own. The
     * camera manager is prepared statically, and the GIF cache folder is emptied before any use.
     */
    public ZSLiveRunnable(Context context, int compWidth, int compHeight)
    {
        this.appContext = context;
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        displayWidth = compWidth;
        displayHeight = compHeight;
        backGroundManager = new BackGroundLayerStack();
        overLayManager = new OverLayManager();
        CameraManager.prepare(context, compWidth, compHeight);
        clearCacheDir();
    }

    /**
     * Without an animation, every existing background is released and the new layer becomes the
     * only one and the current one at once, ending the add. With an animation, the list is first
     * trimmed to its last element when it holds more than two: for [A,B,C] the loop removes B,
     * then A, and adding D gives [C,D]. The current layer then animates toward the new one, while
     * backGroundLayer and the adding flag change later, in advanceAnimation.
     */
    private void switchBackGroundLayer(LSOCamLayer lsoCamLayer)
    {
        if (backGroundAnimation == null)    //没有动画。
        {
            for (LSOCamLayer inner : backGroundManager.getLayers()) {       // 清理到可以显示的画面
                inner.release();
            }
            backGroundManager.getLayers().clear();
            backGroundManager.addLayer(lsoCamLayer);
            backGroundLayer = lsoCamLayer;
            switchingLayer = null;

            endBackGroundAdd();
        }
        else  {
            if (backGroundManager.getLayers().size() > 2)  {           // 动画使用的时候，list至多只有2个。一个用来显示，一个用来显示动画.
                for (int i = backGroundManager.getLayers().size() - 2; i >= 0; i--) {     // 把中间的释放,不让内存泄漏
                    LSOCamLayer lsoLayer = backGroundManager.getLayers().get(i);
                    lsoLayer.release();
                    backGroundManager.getLayers().remove(lsoLayer);
                }
            }

            backGroundManager.addLayer(lsoCamLayer);

            if (backGroundLayer != null)
                backGroundLayer.startAnimation(backGroundAnimation, lsoCamLayer);
        }
    }

    /**
     * The rotation argument passed to the listener is always 0; any rotation is already applied to
     * the bytes.
     */
    final void dispatchDataOut(LSODataFormatType format, byte[] data, int dataWidth, int dataHeight)
    {
        if (this.playerDataListener != null) {
            playerDataListener.onFrameOut(format, data, dataWidth, dataHeight, 0);     // 输出数据。
        }
    }

    /**
     * Static entry point that lets helper tasks switch the background on the render thread.
     */
    static void applyBackGroundLayer(ZSLiveRunnable runnable, LSOCamLayer layer) {
        runnable.switchBackGroundLayer(layer);
    }

    /**
     * Static entry point that lets helper tasks queue more work for the render thread.
     */
    static void enqueueTask(ZSLiveRunnable runnable, Runnable task) {
        runnable.postTask(task);
    }

    /**
     * Queues the task under the pendingTasks lock. The handler is woken only while running;
     * otherwise the task waits for the next drainQueues.
     */
    private void postTask(Runnable r) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(r);
            if (handler != null && running.get()) {
                handler.wakeUp();
            }
        }
    }

    /**
     * Always returns null, so callers can clear their own reference in the same statement.
     */
    static Thread clearPauseThread(ZSLiveRunnable runnable) {
        runnable.pauseThread = null;
        return null;
    }

    /**
     * Quits the Looper of the calling thread. When called on the render thread, this lets
     * Looper.loop() in run() return so the finally block can free resources.
     */
    static void quitLooper() {
        Looper.myLooper().quit();
    }

    /**
     * Stops the periodic frame ticks; calling it again does nothing.
     */
    private void cancelFrameTimer() {
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer = null;
        }
    }

    /**
     * Frees the readback objects and nulls or zeroes each reference. The next output frame then
     * recreates them lazily with current settings; called on listener change and in run()'s
     * finally block.
     */
    final void releaseResources()
    {
        if (fboReader != null) {
            fboReader.release();
            fboReader = null;
        }

        if (fastReadHandle != 0) {
            LSONativeShaderLib.fastReadRelease(fastReadHandle);
            fastReadHandle = 0;
        }

        if (yuvRotator != null) {
            yuvRotator.release();
            yuvRotator = null;
        }

        if (textureRotator != null) {
            textureRotator.release();
            textureRotator = null;
        }

    }


    /**
     * The wall-clock start lets prepareLayers force the flag off if the add never completes.
     */
    private void  beginBackGroundAdd()
    {

        backGroundAddStart = System.currentTimeMillis();
        backGroundAdding.set(true);

    }

    private void endBackGroundAdd()
    {
        backGroundAdding.set(false);
        backGroundAddStart = 0;
    }

    /**
     * Runs on the render thread. When setForeGroundLayerList supplied a non-empty list, both
     * overlay lists are cleared and replaced by it, in order. The pending list is then emptied so
     * the replacement happens once; an empty list leaves the overlays untouched.
     */
    private void applyForeGroundLayers()
    {
        synchronized (foreGroundLayers)
        {
            if (foreGroundLayers != null && foreGroundLayers.size() > 0)        //放到前景中队列
            {
                 overLayManager.getLayers().clear();  //  清理原来的overLayer
                 overLayManager.getOverLayers().clear();

                for (ZSLayer inner : foreGroundLayers)
                {
                    overLayManager.addLayer(inner);
                }
                foreGroundLayers.clear();
            }
        }
    }

    private Timer frameTimer = null;

    long lastFrameTime = 0;

    /**
     * Latches the newest camera frame and background textures. If no frame has been stamped for
     * over 100 ms, a draw is requested from the handler: with lastFrameTime 1000 and now 1150, 150
     * > 100 triggers it.
     */
    final void updateTexture()
    {
        if (camera != null)
        {
            camera.updateTexImage();
        }

        // 更新后台图片
        backGroundManager.updateTexture();

        if (AssetResolver.currentTimeMs() - lastFrameTime > 100) {
            if (handler != null) {
                LSOLog.d(" update texture force to drawWithFbo one frame time :" + ( AssetResolver.currentTimeMs() - lastFrameTime ));
                handler.requestDraw();
            }
        }

    }

    // 背景动画结束后切换到下一个背景图层
    private void  advanceAnimation()
    {
        // When some background layer's animation has ended on the GPU, the last such layer's next
        // layer becomes the one to show. Every other background layer is released and removed, the
        // shown layer becomes current and the add is finished.
        if (backGroundAnimation != null)//是否有动画
        {
            LSOCamLayer toDraw = null;  //要显示的layer
            for (int i = 0; i < backGroundManager.getLayers().size(); i++) {
                LSOCamLayer inner = backGroundManager.getLayers().get(i);
                if (inner.checkAnimationEndOnGPU()) //从动画条件中判断是否执行需要切换
                {
                    toDraw = inner.getNextLayer();
                }
            }

            if (toDraw != null) {

                // Walks backwards so removing entries does not shift the indices still to visit.
                for (int i = backGroundManager.getLayers().size() - 1; i >= 0; i--) {       //除了要显示的，其他都释放.
                    LSOCamLayer lsoCamLayer = backGroundManager.getLayers().get(i);
                    if (lsoCamLayer == toDraw) {
                        continue;
                    } else {        //需要清除.
                        lsoCamLayer.release();
                        backGroundManager.getLayers().remove(lsoCamLayer);
                    }
                }

                backGroundManager.addLayer(toDraw);
                switchingLayer = null;
                backGroundLayer = toDraw;
                endBackGroundAdd();     //完成后台设置。
            }
        }
    }

    /**
     *
     * 每次绘制前后都会被调用
     */
    final void prepareLayers() {
        // 处理后台图层最后一个状况.
        updateTexture();        // 更新所有最后的画面到纹理

        // prepareLayers promotes a pending video only once it is prepared and camera permission is
        // ready. It then switches it in, with or without animation, sets it to fill the
        // composition and reports success; the second check guards against a layer released in the
        // meantime.
        if (pendingBackGroundLayer != null)
            if (pendingBackGroundLayer.isPrepared()&&CameraPermission.ready.get()) {

                 if (pendingBackGroundLayer != null&&!pendingBackGroundLayer.isReleased()) {
                    switchingLayer = pendingBackGroundLayer;
                    switchBackGroundLayer(switchingLayer);

                    pendingBackGroundLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);//直接铺满。
                    if (backGroundResultListener != null)
                        backGroundResultListener.onSuccess(pendingBackGroundLayer);
                    pendingBackGroundLayer = null;
                }
            }

        long now = AssetResolver.currentTimeMs();
        // Abandons the pending video after more than 6000 ms or on error. With backGroundStartTime
        // 10000 and now 16001, 6001 > 6000, so it is removed, released and reported through
        // onError.
        if (((now - backGroundStartTime) > 6000 && pendingBackGroundLayer != null ) || (pendingBackGroundLayer != null && pendingBackGroundLayer.isError()))       // 设置背景图片不能超过6秒。
        {
            LSOLog.e("set back ground video path time out. release background layer maybe path is error.");
            backGroundManager.getLayers().remove(pendingBackGroundLayer);
            pendingBackGroundLayer.release();

            endBackGroundAdd();
            pendingBackGroundLayer = null;

            if (backGroundResultListener != null)
                backGroundResultListener.onError("set back ground time out...");
        }

        // Last-resort reset, 500 ms after the video timeout, so an add that never signals
        // completion cannot block every later background setter.
        if (backGroundAdding.get())
        {
            if (backGroundAddStart > 0 && (System.currentTimeMillis() - backGroundAddStart) > (6500))
                endBackGroundAdd();
        }

        // 队列中的任务。每次都要消化一些。别堆积。
        drainQueues();

        // Rebuilds the camera at the new static size. Green matting settings and the camera
        // layer's overlay index are saved, the old layer is removed and a new manager and layer
        // are built. The layer is then put back at the same index.
        if (cameraSizePending.get())
        {
            LSOGreenMattingType greenMattingType = LSOGreenMattingType.NONE;
            // Defaults used only if no camera layer exists to copy from.
            int greenMattingK = 80;

            if (cameraLayer != null)        //如果有抠图
            {
                greenMattingType = cameraLayer.getGreenMattingType();
                greenMattingK = cameraLayer.getGreenMattingLevel();
            }
            // Index 0 is used when the camera layer is not among the overlays.
            int pos = 0;
            if (overLayManager.getLayers().contains(cameraLayer))
                pos = overLayManager.getLayers().indexOf(cameraLayer);

            overLayManager.removeLayer(cameraLayer);
            frontCamera = camera.isFrontCamera();
            cameraLayer = null;

            // 更新尺寸.
            if (windowSurface != null)
                windowSurface.makeCurrent();
            else if (offscreenSurface != null)
                offscreenSurface.makeCurrent();

            // If opening fails, cameraSizePending stays set, so the rebuild is retried on the next
            // call. The usual end-of-call steps still run before returning.
            try {
                camera = new CameraManager( appContext, handler, compWidth, compHeight, frontCamera, cameraFps );
                camera.start();
                camera.setOnCameraChangedListener(cameraChangedListener);

                cameraLayer = new CameraLayer(appContext, camera, compWidth, compHeight, displayWidth, displayHeight);
                cameraLayer.setInputSize(camera.previewWidth, camera.previewHeight);
                cameraLayer.isCamera = true;
                cameraLayer.setName("Camera");
                cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                cameraLayer.addInputOnGPU(camera);
                cameraLayer.setOnLayerTextureOutListener(layerTextureOutListener);

            } catch (Exception e) {
                LSOLog.e("Open Camera error." + e.toString());

                advanceAnimation();
                applySurface();
                applyForeGroundLayers();
                return;
            }

            cameraLayer.resize(compWidth, compHeight, displayWidth, displayHeight);

            camera.start();

            cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);

            cameraLayer.setGreenMattingType(greenMattingType);

            // The level is applied only when matting is enabled; otherwise the layer keeps its
            // default.
            if (greenMattingType != LSOGreenMattingType.NONE) {
                cameraLayer.setGreenMattingLevel(greenMattingK);
            }
            cameraLayer.applySettings();

            cameraLayer.setOnLayerTextureOutListener(layerTextureOutListener);

            camera.setOnCameraChangedListener(cameraChangedListener);

            // The overlay list may have shrunk since pos was read. An index past its size would
            // make add throw, while an index equal to the size appends.
            if (pos < 0 || pos > overLayManager.getLayers().size())
                pos = 0;

            overLayManager.getLayers().add(pos, cameraLayer);

            // Clearing both flags re-enables changeCamera and new size requests. The listener then
            // learns the new preview size.
            cameraSizePending.set(false);
            cameraSwitching = false;
            if (cameraSizeChangedListener != null)
                this.cameraSizeChangedListener.onCameraSize(camera.previewWidth, camera.previewHeight);

        }

        advanceAnimation();
        applySurface();
        applyForeGroundLayers();
    }

    /**
     * The counter is incremented before use, so the first name ends in "#1".
     */
    static String nextBackGroundLayerName(ZSLiveRunnable runnable) {
        runnable.backGroundCount++;
        return "BackGroundLayer#" + runnable.backGroundCount;
    }

    // 切换到新设置的surface
    private void applySurface()
    {
        // A request is applied only with a non-null texture and positive sizes. Otherwise the flag
        // stays set and setSurface keeps rejecting new calls. A new texture gets a new window
        // surface; if that fails, the EGL core is released, error 1202 is sent and the runnable is
        // cancelled.
        if (surfaceDirty.get()) {
            SurfaceTexture texture = pendingSurfaceTexture;
            if (texture != null && surfaceHeight > 0 && surfaceWidth > 0) {
                if (texture != displayTexture) {
                    if (windowSurface != null) {
                        windowSurface.release();
                        windowSurface = null;
                    }
                    windowSurface = new EglWindowSurface(eglCore, new Surface(pendingSurfaceTexture));
                    if (!windowSurface.create()) {
                        if (eglCore != null) {
                            eglCore.release();
                            eglCore = null;
                        }
                        LSOLog.e(getClass().getName() + " build window surface error.");
                        sendError(1202);
                        surfaceDirty.set(false);
                        cancel();
                        return;
                    }
                    displayTexture = texture;
                }
                // Composition and display sizes are adopted even when only the sizes changed and
                // the texture is the same.
                compWidth = pendingCompWidth;
                compHeight = pendingCompHeight;
                displayWidth = surfaceWidth;
                displayHeight = surfaceHeight;
                windowSurface.makeCurrent();
                LSONativeShaderLib.gxo2(displayWidth, displayHeight);
                GlState.reset();
                // 16384 is GL_COLOR_BUFFER_BIT, so only the color buffer is cleared.
                GlState.clear(16384);
                // Every overlay is resized to the new composition and display sizes under the
                // manager's own lock.
                synchronized (overLayManager) {
                    for (ZSLayer layer : overLayManager.getLayers()) {
                        layer.resize(compWidth, compHeight, displayWidth, displayHeight);
                    }
                }
                surfaceDirty.set(false);
            }
        }
    }

    final long getFrameTimeUs()
    {
        // The first call latches the start time and returns 0; later calls return the elapsed
        // microseconds. With a start of 5,000,000 µs and now 5033 ms, the result is 33,000 µs.
        long startTime = this.startMicros;
        long nowUs = AssetResolver.currentTimeMs() * 1000;

        long frameTimeUs = 0;
        if (startTime == -1) {
            this.startMicros = nowUs;
        } else {
            frameTimeUs = nowUs - startTime;
        }
        return frameTimeUs;
    }

    static String nextForeGroundLayerName(ZSLiveRunnable runnable) {
        runnable.foreGroundCount++;
        return "ForeGroundLayer#" + runnable.foreGroundCount;
    }

    final void computeOutputSize()
    {
        // The output width comes from the preset, and the height keeps the composition's aspect
        // before alignment. For 1080x1920 in 720P, 1920*720/1080 = 1280 before alignment.
        // dataHeight is fixed at 1280, so a taller composition such as 1080x2340 gives 1560 and is
        // cropped by 280 rows later.
        if (dataSizeType == LSODataSizeType.TYPE_FULL) {

            outWidth = this.dataWidth = this.compWidth;
            outHeight = this.dataHeight = this.compHeight;
        }

        else if (dataSizeType == LSODataSizeType.TYPE_720P) {

            outWidth = 720;
            // Multiplying before dividing keeps precision in integer math.
            outHeight = this.compHeight * outWidth / this.compWidth;
            outHeight = AssetResolver.alignHeight(outHeight);
            dataWidth = outWidth;
            dataHeight = 1280;
        }
        else if (dataSizeType == LSODataSizeType.TYPE_1080P) {
            outWidth = 1080;
            outHeight = this.compHeight * outWidth / this.compWidth;
            outHeight = AssetResolver.alignHeight(outHeight);

            dataWidth = outWidth;
            dataHeight = 1920;
        }
        else     //default set 360P
        {
            outWidth = 360;
            outHeight = this.compHeight * outWidth / this.compWidth;
            outHeight = AssetResolver.alignHeight(outHeight);
            this.dataWidth = outWidth;
            dataHeight = 640;
        }

        // A forced size replaces both sizes, so output and data match and no crop happens.
        if (forcedWidth != 0) {     // 如果强制设置分辨率。
            this.outWidth = forcedWidth;
            this.outHeight = forcedHeight;
            dataWidth = forcedWidth;
            dataHeight = forcedHeight;
        }

        // A wider-than-tall composition yields too few rows: for 1920x1080 in 720P, 1080*720/1920
        // = 405. outHeight is then raised to dataHeight, so nothing is cropped.
        if (outHeight < dataHeight) {
            outHeight = dataHeight;
            LSOLog.e("set output data maybe error.失败, 或许预览不是9:16的分辨率.size:" + dataWidth + " x " + outHeight);
        }
    }

    private void signalStarted()
    {
        // Wakes start(), which waits on this monitor. Extra notifies with no waiter have no
        // effect.
        synchronized (startLock) {
            startLock.notify();
        }
    }
    private void clearCacheDir()
    {
        // Deletes the entries of the cache folder and the files one level inside its subfolders.
        // File.delete does not remove non-empty folders, so anything nested deeper stays.
        String theCacheDirPath = appContext.getFilesDir().getAbsolutePath()+"/ZenGifComp/";
        File theCacheDir = new File(theCacheDirPath);
        if (theCacheDir.exists() && theCacheDir.isDirectory()) {
            File[] fs = theCacheDir.listFiles();
            for (File f : fs) {            // to delete these child files.
                if (f.exists() && f.isDirectory())
                {
                    File[] files = f.listFiles();
                    for (File inner : files) {
                        inner.delete();
                    }
                }
                f.delete();
            }
        }
    }

    /**
     * 绘制一帧，并按需输出数据。
     */
    static void drawOneFrame(ZSLiveRunnable runnable)
    {
        // drawOneFrame prepares layers before the throttle check, so queued work and surface
        // changes are applied even when this frame is dropped.
        runnable.prepareLayers();
        long now = AssetResolver.currentTimeMs();
        long lastTime = runnable.lastFrameTime;
        // Frames closer than 10 ms are dropped: with lastFrameTime 1000 and now 1008, 8 < 10, so
        // nothing is drawn. A zero stamp also drops the frame.
        if (now - lastTime < 10 || lastTime == 0) {
            LSOLog.d(" two frame render interval less than 10ms. drop this frame.  interval time is :"
                    + (AssetResolver.currentTimeMs() - runnable.lastFrameTime));
            return;
        }

        // The listener runs on the render thread. Its exceptions are logged so external code
        // cannot stop the loop.
        OnBeforeOneFrameListener beforeListener = runnable.beforeOneFrameListener;
        if (beforeListener != null) {
            try {
                beforeListener.onBeforeOneFrameOnGPUThread();
            } catch (Exception e) {
                LSOLog.e("extern code error.onBeforeOneFrameOnGPUThread()", e);
            }
        }

        // Prepares again to pick up changes the listener made. running is checked afterwards
        // because that step can cancel, for example on a surface failure.
        runnable.prepareLayers();
        if (!runnable.running.get()) {
            return;
        }
        runnable.drawLayer.prepareFrame();
        // The stamp is taken before rendering and feeds both the 10 ms throttle and
        // updateTexture's 100 ms check.
        runnable.lastFrameTime = AssetResolver.currentTimeMs();
        long startTime = System.currentTimeMillis();

        if (runnable.windowSurface != null)
            runnable.windowSurface.makeCurrent();
        else
            runnable.offscreenSurface.makeCurrent();

        // The first pass works at composition size so layers can update their content. glFinish
        // completes that GPU work before finishUpdate.
        LSONativeShaderLib.gxo2(runnable.compWidth, runnable.compHeight);
        LSONativeShaderLib.gxo1();
        runnable.backGroundManager.updateFrame(runnable.getFrameTimeUs());
        runnable.getFrameTimeUs();
        runnable.overLayManager.updateFrame();
        GLES20.glFinish();
        runnable.backGroundManager.finishUpdate();
        runnable.overLayManager.finishUpdate();
        runnable.updateTexture();

        // The second pass draws the visible frame at the display size for a window, or at the
        // composition size offscreen.
        int viewWidth;
        int viewHeight;
        if (runnable.windowSurface != null) {
            runnable.windowSurface.makeCurrent();
            viewWidth = runnable.displayWidth;
            viewHeight = runnable.displayHeight;
        } else {
            runnable.offscreenSurface.makeCurrent();
            viewWidth = runnable.compWidth;
            viewHeight = runnable.compHeight;
        }
        LSONativeShaderLib.gxo2(viewWidth, viewHeight);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(16640);     // 颜色和深度缓冲

        // Without a usable GPU the frame is abandoned, error 1204 is sent and the runnable stops.
        if (!AssetResolver.isGpuReady()) {
            runnable.sendError(1204);
            runnable.cancel();
            runnable.running.set(false);
            return;
        }

        // During a background animation the layers are drawn one by one, last index first;
        // otherwise the manager draws them.
        if (runnable.backGroundAnimation != null) {
            for (int i = runnable.backGroundManager.getLayers().size() - 1; i >= 0; i--) {
                runnable.backGroundManager.getLayers().get(i).drawOnGPU();
            }
        } else {
            runnable.backGroundManager.draw();
        }
        runnable.overLayManager.draw();

        // More than 12 overlays only logs a warning; the frame is still drawn.
        int size = runnable.overLayManager.getLayers().size();
        if (size > 12) {
            LSOLog.w("Too dangerous, the current number of layers has reached " + size
                    + ", it is recommended to lower than 12");
        } else {
            LSOLog.d(runnable.getClass().getName() + " drawOneFrameEvent overLay layers size " + size);
        }
        LSONativeShaderLib.destroyLayer();

        // Only a window surface is presented; the offscreen result is used only by the readback
        // below.
        if (runnable.windowSurface != null) {
            runnable.windowSurface.setPresentationTime(runnable.getFrameTimeUs());
            runnable.windowSurface.swapBuffers();
        }

        // 切换数据输出的监听
        if (runnable.dataOutPending.get()) {
            runnable.dataOutPending.set(false);
            runnable.releaseResources();
            runnable.outBuffer = null;
            runnable.playerDataListener = runnable.pendingDataListener;
        }

        // RGBA path. The buffer is allocated even with no listener, but pixels are read only when
        // one exists.
        if (runnable.dataFormat == LSODataFormatType.RGBA) {
            if (++runnable.frameCounter >= 5) {
                runnable.frameCounter = 40;
                if (runnable.outBuffer == null) {
                    runnable.computeOutputSize();
                    // 1088 is 1080 rounded up to a multiple of 16. Only outWidth changes here;
                    // dataWidth stays 1080.
                    if (runnable.outWidth == 1080) {
                        runnable.outWidth = 1088;
                    }
                    // Four bytes per RGBA pixel of the read size: 720 x 1280 gives 3,686,400 bytes.
                    runnable.outBuffer = new byte[runnable.outWidth * runnable.outHeight << 2];
                }
                if (runnable.playerDataListener != null) {
                    // The handle is rebound each frame; the returned value replaces the previous
                    // one.
                    runnable.fastReadHandle = LSONativeShaderLib.fastReadBind(runnable.fastReadHandle,
                            runnable.outWidth, runnable.outHeight, 4, 1080);
                    LSONativeShaderLib.buildLayer(0.0F, 0.0F, 0.0F, 0.0F);
                    runnable.backGroundManager.drawToOutput();
                    runnable.overLayManager.drawToOutput();
                    LSONativeShaderLib.destroyLayer();
                    GLES20.glFinish();
                    LSONativeShaderLib.fastReadUnbind(runnable.fastReadHandle, runnable.outBuffer);
                    runnable.dispatchDataOut(runnable.dataFormat, runnable.outBuffer, runnable.dataWidth, runnable.dataHeight);
                }
            }
        } else if (++runnable.frameCounter >= 5) {
            runnable.frameCounter = 40;
            if (runnable.playerDataListener != null) {
                // The readback target and buffer are created on the first output after a listener
                // change. Sizes come from computeOutputSize, and YUV 4:2:0 uses 1.5 bytes per
                // pixel: 720x1280 needs 1,382,400 bytes.
                if (runnable.fboReader == null) {
                    runnable.computeOutputSize();
                    runnable.fboReader = new FboFrameReader(runnable.outWidth, runnable.outHeight,
                            runnable.compWidth, runnable.compHeight);
                    runnable.outBuffer = new byte[runnable.outWidth * runnable.outHeight * 3 / 2];
                }
                runnable.fboReader.bind();
                LSONativeShaderLib.buildLayer(0.0F, 0.0F, 0.0F, 0.0F);
                runnable.backGroundManager.drawToOutput();
                runnable.overLayManager.drawToOutput();
                LSONativeShaderLib.destroyLayer();
                runnable.fboReader.unbind();

                // The rotators are built once with the angle current at that moment. A later
                // setPlayOutDataAngle takes effect only after releaseResources, on the next
                // listener change.
                if (runnable.yuvRotator == null) {
                    runnable.yuvRotator = new Nv21Rotator(runnable.outWidth, runnable.outHeight, runnable.outRotation);
                    runnable.yuvRotator.init();
                    runnable.textureRotator = new TextureRotator(runnable.outWidth, runnable.outHeight, runnable.outRotation);
                    runnable.textureRotator.init();
                }

                if (runnable.playerDataListener != null) {
                    int textureId = runnable.fboReader.getTextureId();
                    // The texture is rotated only for a non-zero angle; otherwise the readback
                    // texture is used directly.
                    int inputTexture = runnable.outRotation > 0
                            ? runnable.textureRotator.rotate(runnable.fboReader.getTextureId()) : textureId;
                    // Format codes passed to the native read: NV12 is 1, NV21 is 2 and anything
                    // else is 0.
                    int formatType = runnable.dataFormat == LSODataFormatType.NV12 ? 1
                            : runnable.dataFormat == LSODataFormatType.NV21 ? 2 : 0;

                    boolean cropRotate = false;     // 裁剪后旋转90/270度
                    boolean cropOnly = true;        // 只裁剪
                    int cropOffset;
                    int cropHeight;
                    // The readback is cropped only when it is taller than the data size. With
                    // outHeight 1560 and dataHeight 1280, BOTTOM starts at row 280, TOP at 0 and
                    // centered at 140. A 90 or 270 angle switches from crop-only to
                    // crop-and-rotate.
                    if (runnable.outHeight > runnable.dataHeight) {
                        if (runnable.dataAlignType == LSODataAlignType.TOP) {
                            cropOffset = 0;
                        } else if (runnable.dataAlignType == LSODataAlignType.BOTTOM) {
                            cropOffset = runnable.outHeight - runnable.dataHeight;
                        } else {
                            cropOffset = (runnable.outHeight - runnable.dataHeight) / 2;
                        }
                        cropHeight = runnable.dataHeight;
                        if (runnable.outRotation == 90 || runnable.outRotation == 270) {
                            cropOnly = false;
                            cropRotate = true;
                        }
                    } else {
                        cropOnly = false;
                        cropOffset = 0;
                        cropHeight = 0;
                    }

                    runnable.yuvRotator.read(inputTexture, runnable.outBuffer, formatType, cropRotate, cropOnly,
                            cropOffset, cropHeight);
                    // The delivered size depends on the path. Without a crop it is the rotator's
                    // reported size; with a crop and no quarter turn it is dataWidth x dataHeight;
                    // with a quarter turn the two are swapped, so 720x1280 becomes 1280x720.
                    if (!cropRotate && !cropOnly) {
                        runnable.dispatchDataOut(runnable.dataFormat, runnable.outBuffer,
                                runnable.yuvRotator.getWidth(), runnable.yuvRotator.getHeight());
                    } else if (runnable.outRotation != 90 && runnable.outRotation != 270) {
                        runnable.dispatchDataOut(runnable.dataFormat, runnable.outBuffer, runnable.dataWidth, runnable.dataHeight);
                    } else {
                        runnable.dispatchDataOut(runnable.dataFormat, runnable.outBuffer, runnable.dataHeight, runnable.dataWidth);
                    }
                }
            }
        }

        GLES20.glFinish();
        runnable.backGroundManager.frameDone();
        runnable.overLayManager.frameDone();
        // The render time covers everything from the start stamp to here, readback included.
        runnable.renderTimeMs = System.currentTimeMillis() - startTime;
        runnable.sendProgress(runnable.getFrameTimeUs());
        // A third prepare runs queued work and pending switches right after the frame instead of
        // waiting for the next tick.
        runnable.prepareLayers();

        OnAfterOneFrameListener afterListener = runnable.afterOneFrameListener;
        if (afterListener != null) {
            try {
                afterListener.onAfterOneFrameOnGPUThread();
            } catch (Exception e) {
                LSOLog.e("extern code error.onAfterOneFrameOnGPUThread()", e);
            }
        }
    }

    /**
     * 是否使用软件播放器来播放视频。
     */
    public static void setUsingSoftwarePlayer(boolean autoPlay) {
        // Static, so it affects every instance, and it is not tied to this runnable's state.
        SoftwarePlayerConfig.useSoftware = autoPlay;
    }

    public void addForeGroundLayer(OnAddForeGroundLayerListener listener) {
        // Queued only while running; otherwise the listener is told at once.
        if (isRunning()) {
            postTask(new AddForeGroundTask(this, listener));
        } else {
            if (listener != null) {
                listener.onError("addForeGroundLayer error. not running...");
            }
        }
    }

    protected final void drainQueues()
    {
        // Tasks run in order under the lock, so callers posting from other threads block until the
        // drain ends. Each exception is caught per task, so one failing task does not stop the
        // rest.
        synchronized (pendingTasks)
        {
            while (!pendingTasks.isEmpty()) {
                try {
                    Runnable r = pendingTasks.removeFirst();
                    r.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Every overlay gets one tick per drain, whether or not the frame is later dropped.
        for (ZSLayer inner : overLayManager.getLayers()) {           // 来一次执行一次
            try {
                inner.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Position requests are applied after the tasks, so a layer added by a task this round can
        // already be moved.
        synchronized (pendingTasks)
        {
            for (LayerPosition inner : pendingLayerPositions)
            {
                if (inner != null)
                    overLayManager.setPosition(inner);
            }
            pendingLayerPositions.clear();
        }
    }

    public void cancel()
    {
        // running drops at once, so no further frame passes its running check. Pending messages
        // 102 and 103 are discarded, and message 101 is queued for the handler.
        running.set(false);
        if (handler != null)
        {
            handler.removeMessages(102);
            handler.removeMessages(103);
            handler.sendMessage(handler.obtainMessage(101));
        }
    }


    public void changeCamera() {
        // Refused with no camera layer, or while a switch or a size rebuild is in progress.
        if (cameraLayer == null || cameraSwitching) {
            LSOLog.i("changeCamera error. ");
            return;
        }
        cameraSwitching = true;

        // Background playback is paused around the switch, which runs on the calling thread. The
        // listener then gets the new preview size.
        backGroundManager.setPaused(true);
        overLayManager.refresh();

        camera.switchCamera();
        frontCamera = camera.isFrontCamera();
        overLayManager.refresh();
        backGroundManager.setPaused(false);

        cameraSwitching = false;
        if (cameraSizeChangedListener != null)
            this.cameraSizeChangedListener.onCameraSize(camera.previewWidth, camera.previewHeight);
    }

    public void changeFlash()
    {
        if (camera != null) {
            camera.changeFlash();
        }
    }


    public void doFocus(int x, int y) {
        if (camera != null) {
            camera.focus(x, y);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public LSOAIMattingType getAIMattingType() {
        if (camera != null) {
            return camera.getAIMattingType();
        }
        return LSOAIMattingType.NONE;
    }

    public LSOCamLayer getBackGroundLayer() {
        return backGroundLayer;
    }

    public Camera getCamera() {
        if (camera != null) {
            return camera.getCamera();
        }
        return null;
    }

    public ZSLayer getCameraLayer()
    {
        return cameraLayer;
    }

    public LSOCameraSizeType getCameraSize() {
        return CameraManager.cameraSize;
    }

    public LSOGreenMattingType getGreenMattingType() {
        if (cameraLayer != null) {
            return cameraLayer.getGreenMattingType();
        }
        return LSOGreenMattingType.NONE;
    }

    public MediaPlayer getMediaPlayer()
    {
        VideoBackGroundLayer videoBackGroundLayer = null;

        // A layer that is about to be shown wins over the current one. The result is null when
        // neither is a video layer.
        if (switchingLayer != null && switchingLayer instanceof VideoBackGroundLayer) {
            videoBackGroundLayer = (VideoBackGroundLayer) switchingLayer;
            LSOLog.i(getClass().getName() + " call getMediaPlayer return switching media player(About to display)...");
        }
        else if (backGroundLayer != null && backGroundLayer instanceof VideoBackGroundLayer) {
            videoBackGroundLayer = (VideoBackGroundLayer) backGroundLayer;
           }
        return videoBackGroundLayer != null ? videoBackGroundLayer.getMediaPlayer() : null;
    }

    public List<ZSLayer> getOverLayerList() {
        if (overLayManager != null) {
            return overLayManager.getOverLayers();
        }
        return null;
    }

    public long getRenderOneFrameTimeMs() {
        return renderTimeMs;
    }

    public ZSLayer getTouchPointLayer(float viewX, float viewY) {
        // Overlays are hit-tested first. The camera layer matches next only if the point lies
        // inside its view rectangle, edges included, and it is showing and accepts touch.
        ZSLayer layer = overLayManager.getTouchLayer(viewX, viewY);
        if (layer != null) {
            return layer;
        }

        if (cameraLayer != null) {
            LSORect rec = cameraLayer.getCurrentRectInView();
            if (viewX >= rec.x && viewX <= rec.x + rec.width && viewY >= rec.y && viewY <= rec.y + rec.height) {
                if (cameraLayer.isShowing() && cameraLayer.getTouchEnable()) {
                    return cameraLayer;
                }
            }
        }
        if (allLayerTouchEnable) {
            ZSLayer object = overLayManager.getTouchLayer(viewX, viewY);
            if (object != null) {
                return object;
            }
        }
        return null;
    }

    public int getZoom() {
        if (camera != null) {
            return camera.getZoom();
        }
        return 1;
    }

    public boolean isBackGroundAdding() {
        return backGroundAdding.get();
    }

    public boolean isBackGroundAnimation() {
        return backGroundAnimation != null;
    }

    public boolean isBackGroundAnimationWorking() {
        return backGroundAnimation != null && backGroundAnimation.isWorking();
    }

    public boolean isGreenMatting() {
        return cameraLayer != null && cameraLayer.isGreenMatting();
    }

    public boolean isRunning() {
        // A handler exists only after run() has started its Looper setup, so this is false both
        // before start() and after cancel().
        return handler != null && running.get();
    }

    //app pause and resume call
    public void onActivityPaused(boolean paused) {
        // Background playback and overlays reflect the new state at once. The caller then waits up
        // to 2 s for the previous pause or resume thread before starting the next.
        activityPaused.set(paused);
        backGroundManager.setPaused(paused);
        overLayManager.refresh();
        if(pauseThread!=null){
            try {
                pauseThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pauseThread=null;
        }
        pauseThread=paused?new Thread(new PausedTask(this)):new Thread(new ResumedRunnable(this));
        pauseThread.start();
    }

    @Override
    public void release() {
        // Only requests shutdown. GL resources are freed later, on the render thread, in run()'s
        // finally block.
        cancel();
    }

    public void releaseLayer(ZSLayer pictureLayer, OnReleaseCompletedListener listener) {
            // The release runs on the render thread when queued. Without a layer or while stopped,
            // the reason is logged and reported synchronously.
            if (pictureLayer != null && running.get()) {
            postTask(new ReleaseTask(this,pictureLayer,listener));
        } else if (listener != null) {
            String info = null;
            if (pictureLayer == null)
                info = "releaseLayer error. layer is null";
            else {

                info = "releaseLayer error. layer is " + pictureLayer + " isReleased:" + pictureLayer.isReleased();
            }

            LSOLog.e(info);
            listener.onError(info);
        }
    }

    /**
     * 移除背景图片。
     */
    public void removeBackGroundLayer()
    {
        // Ignored when not running; the request is not kept for later.
        if (running.get()) {
            postTask(new RemoveBackGroundTask(this));
        }
    }
    /**
     * Body of the render thread, which creates the EGL context and a window surface when
     * setDisplaySurface was called earlier. An offscreen surface, camera and layers follow, then
     * start() is signalled and the frame timer scheduled; the Looper then runs until it quits. The
     * finally block always releases everything and marks the instance released.
     */
    @Override
    public void run() {
        try {
            // Tells start() on any instance that a render thread now holds GL resources.
            released.set(false);
            eglCore = new EglCore(1);
            if (displayTexture != null) {
                windowSurface = new EglWindowSurface(eglCore, new Surface(displayTexture));
                initialized = windowSurface.create();
            }
            // A window surface that fails to create ends setup: start() is woken and returns
            // false, and the finally block still cleans up.
            if (displayTexture != null && initialized == false) {
                if (eglCore != null) {
                    eglCore.release();
                    eglCore = null;
                }
                signalStarted();
            } else {

                // The offscreen surface is always created at composition size; it is made current
                // only when there is no window.
                offscreenSurface = new EglOffscreenSurface(eglCore, compWidth, compHeight);
                offscreenSurface.create();

                if (windowSurface != null)
                    windowSurface.makeCurrent();
                else
                    offscreenSurface.makeCurrent();

                LSONativeShaderLib.gxo2(compWidth, compHeight);
                LSONativeShaderLib.gxo1();

                GlState.reset();

                // The Looper is prepared on this thread so the handler dispatches here.
                Looper.prepare();
                handler = new LiveHandler(this, this);

                 LSOLog.i(getClass().getName() + " gles context setup. then start init Layer... comp size : " + compWidth + " x " + compHeight);

                // With the system camera disabled, no camera or camera layer exists, so camera
                // controls become no-ops.
                if (!disableSystemCamera) {
                    camera = new CameraManager( appContext, handler, compWidth, compHeight, frontCamera, cameraFps );
                    camera.start();
                    camera.setOnCameraChangedListener(this.cameraChangedListener);

                    cameraLayer = new CameraLayer(appContext, camera, compWidth, compHeight, displayWidth, displayHeight);
                    cameraLayer.setInputSize(camera.previewWidth, camera.previewHeight);

                    cameraLayer.isCamera = true;
                    cameraLayer.setName("Camera");
                    cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);       // 设置裁剪全屏

                    cameraLayer.addInputOnGPU(camera);
                    cameraLayer.setOnLayerTextureOutListener(layerTextureOutListener);
                    overLayManager.addLayer(cameraLayer);
                }

                PassThroughInput passThroughInput = new PassThroughInput();

                drawLayer = new ZSLayer(appContext, compWidth, compHeight, displayWidth, displayHeight);   //边框显示图层
                drawLayer.addInputOnGPU(passThroughInput);

                // Both flags are set before the notify, so the waiting start() sees success.
                initialized = true;
                running.set(true);
                LSONativeShaderLib.initLayer();
                signalStarted();

                backGroundManager.setTimeout(initTimeout);

                // Ticks begin immediately on the timer's own thread, every frameTimeMs
                // milliseconds.
                frameTimer = new Timer();
                frameTimer.schedule(new FrameTickTask(this), 0, frameTimeMs);
                lastFrameTime = System.currentTimeMillis();
                // A throwable escaping the loop is logged and the loop re-entered; only a normal
                // return, after the Looper quits, breaks out.
                for (; ; ) {
                    try {
                        Looper.loop();  // enter event loop
                        break;
                    } catch (Throwable t) {
                        LSOLog.e("loop get catch throwable.. loop  again." + t.toString());
                       }
                }
            }
        } catch (Exception e) {
            // Wakes start() so it does not wait the full 3 s, then sends error 1200.
            signalStarted();
            sendError(1200);
            LSOLog.e(getClass().getName() + " runnable is error!!!", e);
        }
        finally
        {
            // The timer is stopped first so no ticks arrive during teardown. Layer, GPU and
            // readback objects are freed while the EGL context still exists; surfaces and the core
            // are released last.
            running.set(false);
            cancelFrameTimer();

            LSONativeShaderLib.releaseLayer();

            GpuContextManager.getInstance().release();
            backGroundManager.release();
            overLayManager.release();

            if (layerTextureOutListener != null) {
                // Lets the listener free its GPU objects on this thread before the context goes
                // away.
                layerTextureOutListener.onReleaseOnGPU();
                layerTextureOutListener = null;
            }

            releaseResources();

            running.set(false);

            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }

            if (offscreenSurface != null) {
                offscreenSurface.release();
                offscreenSurface = null;
            }

            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

            displayTexture = null;
            cameraLayer = null;
            // Marks the instance free for the next start(). The extra notify covers a start()
            // still waiting.
            released.set(true);
            thread=null;
            signalStarted();
        }

        // The cache folder is emptied again once the thread has torn down.
        clearCacheDir();
        LSOLog.i(getClass().getName() + " released... ");
        released.set(true);
    }

    public void setAIMattingType(LSOAIMattingType lsTakeType) {
        if (camera != null) {
            camera.setAIMattingType(lsTakeType);
        } else {
            LSOLog.e("setAIMattingType error. camera  is null");
        }
    }

    public void setAllLayerTouchEnable(boolean enable) {
        this.allLayerTouchEnable = enable;
    }

    public boolean setBackGroundAnimationWhenOut(List<String> paths, long durationTimeUs)
    {
        // Durations under 20,000 µs (20 ms) are refused. A valid request is queued even when not
        // running and waits for the next drain.
        if(durationTimeUs<20*1000){
            LSOLog.e("setBackGroundAnimationWhenOut error. is durationUs must bigger than 20ms...");
            return false;
        }
        postTask(new SetAnimationTask(this,paths,durationTimeUs));
        return true;
    }

    public void setBackGroundBitmap(Bitmap bmp, OnAddLayerResultListener layerResultListener)
    {
        // Only one background add may be in flight; a rejected call gets onError only if it has a
        // listener.
        if (isBackGroundAdding())
        {
            if (layerResultListener != null)
            {
                 LSOLog.e("setBackGroundBitmapPath error.is adding");
                layerResultListener.onError("setBackGroundBitmapPath error.is adding");
            }
            return;
        }

        // The bitmap must exist, not be recycled and have a positive height. The add flag is
        // raised before queuing, so a second call is refused until the task ends it or 6.5 s pass.
        if (bmp != null && !bmp.isRecycled() && bmp.getWidth() >= 0 && bmp.getHeight() > 0)    //参数合法
        {
            beginBackGroundAdd();
            postTask(new SetBitmapTask(this,bmp,layerResultListener));
        }
        else
        {
            if (layerResultListener != null)
            {
                LSOLog.e("setBackGroundBitmap error.is adding");
                layerResultListener.onError("setBackGroundBitmap error.is bitmap is null or isRecycled...");
            }
        }
    }

    // 设置后台图片。
    public void setBackGroundBitmapPath(String bitmapPath, OnAddLayerResultListener layerResultListener)
    {
        // Same single-add guard. The path is checked by BitmapFileSource before anything is
        // queued.
        if (isBackGroundAdding())
        {
            if (layerResultListener != null)
            {
                LSOLog.e("setBackGroundBitmapPath error.is adding");
                layerResultListener.onError("setBackGroundBitmapPath error.is adding");
            }
            return;
        }

        BitmapFileSource imageSource = new BitmapFileSource(bitmapPath);
        if (imageSource.isValid() != true)     //参数不合法
        {
            if (layerResultListener != null)
                layerResultListener.onError("setBackGroundBitmapPath error. not support this path " + bitmapPath);
        }
        else {
            beginBackGroundAdd();
            postTask(new SetBitmapPathTask(this,imageSource,layerResultListener));

        }
    }

    /**
     * 设置一个动态图片做为背景图
     */
    public void setBackGroundGifPath(String gifPath, OnAddLayerResultListener layerResultListener) {
        // Same single-add guard. A zero decoder id means the file could not be opened.
        if (isBackGroundAdding()) {
            if (layerResultListener != null) {
                LSOLog.e("setBackGroundGifPath error.is adding");
                layerResultListener.onError("setBackGroundGifPath error.is adding");
            }
            return;
        }

        long gifDecodeId = LSONativeGifDecoder.openFile(gifPath);
        if (gifDecodeId == 0) {
            if (layerResultListener != null)
                layerResultListener.onError("addGifLayer error. maybe not support this file:" + gifPath);
            return;
 		}

        GifFileSource gifSource = new GifFileSource(gifPath);
        if (gifSource.prepare(appContext,gifDecodeId)) {
            // 增加此层
            beginBackGroundAdd();
            // The task is handed to the GIF source to run instead of being queued with postTask.
            gifSource.startSwitch(new SetGifPathTask(this,gifSource,layerResultListener));
         }
        else if (layerResultListener != null) {
            layerResultListener.onError("gif file is error. file path " + gifPath);
        }
    }

    /**
     * 设置后台视频。视频会自动修改合适画面的大小.以及loop
     * @param videoPath  视频路径
     */
    public void setBackGroundVideoPath(String videoPath , final float voice, final boolean loop, final OnAddLayerResultListener layerResultListener)
    {
        // Same single-add guard. The source must be valid and contain a video track before the add
        // flag is raised.
        if (isBackGroundAdding())     //设置完了
        {
            if (layerResultListener != null) {
                LSOLog.e("setBackGroundVideoPath error.is adding");
                layerResultListener.onError("setBackGroundVideoPath error.is adding");
            }
            return;
        }

        VideoSource videoSource = new VideoSource(videoPath);
        if (videoSource.isValid() != true || videoSource.hasVideo() != true)     //参数不合法
        {
            if (layerResultListener != null)
                layerResultListener.onError("not support this video:" + videoPath);
         }
        else {
            beginBackGroundAdd();       //开始设置了。
            postTask(new SetVideoPathTask(this,layerResultListener,videoSource,voice,loop,videoPath));
       }
    }

    /**
     * 设置摄像头尺寸(分辨率大小).
     */
    public void setCameraSize(LSOCameraSizeType cameraSize) {
        // Ignored while a previous size change is pending, or when the size is already current.
        // The size lives in a static CameraManager field; the camera rebuild is queued only while
        // running with a camera open.
        if (cameraSizePending.get()) {
         }
        else {
            if (cameraSize == CameraManager.cameraSize)
        {
          }
            else {
                CameraManager.cameraSize = cameraSize;
                if (this.running.get() && camera != null)     //正在运行
                {
                    // Marks a switch in progress so changeCamera refuses until prepareLayers has
                    // rebuilt the camera.
                    cameraSwitching = true;     //下一次 onDrawFrame就会调用。
                    cameraSizePending.set(true);
                }
            }
         }
    }

    /**
     * 设置输出的数据对齐方式
     */
    public void setDataOutAlignType(LSODataAlignType dataAlignType)
    {
        this.dataAlignType = dataAlignType;
    }

    /**
     * 禁止系统摄像头使用
     */
    public void setDisableSystemCamera()
    {
        // Takes effect only before start(), since run() decides there whether to open the camera.
        this.disableSystemCamera = true;
    }
    /**
     * 设置输出。
     *
     */
    public void setDisplaySurface(SurfaceTexture surface, int displayWidth, int displayHeight)
    {
        // Meant for use before start(): run() builds the window surface from this texture.
        // Clearing surfaceDirty drops any pending setSurface request; setSurface is the method
        // that switches surfaces while running.
        this.displayTexture = surface;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        surfaceDirty.set(false);

    }

    public void setFilter(LanSongFilter filter) {
        // Applies to the camera layer only and is ignored when there is none.
        if (cameraLayer != null) {
            cameraLayer.setFilter(filter);
        }
    }

    /**
     * 推流的时候强制分辨率大小。
     */
    public void setForceDataOutSize(int width, int height)
    {
        // Both sides must exceed 192 to force a size; otherwise forcing is turned off. The value
        // is read only when output resources are rebuilt, that is after a listener change.
        if (width > 192 && height > 192) {
            width = AssetResolver.alignSize(width);
            height = AssetResolver.alignSize(height);
        } else {
            width = height = 0;
        }
        forcedWidth = width;
        forcedHeight = height;
    }

    public void setForeGroundLayerList(List<ZSLayer> foreGroundLayers)
    {
            // The list is copied, so later changes to the caller's list have no effect. A null or
            // empty list is ignored, and prepareLayers applies the copy.
            synchronized (this.foreGroundLayers)
        {
            if (foreGroundLayers != null && foreGroundLayers.size() > 0)
            {
                this.foreGroundLayers.clear();
                this.foreGroundLayers.addAll(foreGroundLayers);
            }
        }
    }


    /**
     * 设置采集帧率。
     */
    public void setFrameRate(int fps) {
        // The fps is also used as the camera rate when the camera opens. The timer period is
        // 1000/fps in integer math: 30 gives 33 ms, 25 gives 40 and 60 gives 16. A non-positive
        // value keeps the old period.
        this.cameraFps = fps;
        if (fps > 0) {
            frameTimeMs = 1000 / fps;
            LSOLog.i("set frame Rate is :" + fps + " frame interval " + frameTimeMs);
        }
    }

    public void setFrontCamera(boolean frontCamer) {
        // Read when run() opens the camera; changeCamera later overwrites it with the actual
        // facing.
        this.frontCamera = frontCamer;
    }

    public void setGreenMattingProtectRect(float x, float y, float width, float height) {
        if (this.cameraLayer != null) {
            cameraLayer.setGreenMattingProtectRect(x, y, width, height);
        }
    }

    public void setGreenMattingType(LSOGreenMattingType layerGreenMatting) {
        if (cameraLayer != null) {
            cameraLayer.setGreenMattingType(layerGreenMatting);
        } else {
            LSOLog.e("setGreenMatting error. camera  layer is null");
        }
    }

    public void setLayerPosition(ZSLayer layer, int pos)
    {
        // Applied at the end of the next drainQueues. The handler is not woken, so the change
        // waits for the next tick.
        synchronized (pendingTasks)
        {
            pendingLayerPositions.add(new LayerPosition(layer, pos));
        }
    }
    public void setOnAfterOneFrameListener(OnAfterOneFrameListener afterOneFrameListener)
    {
        this.afterOneFrameListener = afterOneFrameListener;
     }
    public void setOnBeforeOneFrameListener(OnBeforeOneFrameListener beforeOneFrameListener)
    {
        this.beforeOneFrameListener = beforeOneFrameListener;
    }


    public void setOnCameraChangedListener(OnCameraChangedListener cameraChangedListener) {
        // Kept so a camera rebuilt after a size change gets the same listener.
        this.cameraChangedListener = cameraChangedListener;
        if (camera != null) {
            camera.setOnCameraChangedListener(cameraChangedListener);
        }
    }

    public void setOnCameraLayerTextureOutListener(OnLayerTextureOutListener layerTextureOutListener) {
        // Kept for camera layers created later. run()'s finally calls its onReleaseOnGPU and then
        // drops it.
        this.layerTextureOutListener = layerTextureOutListener;
        if (cameraLayer != null) {
            cameraLayer.setOnLayerTextureOutListener(layerTextureOutListener);
        }
    }

    public void setOnCameraSizeChangedListener(OnCameraSizeChangedListener cameraSizeChangedListener) {
        this.cameraSizeChangedListener = cameraSizeChangedListener;
    }

    /**
     * 设置输出数据的格式、大小和监听。
     *
     * @param formatType       数据格式
     * @param type             输出分辨率
     * @param dataCallback     数据回调
     */
    public void setOnPlayerDataOutListener(LSODataFormatType formatType, LSODataSizeType type, OnPlayerDataOutListener dataCallback) {
        // Format and size take effect immediately, but the listener is swapped only at the next
        // drawn frame. A null callback stops data output after that swap.
        this.dataFormat = formatType;
        this.dataSizeType = type;
        this.pendingDataListener = dataCallback;
        dataOutPending.set(true);
    }

    /**
     * 输出数据的角度，只支持90/180/270。
     */
    public void setPlayOutDataAngle(int rotation) {
        // Any other value is rejected, including 0, so once set the angle cannot be cleared this
        // way.
        if (rotation != 90 && rotation != 180 && rotation != 270) {
            LSOLog.e("out nv21 data only support 90/180/270");
            return;
        }
        this.outRotation = rotation;
    }

    // 切换新的surface
    public void setSurface(int compWidth, int compHeight, SurfaceTexture newSurface, int displayWidth, int displayH) {
        // Rejected while a previous switch is pending, when not running, or with a null surface or
        // any non-positive size. A request identical to the current state is also ignored.
        if (surfaceDirty.get() || !running.get() || newSurface == null || compWidth <= 0 || compHeight <= 0 || displayWidth <= 0 || displayH <= 0) {
            if (newSurface == null)
                LSOLog.e("set surface error.  surfaceTexture is null");
            else {
                LSOLog.i(" switchCompSurface method not work  is Running is:" + running.get());
            }
            return;
         }
        //保证不能两次设置一样的。
        if ((compWidth == this.compWidth) && (compHeight == this.compHeight) && (displayWidth == this.displayWidth) && (displayH == this.displayHeight) && (newSurface == this.displayTexture)) {
            LSOLog.i("all value is same  switchCompSurface method not work ");
            return;
          }

        // Only stores the request. The render thread applies it in applySurface during its next
        // prepareLayers.
        pendingSurfaceTexture = newSurface;
        this.pendingCompWidth = compWidth;
        this.pendingCompHeight = compHeight;
        this.surfaceWidth = displayWidth;
        this.surfaceHeight = displayH;

        this.surfaceDirty.set(true);
        LSOLog.i("switchCompSurface work . newSurface != this.surface is: " + (pendingSurfaceTexture != this.displayTexture));
    }

    /**
     * 设置Camera的缩放。
     */
    public void setZoom(int zoom) {
        if (camera != null) {
            camera.setZoom(zoom);
        }
     }


    public boolean start() {
        // Waits for any instance's render thread to finish teardown: first 30 ms, then up to 100
        // more checks 1 ms apart.
        if (running.get()) {
            return true;
        }
        if (released.get() == false) {
            LSOLog.e(getClass().getName() + " start. but  is not released.");
            AssetResolver.sleep(30);
        }
        int failCount = 0;
        while (released.get() == false && failCount < 100) {
            AssetResolver.sleep(1);
            failCount++;
        }

        // A thread reference that is still set means the previous run() has not ended. It is
        // joined for up to 2 s after released is forced true.
        if(thread!=null){
            try {
                released.set(true);
                thread.join(2000);
                thread=null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        thread= new Thread(this);
        initialized = false;
        // The thread is started while the lock is held and wait() releases it, so run()'s notify
        // cannot fire before this wait begins. After 3 s without a notify, the current value of
        // initialized is returned.
        synchronized (startLock) {
            thread.start();
            try {
                startLock.wait(3000);
            } catch (InterruptedException e) {
                LSOLog.e("Camera Runnable wait out.", e);
            }
        }
        return initialized;
    }



}
