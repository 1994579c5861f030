/*
 * Runs one dedicated GL render thread. On that thread it composites a background layer and overlay
 * layers in an offscreen EGL context, draws them to display surfaces, and either reads the result
 * out as pixel bytes or hands it out as a texture. Public add/set methods may be called from any
 * thread. They validate input, then enqueue task objects on pendingTasks, which runTasks drains on
 * the render thread before drawing. start() spawns the thread and waits briefly for setup. run()
 * builds the EGL context, a Looper and a RenderHandler, loops until the Looper quits, then tears
 * down native and GL resources in its finally block. Background switches are serialized by the
 * backGroundAdding flag and its timeouts.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Looper;
import android.view.Surface;

import com.ObdeTix.box.decoder.LSONativeGifDecoder;
import com.ObdeTix.box.decoder.LSONativeShaderLib;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Runnable so start() can run it on its own thread. Draw calls and queued tasks run on
 * that thread, while most public methods only validate input and enqueue work.
 */
public class LSOLayerRenderRunnable implements Runnable {
    /**
     * Static, so every instance shares it. start() refuses to launch while it is non-null and
     * run() clears it in its finally block, so only one render thread started by this class runs
     * at a time.
     */
    private static Thread renderThread=null; //静态的，用于限制同时只有一个线程在运行、
    /**
     * Monitor that start() waits on for setup. notifyStarted() signals it after successful setup,
     * after a setup failure and at teardown.
     */
    private final Object startLock = new Object();
    OnAfterOneFrameListener afterOneFrameListener;
    OnBeforeOneFrameListener beforeOneFrameListener;
    OnPreviewProgressListener previewProgressListener;
    EglCore glContext = null;
    private EglOffscreenSurface compositor = null;
    private OnObdeTixErrorListener errorListener;
    /**
     * Set true on the render thread once setup succeeds and false in run()'s finally block. Many
     * public methods check it before queuing work.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Becomes true only after EGL setup, Looper.prepare and handler creation have all succeeded;
     * start() returns this value.
     */
    private boolean glReady = false;
    private long lastTimestamp = 0;
    private LSOCamLayer backGroundLayer = null; //当前的背景层。
    /**
     * True while a background switch is in flight. It is set by beginBackGroundAdding and cleared
     * by endBackGroundAdding, setBackGroundLayer or the 3500 ms timeout in processBackGround.
     * While true, every setBackGround* call is rejected.
     */
    private AtomicBoolean backGroundAdding = new AtomicBoolean(false);
    /**
     * Wall-clock milliseconds when the current background switch began; 0 when no switch is
     * running.
     */
    private long backGroundAddStartTime = 0;
    /**
     * Work posted from any thread. Guarded by its own monitor and drained in FIFO order by
     * runTasks on the render thread.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();
    /**
     * getMediaPlayer checks this before backGroundLayer; setBackGroundLayer resets it to null.
     */
    private LSOCamLayer switchingLayer = null; //正在切换的背景。
    /**
     * Start timestamp handed to both layer stacks in run() and to a pending video background;
     * begins at Long.MAX_VALUE.
     */
    long minTimestamp = Long.MAX_VALUE;
    long renderOneFrameTimeMs = 0;  //render +draw one frame cost time
    private long convertOneFrameTimeMs = 0;//draw out Pixels cost time
    /**
     * Microseconds per frame, as computed by setFrameRate; the default 30000 µs is about 33 frames
     * per second.
     */
    private long frameIntervalUs = 30000;
    long lastDrawTimeMs = 0;
    /**
     * Display targets; drawOneFrame redraws every one of them through renderWindow at most once
     * per 40 ms.
     */
    List<WindowSurface> windowSurfaces = new ArrayList<>();
    /**
     * Layers drawn into the output FBO by readOutPixels and renderTextureOut. isLayerInOutput also
     * counts them as shown, and getTouchPointLayer searches them first.
     */
    List<LSOCamLayer> overlayLayers = new ArrayList<>();
    long lastWindowRenderTime = 0;
    private int frameCounter = 0;
    /**
     * -1 until the first getElapsedTimeUs call, which records that moment as time zero.
     */
    private long firstFrameTimeUs = -1;

    private int outputWidth;
    private int outputHeight;
    /**
     * Output FBO, created lazily on the first pixel or texture output at the size from
     * computeOutputSize.
     */
    private FboFrameReader fboHolder = null;
    private byte[] outputBuffer = null;
    /**
     * Native handle returned by gaoReadPixel. It is passed back in on each call and released in
     * run()'s finally block.
     */
    private long pixelReadHandle = 0;
    /**
     * 0 until setPlayOutDataAngle stores 90, 180 or 270. At 90 and 270 the dispatched width and
     * height are swapped.
     */
    private int playOutAngle = 0;    //角度 90,180,270
    private OnPlayerDataOutListener playerDataOutListener = null;
    private LSODataFormatType dataFormat = LSODataFormatType.NV21;
    private LSODataSizeType dataSize = LSODataSizeType.TYPE_720P;
    ///Texture out
    OnRenderTextureOutListener renderTextureOutListener = null;
    private int lastOutputWidth;
    private int lastOutputHeight;
    /**
     * Emptied under its own lock at the start of each runTasks call.
     */
    private LinkedList<ExpiredLayer> expiredLayers = new LinkedList<>();
    OnAddLayerResultListener addLayerResultListener;
    long backGroundStartTime;
    RenderHandler renderHandler;
    /**
     * Set when run() exits, whether normally or on failure; once true, cancel() no longer sends a
     * stop message.
     */
    boolean finished = false; //true if run finish(release)
    /**
     * Video background being prepared. processBackGround starts it, promotes it once its surface
     * is ready and camera permission is granted, or drops it after 3000 ms or on error.
     */
    VideoBackGroundLayer pendingBackGround = null; //正在加入中的视频背景。
    private int sequence = 0;
    /**
     * Counter behind nextBackGroundLayerName; the first call yields "BackGroundLayer#1", the
     * second "BackGroundLayer#2".
     */
    int backGroundLayerCount = 0;
    Context context;
    /**
     * Background stack. setBackGroundLayer leaves it holding only the new layer, and renderWindow
     * draws only its first entry.
     */
    BackGroundLayerStack backGroundLayerManager;

    /**
     * Overlay stack; every draw path in this class draws a layer only while it is still in this
     * stack.
     */
    BackGroundLayerStack layerManager;
    int compositionWidth;
    int compositionHeight;


    /**
     * Only stores the size and builds the two stacks; no GL work happens until run() executes on
     * the render thread. clearCompCache runs here on the calling thread and removes any leftover
     * files in the cache folder.
     */
    public LSOLayerRenderRunnable(Context ctx, int w, int h) {
        this.context = ctx;
        this.compositionWidth = w;
        this.compositionHeight = h;
        backGroundLayerManager = new BackGroundLayerStack();
        layerManager=new BackGroundLayerStack();
        clearCompCache();
    }

    /**
     * Quits the Looper of the calling thread. On the render thread this makes Looper.loop() in
     * run() return, so the finally block tears everything down.
     */
    static void quitLooper() {
        Looper.myLooper().quit();
    }

    /**
     * Releases every layer already in the background stack before adding bg, so the stack holds a
     * single background. Clearing the adding flag at the end lets the next setBackGround* call
     * through.
     */
    private void setBackGroundLayer(LSOCamLayer bg) {
        //先释放之前的
        for (LSOCamLayer l : backGroundLayerManager.getLayers()) {
            l.release(); //立即处理之前的。
        }
        backGroundLayerManager.getLayers().clear();
        backGroundLayerManager.addLayer(bg);
        switchingLayer = null;
        backGroundLayer = bg;
        endBackGroundAdding();
    }

    /**
     * The listener runs synchronously on the render thread, and the same outputBuffer array is
     * handed over on every frame. The elapsed time is logged only in debug mode.
     */
    private void dispatchPlayerData(LSODataFormatType fmt, byte[] ptr, int texWidth, int texHeight) {
        if (playerDataOutListener != null) {

            long ts = System.currentTimeMillis();
            playerDataOutListener.onFrameOut(fmt, ptr, texWidth, texHeight, 0);

            if (LSOLog.isDebugOut()) {
                long cost = TimeUtils.currentTimeMs() - ts;
                LSOLog.d(getClass().getName() + "  onPlayerDataOutListener time is " + cost + " ms");
            }
        }
    }


    /**
     * Makes the window's surface current and passes its size to gxo2. It then draws the background
     * and this window's overlays inside one buildLayer/destroyLayer pass, stamps the presentation
     * time and swaps.
     */
    private void renderWindow(WindowSurface ersf) {
        boolean found = false;
        if (ersf == null) return;
        ersf.makeCurrent();  //设置surface为当前。

        LSONativeShaderLib.gxo2(ersf.getWidth(), ersf.getHeight());
        // If the native pass cannot be built, this reports error 1204, asks the thread to stop and
        // clears running, so later public calls are rejected.
        if (!LSONativeShaderLib.buildLayer(0, 0, 0, 0)) {
            if (errorListener != null)
                errorListener.onObdeTixError(1204);
            cancel();
            running.set(false);
            return;
        }

        //判断预览模式。
        boolean tsf = ersf.getDisplayOption().showTransform;
        ///先画背景层。
        if (backGroundLayerManager.getLayers().size() > 0 && ersf.getDisplayOption().showBackGround) {
            LSOCamLayer bgl = backGroundLayerManager.getLayers().get(0);
            if (bgl != null && bgl.isDrawable()) {
                if (tsf) bgl.drawWithTransform();
                else bgl.drawWithoutTransform();
            }
        }

        // 再画覆盖层。
        List<LSOCamLayer> flayers = ersf.getLayers();
        if (flayers != null && flayers.size() > 0) {
            for (LSOCamLayer l : flayers) {
                // A layer in the window's own list is drawn only while it is still in layerManager
                // and drawable, so a layer removed from the stack disappears even if the list
                // still holds it.
                if (layerManager.getLayers().contains(l) && l.isDrawable()) {
                    if (tsf) l.drawWithTransform();
                    else l.drawWithoutTransform();
                    found = true;
                }
            }
        }

        if (!found) {
            LSOLog.d("this window no overlay layer available...nothing to do.");
        }
        // Closes the pass opened by buildLayer above, before the buffer swap.
        LSONativeShaderLib.destroyLayer();
        // Uses the same elapsed-microsecond clock as the layer timestamps set in drawOneFrame.
        ersf.setPresentationTime(getElapsedTimeUs());

        ersf.swapBuffers();
    }


    /**
     * Only enqueues, and wakes nothing; the task runs the next time runTasks is reached on the
     * render thread.
     */
    private void postTask(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }

    /**
     * Releases the output FBO and nulls it, so a later output call would rebuild it at the current
     * output size.
     */
    private void releaseFbo() {
        if (fboHolder != null) {
            fboHolder.release();
            fboHolder = null;
        }
    }


    /**
     * 判断该图层是否在输出中，输出包括本地输出、预览界面。
     * 也相当于判断是否需要显示.
     */
    final boolean isLayerInOutput(LSOCamLayer layer) {
        // A layer counts as shown if any window lists it or if it is in overlayLayers;
        // drawOneFrame uses this to skip FBO work for layers nobody shows.
        for (WindowSurface w : windowSurfaces) {
            if (w.getLayers().contains(layer)) {
                return true;
            }
        }
        return overlayLayers.contains(layer);
    }

    private void beginBackGroundAdding() {
        // Records the start time, which processBackGround uses to force the flag clear after 3500
        // ms.
        backGroundAddStartTime = System.currentTimeMillis();
        backGroundAdding.set(true);
    }

    String nextBackGroundLayerName() {
        backGroundLayerCount++;
        return "BackGroundLayer#" + backGroundLayerCount;
    }

    private void endBackGroundAdding() {
        backGroundAdding.set(false);
        backGroundAddStartTime = 0;
    }

    final void forceTextureUpdate() {
        // Updates the textures of both stacks, and if no frame has been drawn for over 100 ms asks
        // for a render. Example: last draw at 1000 ms and now 1150 ms gives 150 > 100, so
        // requestRender is called.
        backGroundLayerManager.updateTextures();
        layerManager.updateTextures();
        //update texture to drawWithFbo as soon as possible
        if ((TimeUtils.currentTimeMs() - lastDrawTimeMs > 100) ) {
            if (renderHandler != null) {
                LSOLog.d(" update texture force to drawWithFbo one frame time :" + (TimeUtils.currentTimeMs() - lastDrawTimeMs));
                renderHandler.requestRender();
            }
        }
    }

    final void runTasks() {
        // Walks the expired entries and then clears the list while holding its lock.
        synchronized (expiredLayers) {
            for (int i = 0; i < expiredLayers.size(); i++) {
                if (i == expiredLayers.size() - 1) {
                    //the last one
                    try {
                        expiredLayers.get(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    expiredLayers.get(i);
                }
            }
            expiredLayers.clear();
        }

        // Each task runs in its own try, so one throwing task does not stop the rest. The lock is
        // held for the whole drain: postTask from other threads blocks until it ends, while a task
        // posting on this thread re-enters the lock, and the while loop runs that new task in the
        // same drain.
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                try {
                    Runnable item = pendingTasks.removeFirst();
                    item.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs up to three times per drawn frame. It starts a pending video once, promotes it when
     * ready, drops it on timeout or error, clears a stuck adding flag, then drains tasks and
     * updates textures.
     */
    final void processBackGround() {
        if (pendingBackGround != null) {
            if (!pendingBackGround.isStarted()) {
                // The video layer is sized to the composition for both size pairs and cropped to
                // fill it.
                pendingBackGround.setLayerSize(compositionWidth, compositionHeight, compositionWidth, compositionHeight);
                pendingBackGround.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                pendingBackGround.setStartTimestamp(minTimestamp);
                pendingBackGround.start();
            }

            //要等权限通过之后才能添加背景。
            if (pendingBackGround.isSurfaceReady() && CameraPermission.granted.get()) { //拿到画布之后，可以加入了。
                if (pendingBackGround != null && !pendingBackGround.isReleased()) {
                    // setBackGroundLayer releases the old background, installs this one, then
                    // resets switchingLayer and the adding flag.
                    switchingLayer = pendingBackGround;
                    setBackGroundLayer(pendingBackGround);
                    pendingBackGround.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
                    if (addLayerResultListener != null) {
                        addLayerResultListener.onSuccess(pendingBackGround);
                    }
                    pendingBackGround = null;
                }
            }

            // The timeout is measured from backGroundStartTime. Example: a start at 10000 ms that
            // is still not promoted at 13001 ms gives 3001 > 3000, so the layer is dropped and the
            // listener gets onError.
            if (pendingBackGround != null && (TimeUtils.currentTimeMs() - backGroundStartTime > 3000 ||
                    pendingBackGround.isError())) {

                LSOLog.e("set back ground video path time out. release background layer maybe path is error.");
                // The layer is removed from the stack and released, and the adding flag is cleared
                // so a new background can be requested.
                backGroundLayerManager.getLayers().remove(pendingBackGround);
                pendingBackGround.release();
                endBackGroundAdding();
                pendingBackGround = null;

                if (addLayerResultListener != null) {
                    addLayerResultListener.onError("set back ground time out...");
                }
            }
        }

        // Clears the adding flag after 3500 ms even if no task cleared it. Example: begun at 5000
        // ms and checked at 8600 ms gives 3600 > 3500, so it is cleared.
        if (backGroundAdding.get() && backGroundAddStartTime > 0) {
            long cost = System.currentTimeMillis() - backGroundAddStartTime;
            if (cost > 3500) {
                //background add time out .auto set add ok
                endBackGroundAdding();
            }
        }
        runTasks();
        forceTextureUpdate();
    }

    final long getElapsedTimeUs() {
        // The first call records now as time zero and returns 0; later calls return the difference
        // in µs. The source clock is in ms times 1000, so results are multiples of 1000. Example:
        // first call at 2000 ms returns 0, a call at 2033 ms returns 33000.
        long startTime = firstFrameTimeUs;
        long nowTimeUs = TimeUtils.currentTimeMs() * 1000;
        if (startTime == -1) {
            firstFrameTimeUs = nowTimeUs;
            return 0;
        } else return nowTimeUs - startTime;
    }

    private void computeOutputSize() {
        // Output sizes are portrait. TYPE_FULL uses the composition size, and any type other than
        // FULL, 720P or 1080P falls to 360x640.
        if (dataSize == LSODataSizeType.TYPE_FULL) {
            outputWidth = compositionWidth;
            outputHeight = compositionHeight;
        } else if (dataSize == LSODataSizeType.TYPE_720P) {
            outputWidth = 720;
            outputHeight = 1280;
        } else if (dataSize == LSODataSizeType.TYPE_1080P) {
            outputWidth = 1080;
            outputHeight = 1920;
        } else {
            outputWidth = 360;
            outputHeight = 640;
        }
        // Remembers the size that was computed.
        lastOutputWidth = outputWidth;
        lastOutputHeight = outputHeight;
    }

    final void readOutPixels() {
        // The first four calls only count (frameCounter reaches 1 to 4) and return. The fifth
        // reaches 5 and passes, and the counter is then pinned at 40, so the gate stays open and
        // the int never grows.
        frameCounter++;
        if (frameCounter < 5) {
            return;
        }
        frameCounter = 40;
        // Does nothing beyond the counter unless a data-out listener is set.
        if (playerDataOutListener != null && overlayLayers != null) {
            //init out objects
            if (fboHolder == null) //first
            {
                computeOutputSize();
                // Built once; setOnPlayerDataOutListener refuses changes while running, so the
                // format and size stay fixed after this point.
                fboHolder = new FboFrameReader(outputWidth, outputHeight,compositionWidth,compositionHeight);
                if (dataFormat == LSODataFormatType.RGBA) {
                    // RGBA uses 4 bytes per pixel: (720*1280)<<2 = 3686400, since * binds tighter
                    // than <<. Other formats use 1.5 bytes per pixel: 720*1280*3/2 = 1382400.
                    outputBuffer = new byte[outputWidth * outputHeight << 2];
                } else {
                    outputBuffer = new byte[outputWidth * outputHeight * 3 / 2];
                }
                LSOLog.i("drawOutDataWithPBO...result bytes us glReadPixel()...");

            }
            if (overlayLayers != null && overlayLayers.size() > 0) {
                LSOLog.d("overlay drawOnGPU pbo out size:" + overlayLayers.size());

                // drawWithFbo runs for each eligible overlay before the output FBO is bound. An
                // exception is logged for that layer only and the loop continues.
                for (LSOCamLayer layer : overlayLayers) {
                    if (layer != null && layerManager.getLayers().contains(layer) && layer.isDrawable()) {
                        try {
                            layer.drawWithFbo();
                        } catch (Exception e) {
                            LSOLog.e(layer + " drawWithFbo fbo on gpu catch error:", e);
                        }
                    }
                }
            } else {
                LSOLog.d("overlay drawOnGPU pbo out size is 0. error");
            }
            // The output FBO stays bound through the background draw, the overlay draws, the pixel
            // read and the listener call, and is unbound after dispatch.
            fboHolder.bind();

            LSONativeShaderLib.buildLayer(0, 0, 0, 0);
            backGroundLayerManager.drawForOutput();
            boolean find = false;
            if (overlayLayers != null && overlayLayers.size() > 0) {
                for (LSOCamLayer layer : overlayLayers) {
                    if (layer != null && layerManager.getLayers().contains(layer) && layer.isDrawable()) {
                        // beginDataOut and endDataOut bracket each overlay's transformed draw into
                        // the output FBO.
                        layer.beginDataOut();
                        layer.drawWithTransform();
                        layer.endDataOut();
                        find = true;
                    }
                }
            }
            if (!find) {
                LSOLog.d("overlay drawOnGPU pbo error. current no layer can drawing ...maybe not display or has released...");
            }

            LSONativeShaderLib.destroyLayer();
            GLES20.glFinish();//read pixels需要等待fbo painted finish.
            long ts = System.currentTimeMillis();
            // The native read fills outputBuffer using the rotation and format code. The returned
            // handle is stored and passed back on the next call.
            pixelReadHandle = LSONativeShaderLib.gaoReadPixel(pixelReadHandle, outputWidth, outputHeight, outputBuffer,
                    playOutAngle, dataFormat.value());
            // At 90 or 270 the dispatched dimensions are swapped: a 720x1280 output rotated 90
            // reaches the listener as 1280x720.
            if (playOutAngle == 90 || playOutAngle == 270)
                dispatchPlayerData(dataFormat, outputBuffer, outputHeight, outputWidth);
            else
                dispatchPlayerData(dataFormat, outputBuffer, outputWidth, outputHeight);
            fboHolder.unbind();
            long end = System.currentTimeMillis();
            // Measures the read plus the listener call, not the drawing before glFinish.
            convertOneFrameTimeMs = end - ts;
            LSOLog.d("after glFinish,read pixel from gpu  time is :" + convertOneFrameTimeMs);
        }
    }

    /**
     * Composites into the output FBO the same way as readOutPixels, without the five-call gate.
     * Instead of reading pixels, it hands the FBO texture id and size to the texture listener on
     * this GL thread.
     */
    final void renderTextureOut() {
        if (overlayLayers == null) return;
        //init out objects
        if (fboHolder == null) //first
        {
            computeOutputSize();
            fboHolder = new FboFrameReader(outputWidth, outputHeight,compositionWidth,compositionHeight);
            if (dataFormat == LSODataFormatType.RGBA) {
                outputBuffer = new byte[outputWidth * outputHeight << 2];
            } else {
                outputBuffer = new byte[outputWidth * outputHeight * 3 / 2];
            }
        }
        if (overlayLayers != null && overlayLayers.size() > 0) {
            LSOLog.d("overlay drawOnGPU pbo out size:" + overlayLayers.size());

            for (LSOCamLayer layer : overlayLayers) {
                if (layer != null && layerManager.getLayers().contains(layer) && layer.isDrawable()) {
                    try {
                        layer.drawWithFbo();
                    } catch (Exception e) {
                        LSOLog.e(layer + " drawWithFbo fbo on gpu catch error:", e);
                    }
                }
            }
        } else {
            LSOLog.d("overlay drawOnGPU pbo out size is 0. error");
        }

        fboHolder.bind();
        LSONativeShaderLib.buildLayer(0, 0, 0, 0);
        backGroundLayerManager.drawForOutput();
        boolean find = false;
        if (overlayLayers != null && overlayLayers.size() > 0) {
            for (LSOCamLayer layer : overlayLayers) {
                if (layer != null && layerManager.getLayers().contains(layer) && layer.isDrawable()) {
                    layer.beginDataOut();
                    layer.drawWithTransform();
                    layer.endDataOut();
                    find = true;
                }
            }
        }
        if (!find) {
            LSOLog.d("overlay drawOnGPU pbo error. current no layer can drawing ...maybe not display or has released...");
        }

        LSONativeShaderLib.destroyLayer();
        GLES20.glFinish();//read pixels需要等待fbo painted finish.

        fboHolder.unbind();
        if (renderTextureOutListener != null) {
            long ts = System.currentTimeMillis();
            try {
                // Reading the error flag first clears any earlier error, so the check after the
                // listener reports only errors raised during its call.
                GLES20.glGetError();
                renderTextureOutListener.onTextureOutOnGPU(fboHolder.getTextureId(), fboHolder.getWidth(), fboHolder.getHeight());

                GLES20.glFinish();//read pixels需要等待fbo painted finish.
                // detect if GPU internal error
                int err = GLES20.glGetError();
                if (err != GLES20.GL_NO_ERROR) {
                    LSOLog.e("onRenderTextureOutListener error. glGetError:" + err);
                }

                long end = System.currentTimeMillis();
                // Here the time covers the listener call plus the second glFinish.
                convertOneFrameTimeMs = end - ts;
            } catch (Exception e) {
                LSOLog.e("onRenderTextureOutListener error. ", e);
            }
            LSOLog.d("after glFinish,read pixel from gpu  time is :" + convertOneFrameTimeMs);
        }
    }


    private void notifyStarted() {
        // Wakes a single thread waiting on startLock; start() is the waiter in this class.
        synchronized (startLock) {
            startLock.notify();
        }
    }

    private void clearCompCache() {
        // Deletes the files inside each subfolder of files/ZenGifComp, then each entry of that
        // folder; the top folder itself is kept. File.delete returns false, without throwing, for
        // a directory that still has contents.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/ZenGifComp/");
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File inFolder : file.listFiles()) {
                    //可能连子目录都没有
                    if (inFolder.exists() && inFolder.isDirectory()) {
                        File[] gifFiles = inFolder.listFiles();
                        for (File gifFile : gifFiles) {
                            gifFile.delete();
                        }
                    }
                    inFolder.delete();
                }
            }
        }
    }

    /**
     * 在渲染线程中绘制一帧。
     */
    void drawOneFrame() {
        // Housekeeping runs on every call, even throttled ones, so queued tasks and background
        // timeouts keep moving. The frame body runs only when at least 10 ms have passed: last
        // draw at 1000 ms and a call at 1006 ms only does housekeeping.
        processBackGround();
        if (TimeUtils.currentTimeMs() - lastDrawTimeMs >= 10) {
            if (LSOLog.isDebugOut()) {
                LSOLog.d(getClass().getName() + "  drawOneFrameEvent. interval is " + (TimeUtils.currentTimeMs() - lastDrawTimeMs)
                        + " ms");
            }
            // Waits for earlier GPU work before handing control to the before-frame listener.
            GLES20.glFinish();
            // Copying the field to a local means a listener replaced from another thread cannot
            // turn null between the check and the call.
            OnBeforeOneFrameListener beforeListener = beforeOneFrameListener;
            if (beforeListener != null) {
                try {
                    beforeListener.onBeforeOneFrameOnGPUThread();
                } catch (Exception e) {
                    LSOLog.e("extern code error.onBeforeOneFrameOnGPUThread()", e);
                }
            }
            processBackGround();
            runTasks();
            // Stamped before drawing, so renderOneFrameTimeMs measures this frame's cost and
            // forceTextureUpdate's 100 ms check counts from here.
            lastDrawTimeMs = TimeUtils.currentTimeMs();
            LSOLog.d(getClass().getName() + " start drawOneFrameEvent...windowSurfaceList:" + windowSurfaces.size());
            // Both stacks get the same elapsed time for this frame.
            backGroundLayerManager.setTimestamp(getElapsedTimeUs());
            layerManager.setTimestamp(getElapsedTimeUs());
            // Called with the composition size and in the same order as in setup().
            LSONativeShaderLib.gxo2(compositionWidth, compositionHeight);
            LSONativeShaderLib.gxo1();
            backGroundLayerManager.drawLayersWithFbo();
            // Overlays get FBO work only if drawable and shown in some window or in overlayLayers.
            for (LSOCamLayer layer : layerManager.getLayers()) {
                if (layer.isDrawable() && isLayerInOutput(layer)) {
                    try {
                        layer.drawWithFbo();
                    } catch (Exception e) {
                        LSOLog.e(layer + " drawWithFbo fbo on gpu catch error:", e);
                    }
                }
            }
            int size = layerManager.getLayers().size();
            // Only a warning; the frame still draws however many layers there are.
            if (size > 12) {
                LSOLog.w("Too dangerous, the current number of layers has reached " + size
                        + ", it is recommended to lower than 12");
            }
            // Texture output takes precedence; pixel readout runs only when no texture listener is
            // set.
            if (renderTextureOutListener != null) {
                renderTextureOut();
            } else {
                readOutPixels();
            }
            //显示窗口最多每40ms刷新一次
            if (TimeUtils.currentTimeMs() - lastWindowRenderTime >= 40) {
                lastWindowRenderTime = TimeUtils.currentTimeMs();
                for (WindowSurface w : windowSurfaces) {
                    renderWindow(w);
                }
            }
            // finishFrame is called on both stacks after every output path has drawn.
            backGroundLayerManager.finishFrame();
            layerManager.finishFrame();
            renderOneFrameTimeMs = TimeUtils.currentTimeMs() - lastDrawTimeMs;
            LSOLog.d(getClass().getName() + "  drawOneFrameEvent finish.drawOneFrameTimeMs :" + renderOneFrameTimeMs);
            // A third pass drains tasks posted during drawing before the after-frame listener
            // runs.
            processBackGround();
            OnAfterOneFrameListener afterListener = afterOneFrameListener;
            if (afterListener != null) {
                try {
                    afterListener.onAfterOneFrameOnGPUThread();
                } catch (Exception e) {
                    LSOLog.e("extern code error.onAfterOneFrameOnGPUThread()", e);
                }
            }
            OnPreviewProgressListener progressListener = previewProgressListener;
            if (progressListener != null) {
                // Reports the elapsed µs clock, not a media position.
                progressListener.onPreviewProgress(getElapsedTimeUs());
            }
        }
    }

    public void addBitmapLayer(Bitmap bmp, OnAddLayerResultListener listener) {
        // Rejects the call when not running or when the bitmap is null, recycled or has a
        // non-positive size, reporting on the calling thread; otherwise it queues the task.
        if (!running.get() || bmp == null || bmp.isRecycled() || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {

            if (listener != null)
                listener.onError("add BitmapLayer from bmp error.bmp error. input is:" + bmp);
            return;
        }
        postTask(new AddBitmapTask(this, bmp, listener));
    }


    /***
     * 添加一个图片到合成中
     */
    public void addBitmapLayer(String assetsOrPath, OnAddLayerResultListener listener) {
        // Only the running state is checked; loading goes through PictureSource.load, with
        // AddBitmapPathTask as its callback.
        if (!running.get()) {

            if (listener != null)
                listener.onError("add BitmapLayer from path error. running is no.");
            return;
        }

        PictureSource m = new PictureSource(assetsOrPath);
        m.load(new AddBitmapPathTask(this, listener));
        return;
    }

    /***
     * 复制一个图层作为一个新的合成图层显示。
     *
     * @param src           被拷贝的图层。
     * @param flipHorizontal 是否水平翻转输出。
     */
    public void addCopyLayer(LSOCamLayer src, boolean flipHorizontal, OnAddLayerResultListener listener) {
        // Only null is checked; the copy is queued even when the render thread is not running.
        if (src == null) {
            if (listener != null) {
                LSOLog.e("addCopyLayer error layer is null or not surface layer");
                listener.onError("addCopyLayer error layer is null or not surface layer");
            }
            return;
        }
        postTask(new AddCopyTask(this, src, flipHorizontal, listener));
    }

    ////////////////////////基础的显示窗口函数/////////////////////////////////////////
    public void addDisplayView(SurfaceTexture texture, int width, int height, List<LSOCamLayer> layers, LSODisplayViewOption option) {

        // Display views are queued with no running check and take effect when the render thread
        // next drains tasks.
        postTask(new DisplayViewTask(this, texture, width, height, layers, option));
    }

    public void addDisplayView(Surface surface, int width, int height, List<LSOCamLayer> overLayers, LSODisplayViewOption option) {
        postTask(new DisplaySurfaceTask(this, surface, width, height, overLayers, option));
    }

    /***
     * add gif layer to display.
     */
    public void addGifLayer(String gifPath, final OnAddLayerResultListener listener) {
        // The native decoder opens the file on the calling thread to probe support, with 0 meaning
        // it cannot open it. The handle then goes to GifSource.init before loading.
        if (!running.get()) {
            listener.onError("Render running is false.");
            return;
        }
        //check gif is support
        long handle = LSONativeGifDecoder.openFile(gifPath);
        if (handle == 0) {
            if (listener != null) {
                listener.onError("addGifLayer error. maybe not support this file:" + gifPath);
            }
            return;
        }
        GifSource gif = new GifSource(gifPath);
        boolean ok = gif.init(context, handle);
        if (!ok) {
            listener.onError("gif file is error. file path " + gifPath);
            return;
        }
        gif.load(new AddGifTask(this, gif, listener));
    }

    /***
     * 绿幕影音混合方式添加
     */
    public void addGreenFileLayer(final String path, final OnAddLayerResultListener listener) {

        // Picture paths go through PictureSource. Anything else is prepared asynchronously by a
        // MediaPlayer whose listeners receive this object.
        if (TimeUtils.isPicturePath(path)) {
            PictureSource m = new PictureSource(path);
            m.load(new AddGreenPictureTask(this, listener));
            return;
        }

        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnPreparedListener(new GreenPreparedListener(this, mp, path, listener));
            mp.setOnErrorListener(new GreenErrorListener(this, listener, path));
            mp.prepareAsync();  //异步。
        } catch (Exception e) {
            // On a failed setup the player is released at once and the error goes to the listener.
            mp.release();
            if (listener != null)
                listener.onError("add Video Error. video is :" + path);
            return;
        }

    }

    /***
     * 新增加yuv图层。
     *
     * @param listener    通知图层对象，该对象操作用于后面的赋值修改等等。
     */
    public void addNv12Layer(final int w, final int h, final int orientation, final OnAddLayerResultListener listener) {
        // Needs a handler and a running thread, and both sizes must be positive multiples of 4:
        // 720x1280 passes and 722x1280 fails.
        if (renderHandler == null || !isRunning() || w <= 0 || h <= 0 || w % 4 != 0 || h % 4 != 0) {
            if (listener != null)
                listener.onError("addNv12Layer error. width and height must be 4x;, input is :" + w + " x " + h);
            return;
        }
        postTask(new Nv12Task(this, w, h, orientation, listener));
        return;
    }

    /***
     * 新增加yuv图层。
     *
     * @param listener    通知图层对象，该对象操作用于后面的赋值修改等等。
     */
    public void addNv21Layer(final int w, final int h, final int orientation, final OnAddLayerResultListener listener) {
        // Same checks as addNv12Layer: handler present, running, and both sizes positive multiples
        // of 4.
        if (renderHandler == null || !isRunning() || w <= 0 || h <= 0 || w % 4 != 0 || h % 4 != 0) {
            if (listener != null)
                listener.onError("addNv21Layer error. width and height must be 4x;, input is :" + w + " x " + h);
            return;
        }
        postTask(new Nv21Task(this, w, h, orientation, listener));
        return;
    }


    /***
     * 新增加rgba图层。图层通过回调返回。
     */
    public void addRGBALayer(int w, int h, final OnAddLayerResultListener listener) {
        // Only the running state is checked here; the sizes go to RgbaTask as given.
        if (!running.get()) {
            if (listener != null)
                listener.onError("add addRGBALayer error. running is no.");
            return;
        }
        postTask(new RgbaTask(this, w, h, listener));

    }

    /***
     * 添加一个Surface图层。
     *
     * @param srcWidth  当前输入的视频分辨率
     * @return 返回图层对象。null：表示图层添加失败。
     */
    public LSOCamLayer addSurfaceLayer(int srcWidth, int srcHeight) {
        // Returns the layer at once while adding it to the stack is queued. A render is requested
        // so the task is drained soon, and prepareTexture then runs on the calling thread.
        if (srcWidth <= 0 || srcHeight <= 0) {
            LSOLog.e("addSurfaceLayer error. width height is " + srcWidth + " x " + srcHeight);
            return null;
        }

        SurfaceLayer layer = new SurfaceLayer(context, srcWidth, srcHeight, null, renderHandler);
        postTask(new AddSurfaceTask(this, layer));
        if (renderHandler != null && running.get()) {
            renderHandler.requestRender(); // cause requestRender
        }
        layer.prepareTexture(); //prepare texture

        return layer;
    }

    /***
     * 添加一个Surface图层。
     *
     * @param w  当前输入的视频分辨率
     * @param cb 回调函数。
     */
    public void addSurfaceLayer(int w, int h, OnAddSurfaceLayerEventListener cb) {
        // Size errors are reported straight to cb; otherwise creating the layer is queued.
        if (w <= 0 || h <= 0) {
            cb.onSurfaceLayerError("addSurfaceLayer error. width height is " + w + " x " + h);
            return;
        }
        postTask(new AddSurfaceEventTask(this, w, h, cb));
    }

    /***
     * add mp4 video as a overlay layer to top
     */
    public void addVideoLayer(String path, final OnAddLayerResultListener listener) {
        // No running check. The player prepares asynchronously and its callbacks go to
        // VideoPreparedListener and VideoErrorListener.
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.setOnPreparedListener(new VideoPreparedListener(this, mp, path, listener));
            mp.setOnErrorListener(new VideoErrorListener(this, listener, path));
            mp.prepareAsync();  //异步。
        } catch (Exception e) {
            mp.release();
            if (listener != null)
                listener.onError("addVideoLayer error. path is:" + path);
            return;
        }
    }


    /***
     * add yuv420 layer .
     *
     * @param w           当前输入的视频分辨率
     * @param orientation 视频旋转角度(需要显示的方向。)
     * @param listener    通知图层对象。
     */
    public void addYuv420Layer(final int w, final int h, final int orientation, final OnAddLayerResultListener listener) {
        // Same checks as addNv12Layer: handler present, running, and both sizes positive multiples
        // of 4.
        if (renderHandler == null || !isRunning() || w <= 0 || h <= 0 || w % 4 != 0 || h % 4 != 0) {
            if (listener != null)
                listener.onError("addNv420Layer error. width and height must be 4x;, input is :" + w + " x " + h);
            return;
        }

        postTask(new Yuv420Task(this, w, h, orientation, listener));
        return;
    }

    public void cancel() {
        // Reads the handler into a local once. Sends message 1 unless run() has finished, does
        // nothing before start(), and does not wait.
        RenderHandler handler = this.renderHandler;
        if (handler != null && !handler.renderRunnable.finished) {
            // ask the render thread to stop
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    //获取当前的背景图层。
    public LSOCamLayer getBackGroundLayer() {
        return backGroundLayer;
    }

    /**
     * 获取当前绘制一帧合成的时间
     */
    public long getRenderOneFrameTimeMs() {
        return renderOneFrameTimeMs;
    }

    public long getConvertOneFrameTimeMs() {
        return convertOneFrameTimeMs;
    }

    public MediaPlayer getMediaPlayer() {
        // Prefers a video background in mid-switch over the current one; returns null when neither
        // is a video background.
        LSOCamLayer bkfl = null;
        if (switchingLayer != null && switchingLayer instanceof VideoBackGroundLayer) {
            LSOLog.i(getClass().getName() + " call getMediaPlayer return switching media player(About to display)...");
            bkfl = switchingLayer;
        } else if (backGroundLayer != null && backGroundLayer instanceof VideoBackGroundLayer) {
            bkfl = backGroundLayer;
        }
        if (bkfl != null) {
            return ((VideoBackGroundLayer) bkfl).getMediaPlayer();
        } else return null;
    }

    /*
     *  根据输入的坐标点获取当前的点击的图层
     *
     * @param x 点击事件的X坐标值
     * @param y 点击事件的Y坐标值
     * @return  返回当前点击中的图层对象。 null：表示图层不存在
     */
    public LSOCamLayer getTouchPointLayer(float x, float y) {

        // When overlayLayers is non-empty the answer comes only from it, and the last layer in
        // list order that contains the point wins, possibly null. layerManager is searched only
        // when overlayLayers is empty.
        synchronized (this) {
            LSOCamLayer ts = null;
            if (overlayLayers != null && overlayLayers.size() > 0) {
                for (LSOCamLayer layer : overlayLayers) {
                    if (BackGroundLayerStack.isPointInLayer(layer, x, y)) {
                        ts = layer;
                    }
                }
                return ts;
            }
            return layerManager.getTouchPointLayer(x, y);
        }
    }

    public boolean isBackGroundAdding() {
        return backGroundAdding.get();
    }

    /*
     判断当前对象是包含在内
     */
    public boolean isContainSurfaceTexture(SurfaceTexture st) {
        if (st != null) {
            return windowSurfaces.contains(st);
        }
        return false;
    }

    public boolean isRunning() {
        return running.get();
    }

    public void release() {
        // Only asks the render thread to stop; resources are freed by run()'s finally block on
        // that thread.
        cancel();
    }

    /**
     * 当外部不需要使用某个图层。需要释放该图层
     *
     * @param layer    被删除的图层。
     * @param listener 删除的结果事件。
     */
    public void releaseLayer(final LSOCamLayer layer, OnReleaseCompletedListener listener) {
        // Rejected when the layer is null or the thread is not running; the message includes
        // isReleased for a non-null layer.
        if (layer == null || !running.get()) {
            if (listener != null)
                if (layer == null) {
                    listener.onError("releaseLayer error. layer is null");
                } else {
                    listener.onError("releaseLayer error. layer is " + layer + " isReleased:" + layer.isReleased());
                }
            return;
        }
        postTask(new ReleaseLayerTask(this, layer, listener));

    }

    public void removeLayerDisplayView(SurfaceTexture st) {
        postTask(new RemoveDisplayViewTask(this, st));
    }

    public void requestRender() {
        LSOLog.d(getClass().getName() + "  request render from out...");

        // Forwards only while running; before start it just logs.
        if (this.renderHandler != null && running.get()) {
            this.renderHandler.requestRender();
        }
    }


    /**
     * 恢复图层默认的预览宽高。这个只作用于预览。
     */
    public void resetPreviewTempSize() {
        // Applied to both stacks; affects only preview drawing.
        backGroundLayerManager.resetPreviewTempSize();
        layerManager.resetPreviewTempSize();
    }


    @Override
    public void run() {
        // Order matters. setup() makes an EGL context current on this thread before any GL call,
        // and Looper.prepare must precede creating the handler. running and glReady are set before
        // notifyStarted so start() sees them.
        try {
            setup();
            Looper.prepare();
            renderHandler = new RenderHandler(this, this);
            glReady = true;
            running.set(true);
            LSOLog.i(getClass().getName() + " gles context setup. then start init Layer... comp size : " + compositionWidth
                    + " x " + compositionHeight);
            notifyStarted();

            backGroundLayerManager.init(minTimestamp); //init
            layerManager.init(minTimestamp);
            // A Throwable escaping a message restarts the loop instead of ending the thread; a
            // normal quit returns and breaks out.
            while (true) {
                try {
                    Looper.loop(); //异常发生的时候再次loop
                    break;
                } catch (Throwable e) {
                    LSOLog.e("LSOLayerRenderRunnable loop get catch throwable.. loop  again." + e.toString());
                }
            }
        } catch (Exception e) {
            // On a setup failure, finished is set, start() is woken and error 1200 is reported.
            finished = true;
            notifyStarted();
            if (errorListener != null)
                errorListener.onObdeTixError(1200);
            LSOLog.e(getClass().getName() + " is error!!!", e);
        } finally {
            // Runs after a normal quit or a failure. The texture listener is told first while the
            // GL context still exists. Layers, the pixel handle and the FBO are freed before the
            // offscreen surface and the context, which go last. renderThread is cleared so another
            // start() can proceed.
            finished = true;
            //clear the texture
            if (renderTextureOutListener != null) {
                renderTextureOutListener.onReleaseOnGPU();
                renderTextureOutListener = null;
            }
            LSONativeShaderLib.releaseLayer();

            GpuContextManager.getInstance().release();
            running.set(false);
            backGroundLayerManager.release();
            layerManager.release();
            if (pixelReadHandle != 0) {
                LSONativeShaderLib.gaoReadPixelRelease(pixelReadHandle);
                pixelReadHandle = 0;
            }

            releaseFbo();
            if (compositor != null) {
                compositor.release();
                compositor = null;
            }
            if (glContext != null) {
                glContext.release();
                glContext = null;
            }
            clearCompCache();
            renderThread = null;
            notifyStarted();
        }
        LSOLog.i(getClass().getName() + " released... ");


    }


    public void setBackGroundBitmap(Bitmap bitmap,OnAddLayerResultListener listener) {

        // Rejected while another background is being added. The adding flag is set before queuing,
        // so concurrent calls are turned away.
        if (isBackGroundAdding()) {
            if (listener != null) {
                LSOLog.e( "setBackGroundBitmapPath error.is adding");
                listener.onError("setBackGroundBitmapPath error.is adding");
            }
            return ;
        }
        if (bitmap==null||bitmap.isRecycled()||bitmap.getWidth()<0||bitmap.getHeight()<=0) {
            if (listener != null) {
                LSOLog.e( "setBackGroundBitmap error.is adding");
                listener.onError("setBackGroundBitmap error.is bitmap is null or isRecycled...");
            }
            return;
        }
        beginBackGroundAdding();
        postTask(new SetBitmapTask(this, bitmap,listener));
    }
    /**
     * 设置或更换背景图片。
     *
     * @param imgPath  背景图的图片地址
     * @param listener This method return the background layer object,
     */
    public void setBackGroundBitmapPath(final String imgPath, final OnAddLayerResultListener listener) {
        if (isBackGroundAdding()) {
            if (listener != null) {
                LSOLog.e( "setBackGroundBitmapPath error.is adding");
                listener.onError("setBackGroundBitmapPath error.is adding");
            }
            return ;
        }
        // Validity is checked on the calling thread; the adding flag is set only for a valid
        // source.
        BitmapFileSource m = new BitmapFileSource(imgPath);
        if (m.isValid()) {
            beginBackGroundAdding();
            postTask(new SetBitmapPathTask(this, m, listener)); //图片背景
        } else {
            if (listener != null)
                listener.onError("setBackGroundBitmapPath error. path " + imgPath);
            return ;
        }
    }

    public void setBackGroundGifPath(String gifPath, OnAddLayerResultListener listener) {
        if (isBackGroundAdding()) {
            if (listener != null) {
                LSOLog.e( "setBackGroundGifPath error.is adding");
                listener.onError("setBackGroundGifPath error.is adding");
            }
            return ;
        }

        //check gif is support
        long handle = LSONativeGifDecoder.openFile(gifPath);
        if (handle == 0) {
            if (listener != null) {
                listener.onError("addGifLayer error. maybe not support this file:" + gifPath);
            }
            return;
        }
        GifSource gif = new GifSource(gifPath);
        boolean ok = gif.init(context, handle);
        if (!ok) {
            listener.onError("gif file is error. file path " + gifPath);
            return;
        }
        beginBackGroundAdding();
        gif.load(new SetGifTask(this, gif, listener));
    }

    /**
     * 设置或更换背景视频。
     *
     * @param videoPath 背景视频
     * @param volume    背景音乐的音量
     * @param is_loop
     * @param listener  This method return the background layer object,
     *                  has success or error info
     */
    public void setBackGroundVideoPath(String videoPath, float volume, boolean is_loop, OnAddLayerResultListener listener) {

        if (isBackGroundAdding()) {
            if (listener != null) {
                LSOLog.e( "setBackGroundVideoPath error.is adding");
                listener.onError("setBackGroundVideoPath error.is adding");
            }
            return ;
        }
        VideoSource m = new VideoSource(videoPath);
        // Requires a valid and supported source; the volume and loop settings go to SetVideoTask
        // unchanged.
        if (m.isValid() && m.isSupported()) {
            beginBackGroundAdding();
            postTask(new SetVideoTask(this, listener, m, volume, videoPath));
        } else {
            if (listener != null) {
                listener.onError("not support this video:" + videoPath);
            }
            return ;
        }

    }

    /**
     * 设置合成的帧率(帧数)。必须在start() 之前调用。
     * 从10-100 .
     *
     * @param fps 帧率。
     */
    public void setFrameRate(int fps) {
        // Accepted only before start and for 10 to 100. Integer division: 30 fps gives 33333 µs
        // and 100 fps gives 10000 µs.
        if (isRunning() || fps < 10 || fps > 100) {
            LSOLog.e("setFrameRate error. must be before start(). and range is 10--100. input is :" + fps);
            return;
        }
        frameIntervalUs = 1000000 / fps;
    }

    /**
     * set the OnAfterOneFrameListener which will be call after one frame of compositor on the gl thread.
     *
     * @param listener
     */
    public void setOnAfterOneFrameListener(OnAfterOneFrameListener listener) {
        afterOneFrameListener = listener;
    }


    /**
     * set the OnBeforeOneFrameListener which will be call before this frame onFrame.
     *
     * @param listener
     */
    public void setOnBeforeOneFrameListener(OnBeforeOneFrameListener listener) {
        beforeOneFrameListener = listener;
    }

    /**
     * 设置错误提示回调函数。当有任何错误提示给用户时，会回调改函数。
     *
     * @param errorListener
     */
    public void setOnObdeTixErrorListener(OnObdeTixErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 设置拿到推送画面数据的回调。 设置YUV格式，和分辨率高度。
     * <br/>
     * 该方法必须在start()之前调用，否则设置无效。
     *
     * @param fmt         视频的格式 {@link LSODataFormatType}
     * @param dataSize    分辨率的大小
     * @param bmpCallBack
     */
    public void setOnPlayerDataOutListener(LSODataFormatType fmt, LSODataSizeType dataSize, OnPlayerDataOutListener bmpCallBack) {
        LSOLog.d("setOnPlayerDataOutListener  LSODataFormatType:" + fmt + " LSODataSizeType " + dataSize);
        // Ignored without an error while running, because the FBO and buffer are sized once on the
        // first readout.
        if (isRunning()) {
            return;
        }
        this.dataFormat = fmt;
        this.dataSize = dataSize;
        playerDataOutListener = bmpCallBack;
    }

    /**
     * @param layers
     */
    public void setOnPlayerOutLayers(List<LSOCamLayer> layers) {
        // Only a non-empty list is queued.
        if (layers == null || layers.size() <= 0) {
            LSOLog.e("setOnPlayerOutLayers error. ...layers is null or layers size is 0");
            return;
        }
        postTask(new PlayerOutLayersTask(this, layers));
    }

    public void setOnPreviewProgressListener(OnPreviewProgressListener listener) {

        this.previewProgressListener = listener;
    }

    /***
     * 返回openGL纹理对象。只能在OpenGL线程中使用。
     * @param dataSize 渲染的分辨率大小
     */
    public void setOnRenderTextureOutListener(LSODataSizeType dataSize, OnRenderTextureOutListener listener) {

        LSOLog.d("setOnRenderTextureOutListener...");
        // Also sets dataSize, and is ignored while running. Once set, drawOneFrame takes the
        // texture path and skips pixel readout.
        if (isRunning()) {
            return;
        }
        this.dataSize = dataSize;
        this.renderTextureOutListener=listener;

    }

    /**
     * 旋转输出的图像 .
     *
     * @param ng 90,180,270
     */
    public void setPlayOutDataAngle(int ng) {
        LSOLog.d("setPlayOutDataAngle  angle:" + ng);
        // Only 90, 180 and 270 are accepted, so 0 cannot be restored through this setter.
        if (ng != 90 && ng != 180 && ng != 270) {
            LSOLog.e("out nv21 data only support 90/180/270");
            return;
        }
        this.playOutAngle = ng;
    }

    /**
     * 设置预览时图层的临时宽高。
     */
    public void setPreviewTempSize(int w, int h) {
        // Applied to both stacks; resetPreviewTempSize undoes it.
        backGroundLayerManager.setPreviewTempSize(w, h);
        layerManager.setPreviewTempSize(w, h);
    }

    public boolean start() {
        // The static guard comes first, so a second instance is refused while any render thread
        // started here is alive.
        if (renderThread != null) {
            LSOLog.e("LSOLayerRenderRunnable start error. have one LSOLayerRenderRunnable object is running...");
            return false;
        }

        if (running.get()) {
            return true;
        }
        renderThread = new Thread(this);
        renderThread.setName("LSOLayerRenderThread");
        renderThread.start();

        // Waits at most 100 ms. The result is glReady as it stands then, so a slower setup returns
        // false while the thread keeps starting.
        synchronized (startLock) {
            try {
                startLock.wait(100); //gl context setup and Looper prepare finish.
            } catch (InterruptedException e) {
                LSOLog.e("LayerRenderRunnable wait out.", e);
            }
        }

        return glReady;

    }

    public void updateLayerDisplayView(SurfaceTexture st, List<LSOCamLayer> layers) {
        // Queued like the other display-view changes and applied on the render thread.
        postTask(new UpdateDisplayViewTask(this, st, layers));
    }

    private void setup() {
        // Creates the EGL context and an offscreen surface of composition size and makes it
        // current on this thread. Every later GL call, including GlState.init, relies on this
        // context.
        glContext = new EglCore(0);
        compositor = new EglOffscreenSurface(glContext, compositionWidth, compositionHeight);
        //binding this surface as current context
        compositor.makeCurrent();
        compositor.prepare();
        LSONativeShaderLib.gxo2(compositionWidth, compositionHeight);
        //init default view and projection matrix;
        LSONativeShaderLib.gxo1();
        GlState.init();
    }
}
