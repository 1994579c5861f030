/*
 * Manages one drawable layer of a composition: it takes frames from a LayerInputManager, passes
 * each texture through optional green matting, a texture-out callback, a filter chain and a mask
 * blend, and hands the result to a LayerRenderer that places it by position, scale, rotation,
 * mirror and opacity. Public setters run on caller threads and only stage work: pending filter
 * lists, a mask action code and a task queue. The render thread applies that work in tick() and
 * updateTexture(), with filterLock and maskLock guarding each hand-off. Source switches are
 * checked by checkSwitchAllowed and queued as tasks. When updateTexture sees the new source, it
 * rebuilds the renderer, reapplies the saved layout, clears the switching flag and notifies the
 * listener.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Range;
import android.view.Surface;
import android.view.View;

import com.ObdeTix.LanSongFilter.LSOXMaskBlendFilter;
import com.ObdeTix.LanSongFilter.LanSongBlurFilter;
import com.ObdeTix.LanSongFilter.LanSongFilter;
import com.ObdeTix.LanSongFilter.LanSongGaussianBlurFilter;
import com.ObdeTix.box.decoder.LSONativeGifDecoder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ZSLayer {

    private Context context;
    /**
     * Supplies the frame sources polled by updateTexture; releaseLayer clears it and sets it to
     * null.
     */
    LayerInputManager inputManager;
    /**
     * Composition canvas size in pixels; positions, scale sizes and preset anchors are all
     * expressed in these units.
     */
    protected int compHeight;
    protected int compWidth;
    /**
     * Draws the final texture in drawFrame and deletes it in releaseTexture; it is sized to the
     * preview size whenever the source changes.
     */
    private TextureRenderer textureRenderer;
    /**
     * Preview mirror flags, reapplied to each new renderer after a source switch.
     */
    private boolean mirrorX;
    private boolean mirrorY;
    /**
     * Export mirror flags, used by drawFrame only while exportMirrorEnabled is set.
     */
    private boolean exportMirrorX;
    private boolean exportMirrorY;

    /**
     * When set, autoScaleType picks CROP_FILL_COMPOSITION before testing the source area.
     */
    protected boolean cropFillComposition;
    /**
     * Size of the current source, copied from the polled frame source when the renderer is
     * rebuilt.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Taken from the source's timestampUs at the moment a new source is adopted.
     */
    private long originalDurationUs;

    /**
     * Preview size saved by setPreviewTempSize and restored by resetPreviewTempSize.
     */
    private int lastPreviewWidth;
    private int lastPreviewHeight;
    private int previewWidth;
    private int previewHeight;
    /**
     * NONE means no scale policy is chosen; updateTexture then keeps a fixed size or falls back to
     * autoScaleType.
     */
    private LSOScaleType scaleType = LSOScaleType.NONE;


    private String originalPath = null;

    private long pendingTimestamp = 0;

    /**
     * Null until the first frame of a source arrives; setLayerMirror and setOpacityPercent ignore
     * calls while it is null.
     */
    private LayerRenderer renderer = null;

    /**
     * Displayed size of the layer in composition pixels, set by setScaleType or setScaledValue.
     */
    private float scaleWidth;
    private float scaleHeight;

    /**
     * Set by setScaledValue and cleared by setScaleType; when set, a new source keeps the scaled
     * width and takes its height from the new aspect ratio.
     */
    private boolean scaleFixed;
    private float baseScaleWidth;
    private float baseScaleHeight;


    /**
     * Preset anchor used to reposition the layer after a source switch; NONE means
     * positionX/positionY are kept as they are.
     */
    private LSOLayerPosition position = LSOLayerPosition.NONE;
    /**
     * Angle as the caller passed it; only the copy sent to the renderer is normalized to 0..360.
     */
    private float rotation;


    /**
     * Layer center in composition coordinates with y growing downward; the renderer receives
     * compHeight - y.
     */
    private float positionX;
    private float positionY;


    private AtomicBoolean touchEnabled = new AtomicBoolean(true);

    protected int layerIndex = 0;


    /**
     * Id of the texture produced by the last updateTexture, or -1 when none exists.
     */
    private int textureId = -1;

    /**
     * Compared by identity in updateTexture to detect that a new source has taken over.
     */
    private LayerFrameSource lastSource = null;
    /**
     * Current input; isEmpty reports true while this is null.
     */
    LayerInput input = null;

    // filter chain state — lastRenderedFilter is updated under filterLock
    // in processTexture.
    private FilterNode lastRenderedFilter = null;
    /**
     * Created and released on the render thread inside processTexture, and applied after every
     * chain filter.
     */
    private FilterNode maskBlendFilter = null;

    /**
     * maskLock guards the three fields below: maskAction 1 installs pendingMaskBitmap, 2 removes
     * the mask, and 0 means nothing is pending.
     */
    private Object maskLock = new Object();
    private Bitmap pendingMaskBitmap = null;
    private int maskAction = 0;
    private boolean maskRecycle = false;

    /**
     * Guards the three filter lists and greenMatting, so that caller threads only queue changes
     * while the render thread applies them.
     */
    private Object filterLock = new Object();
    private List<FilterNode> pendingAddFilters = new ArrayList<>();
    private List<FilterNode> pendingRemoveFilters = new ArrayList<>();
    private List<FilterNode> filterChain = new ArrayList<>();

    /**
     * When set, releaseLayer skips the textureOutListener's onReleaseOnGPU callback.
     */
    private boolean skipGpuRelease = false;
    /**
     * Created lazily by setGreenMattingType; it is released on the GPU when greenMattingEnabled is
     * false at the next processTexture.
     */
    private LSOGreenMatting greenMatting = null;

    private int greenMattingTexture = -1;
    private AtomicBoolean greenMattingEnabled = new AtomicBoolean(false);

    /**
     * Stored by setAIMattingType and returned by getAIMattingType.
     */
    private LSOAIMattingType aiMattingType = LSOAIMattingType.NONE;
    private LSOGreenMattingType greenMattingType = LSOGreenMattingType.NONE;
    /**
     * When true, setGreenMattingProtectRect flips the rectangle to follow the layer mirror.
     */
    private boolean mirrorProtectRect = true;

    LayerMessageSender messageListener = null;

    /**
     * Tasks queued by the switch methods; the list itself is the monitor, and tick drains it in
     * FIFO order.
     */
    private LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private OnLayerTextureOutListener textureOutListener;
    /**
     * Raised while a switch is in flight; switchStartMillis lets tick give up after 6500 ms.
     */
    private AtomicBoolean switching = new AtomicBoolean(false);
    private long switchStartMillis = 0;

    /**
     * Video input waiting to be added back to inputManager once it has stopped running.
     */
    VideoInput videoInput = null;

    private boolean frameUpdated = false;

    private boolean exportMirrorEnabled = false;
    /**
     * Holds View.VISIBLE or View.INVISIBLE, because setVisibility maps every other value to
     * INVISIBLE.
     */
    private AtomicInteger visibility = new AtomicInteger(0); // default: visible

    private float touchRotateAngle = 0f;

    /**
     * Last opacity applied to a renderer, reapplied when a new source replaces the renderer.
     */
    private float opacityPercent = 1.0f;


    private boolean dirty = false;

    private Object userObject = null;

    /**
     * Used in log messages, such as the empty-layer log in updateTexture.
     */
    private String name = "(null)";

    private String tag = "";
    /**
     * Set inside releaseLayer; the switch methods reject work once it is true.
     */
    private AtomicBoolean released = new AtomicBoolean(false);

    /**
     * Starts the layer centered on the composition; no renderer exists until updateTexture sees
     * the first source.
     */
    protected ZSLayer(Context context, int compWidth, int compHeight, int previewWidth,
                      int previewHeight) {
        this.context = context;
        inputManager = new LayerInputManager();

        this.compWidth = compWidth;
        this.compHeight = compHeight;

        //素材默认 位置
        positionX = compWidth / 2.0f;
        positionY = compHeight / 2.0f;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;

        textureRenderer = new TextureRenderer();

    }

    // processTexture applies the filter chain + optional green matting +
    // texture-out callback to the source texture and returns the id of
    // the final rendered texture. Caller (updateTexture) then hands that
    // id to renderer.renderTexture to draw at the layer's position with
    // the layer's scale/rotation matrix.
    private int processTexture(int sourceTextureId) {
        // With no matting, callback or filters, the source texture id is returned unchanged.
        int resultTexture = sourceTextureId;



        // cancelGreenMatting only clears the flag, so the GPU release happens here on the render
        // thread.
        synchronized (filterLock) {
            if (!greenMattingEnabled.get() && greenMatting != null) {
                greenMatting.releaseOnGPU();
                greenMatting = null;
            }


            // Removals are applied before additions, and each removed node is released even if it
            // never reached filterChain.
            if (pendingRemoveFilters.size() > 0) {
                for (FilterNode node : pendingRemoveFilters) {
                    if (filterChain.contains(node)) {
                        filterChain.remove(node);
                    }
                    node.release();
                }
                pendingRemoveFilters.clear();
            }


            // The contains check keeps a node from appearing twice in the chain.
            if (pendingAddFilters.size() > 0) {
                for (FilterNode node : pendingAddFilters) {
                    if (!filterChain.contains(node)) {
                        filterChain.add(node);
                    }
                }
                pendingAddFilters.clear();
            }
        }

        // mask blend filter — swap in new mask bitmap or tear down
        // when user requested cancel.
        synchronized (maskLock) {
            // A set request replaces the old mask: the previous filter is released first, then the
            // new bitmap is uploaded here on the GPU thread.
            if (maskAction == 1 && pendingMaskBitmap != null) {
                if (maskBlendFilter != null) {
                    maskBlendFilter.release();
                    maskBlendFilter = null;
                }
                LSOXMaskBlendFilter mask = new LSOXMaskBlendFilter();
                mask.setBitmapOnGPU(pendingMaskBitmap, maskRecycle);
                maskBlendFilter = new FilterNode(context, mask);
                pendingMaskBitmap = null;
            }
            // A cancel request drops the current mask; if no mask exists, nothing happens.
            if (maskAction == 2 && maskBlendFilter != null) {
                maskBlendFilter.release();
                maskBlendFilter = null;
            }
            // Resetting the action makes each request run once; a set request whose bitmap is
            // already null is simply discarded.
            maskAction = 0;
        }

        // filter ping-pong chain. This body is locked under filterLock
        // so addFilter/removeFilter from the UI thread can't mutate
        // filterChain while we iterate.
        synchronized (filterLock) {

            // Matting runs first, on the raw source at its original size, and its output id is
            // kept in greenMattingTexture.
            if (greenMatting != null) {
                resultTexture = greenMatting.renderOnGPU(context, resultTexture, originalWidth, originalHeight);
                greenMattingTexture = resultTexture;
            }

            // The callback may replace the texture; returning -1 keeps the current one.
            if (textureOutListener != null) {
                try {
                    int outTex = textureOutListener.textureProcessOnGPU(resultTexture, originalWidth, originalHeight);
                    if (outTex != -1) {
                        resultTexture = outTex;
                    }
                } catch (Exception e) {
                    LSOLog.e("LSOCamLayer onLayerTextureOutListener  error. exception is ", e);
                }
            }





            // Each node receives the previous node so it can ping-pong buffers; with filters A and
            // B the path is source → A → B, and the mask then follows B.
            lastRenderedFilter = null;
            if (filterChain.size() > 0) {
                for (FilterNode node : filterChain) {
                    resultTexture = node.render(originalWidth, originalHeight, resultTexture, lastRenderedFilter);
                    lastRenderedFilter = node;
                }
            }


            // The mask blend is applied last, so it masks the output of the whole filter chain.
            if (null != maskBlendFilter) {
                resultTexture = maskBlendFilter.render(originalWidth, originalHeight, resultTexture, lastRenderedFilter);
                lastRenderedFilter = maskBlendFilter;
            }
        }

        return resultTexture;
    }

    /** Mark a filter as pending-remove. Called from removeFilter. */
    private void markFilterForRemoval(LanSongFilter filter) {
        // Runs under filterLock via removeFilter; it matches by equals only against nodes already
        // in filterChain, not against nodes still in pendingAddFilters.
        for (FilterNode node : filterChain) {
            if (filter.equals(node.filter)) {
                pendingRemoveFilters.add(node);
            }
        }
    }

    /**
     * Queues a Runnable; queued tasks run in order on the next tick().
     */
    private void enqueueTask(Runnable task) {
        // The same monitor is held by tick while draining, so tasks enqueued from any thread are
        // appended safely.
        synchronized (pendingTasks) {
            pendingTasks.addLast(task);
        }
    }

    /**
     * Tail of switchFileInternal for files that are neither bitmaps nor
     * gifs: dispatches a SwitchPathTask for `path` after
     * beginSwitching + enqueue.
     */
    private void queueSwitchPathTask(String path, OnSwitchStatusListener statusListener,
                                     boolean filterGreen) {
        // The switching flag is raised before the task is queued, so a second switch request is
        // rejected right away.
        beginSwitching();
        enqueueTask(new SwitchPathTask(this, path, statusListener, filterGreen));
    }

    /**
     * Dispatches on the file kind: still images and gifs are prepared on the calling thread, and
     * any other path goes to a SwitchPathTask.
     */
    private void switchFileInternal(String path, boolean filterGreen, OnSwitchStatusListener listener) {
        // A bitmap that fails to prepare is reported before the switching flag is raised, so the
        // layer stays free for another attempt.
        if (BitmapFileSource.isBitmapFile(path)) {
            BitmapFileSource bitmapFileSource = new BitmapFileSource(path);
            if (bitmapFileSource.prepare() == false) {
                final String info = "bitmap prepare error. path:" + path;
                LSOLog.e(info);
                if (listener != null) {
                    listener.onError("switchPath error. path " + path);
                }
                return;
            }
            beginSwitching();
            enqueueTask(new SwitchBitmapFileTask(this, bitmapFileSource, filterGreen, listener));
            return;
        }
        //gif文件。
        else if (AssetResolver.isGifFile(path)) {

            // Only the gif branch checks for release here, before a native decoder is opened.
            if (isReleased()) {
                if (listener != null) {
                    listener.onError("layer is released.");
                }
            } else {
                // A returned pointer of 0 means the decoder could not open the file.
                long gifPtr = LSONativeGifDecoder.openFile(path);

                if (gifPtr != 0) {
                    GifFileSource source = new GifFileSource(path);
                    boolean ret = source.prepare(context, gifPtr);
                    if (ret) {
                        beginSwitching();
                        // The gif source starts the switch task itself instead of going through
                        // pendingTasks.
                        source.startSwitch(new SwitchGifFileTask(this, source, listener));
                    } else {
                        if (listener != null) {
                            listener.onError("gif file is error. file path " + path);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError("switchGifPath error. maybe not support this file:" + path);
                    }
                }
            }
        } else {
            queueSwitchPathTask(path, listener, filterGreen);
        }
    }

    /**
     * Shared body of switchYuv420Data / switchNv12Data / switchNv21Data.
     * The layout parameter (YUV420P, NV12 or NV21) is the only thing
     * that differs between calls.
     */
    private void switchRawData(byte[] rawData, int w, int h, int rowStride,
                               LSODataFormatType layout, OnSwitchStatusListener listener) {
        // Rejects a released layer or a bad size; for example 1280x720 passes, while 1282x720
        // fails because 1282 % 4 is 2.
        if (isReleased() || isValidYuvSize(w, h) == false) {
            if (listener != null) {
                listener.onError("switchYuvData error. width and height must be 4x;, input is :" + w + " x " + h + "_type:" + layout);
            }
            return;
        }
        // Raw data is queued without raising the switching flag.
        enqueueTask(new SwitchYuvTask(this, w, h, rowStride, layout, rawData, listener));
    }

    /** Returns true when the caller should short-circuit after a reject. */
    private boolean checkSwitchAllowed(String caller, OnSwitchStatusListener listener) {
        // Checks run in order: an in-flight switch first, then visibility, so an INVISIBLE layer
        // rejects every switch; a true result means the caller must return.
        if (isSwitching()) {
            LSOLog.e(caller + " switch error. switching...");
            if (listener != null) {
                listener.onError("is switching. error");
            }
            return true;
        }
        if (isDisplayed() == false) {
            final String info = caller + " error. this layer is not display. layer info:" + this.toString();
            LSOLog.e(info);
            if (listener != null) {
                listener.onError(info);
            }
            return true;
        }
        return false;
    }

    /**
     * yuv switch entry-point validation: positive dims, divisible by 4.
     */
    private static boolean isValidYuvSize(int w, int h) {
        // Both sides must be positive multiples of 4; 0 or a negative value fails before the
        // modulo test.
        return w > 0 && h > 0 && w % 4 == 0 && h % 4 == 0;
    }

    /**
     * Chooses a scale policy by source area: with a 1920x1080 composition the limit is 518400, so
     * a 640x480 source (307200) gets ORIGINAL and a 1280x720 source (921600) gets PIP_TYPE.
     */
    private void autoScaleType() {
        //默认策略; 小于合成区域1/4
        if (cropFillComposition) {
            setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        } else if (originalWidth * originalHeight < compWidth * compHeight / 4) {
            setScaleType(LSOScaleType.ORIGINAL);
        } else {

            setScaleType(LSOScaleType.PIP_TYPE);
        }
    }

    /**
     * Records the start time that tick uses for its 6500 ms timeout.
     */
    final void beginSwitching() {
        switching.set(true);
        switchStartMillis = System.currentTimeMillis();
    }

    private void endSwitching() {
        switching.set(false);
        switchStartMillis = 0;
    }

    /**
     * Runs on the render thread each frame; a new source triggers a full rebuild, then the frame
     * is filtered and rendered.
     */
    protected final void updateTexture() {
        LayerFrameSource source = inputManager.pollSource();
        if (source != null) {
            // Rebuilds when the source object changes, when no renderer exists yet, or when the
            // frame size differs from the size last recorded.
            if (source != lastSource || renderer == null || originalWidth != source.width || originalHeight != source.height) {
                lastSource = source;
                // Source changed — tear down the old renderer and build
                // one for the new source size.
                if (renderer != null) {
                    renderer.release();
                    renderer = null;
                }
                // The renderer is sized to both the source and the composition, so a size change
                // needs a new one.
                renderer = new LayerRenderer(source.width, source.height, compWidth, compHeight);
                originalWidth = source.width;
                originalHeight = source.height;
                originalDurationUs = source.timestampUs;


                textureRenderer.setSize(previewWidth, previewHeight);

                //如果已设置了scaleType，保持设置的scale策略
                if (scaleType != LSOScaleType.NONE) {
                    // Reapplying the chosen policy recomputes the scale size for the new source
                    // dimensions.
                    setScaleType(scaleType);
                } else {

                    if (scaleFixed) {
                        //使用上次的固定scale值。此处需要重新调整scale的缩放比例.以便符合本次的素材尺寸
                        float scale = this.scaleWidth / originalWidth;
                        setScaledValue(originalWidth * scale, originalHeight * scale);
                    } else {
                        //默认自动设置Scale类型。
                        autoScaleType();
                    }
                }

                //如果已设置了position 按照position进行调整
                if (position != LSOLayerPosition.NONE) {
                    // A preset anchor is recomputed from the new scale size; otherwise the
                    // previous center coordinates are pushed to the new renderer.
                    setPosition(position);
                } else {
                    //保持上个素材的位置不变。
                    setPosition(positionX, positionY);
                }
                setRotation(rotation);

                //保持上次的镜像效果.
                setLayerMirror(mirrorX, mirrorY);

                //保持上个素材的透明度效果
                setOpacityPercent(this.opacityPercent);

                // The source asks for green matting: switch this layer to
                // GREEN_MATTING with level 0 and min threshold 0.
                if (source.greenMattingRequired) {
                    // A source that needs matting switches the layer to green matting with level 0
                    // and a green minimum of 0.
                    setGreenMattingType(LSOGreenMattingType.GREEN_MATTING);
                    setGreenMattingLevel(0);
                    setMattingGreenMinThreshold(0.0f);
                }

                input = inputManager.getCurrentInput();
                originalPath = input.sourcePath;

                //build 通知。
                {
                    // The switch ends only when a rebuilt source arrives; a surface listener is
                    // called only when the input has no generic listener.
                    endSwitching();
                    if (input.listener != null) {
                        input.listener.onSuccess(this, originalWidth, originalHeight);
                    } else if (input instanceof SurfaceInput) {
                        SurfaceInput panel = (SurfaceInput) input;
                        if (panel.surfaceListener != null) {
                            panel.surfaceListener.onSurfaceLayerCreated(this);
                        }
                    }
                }
            }
            // Each frame the source texture goes through processTexture, and the renderer's output
            // id replaces textureId for drawFrame.
            textureId = source.textureId;
            if (textureId != -1) {
                textureId = processTexture(textureId);
                textureId = renderer.renderTexture(textureId);
            } else {
                LSOLog.e("get texture id =-1");
            }
        } else {
            LSOLog.d("ZSLayer is empty, layer name:" + this.name);
        }
    }


    /**
     * Sets the original (source) size of this layer.
     */
    protected final void setOriginalSize(int width, int height) {
        // Only records the size; no renderer or scale is updated.
        this.originalWidth = width;
        this.originalHeight = height;
    }

    /**
     * Sets the composition and preview sizes and recenters the layer.
     */
    protected final void setCompositionSize(int compWidth, int compHeight, int previewWidth, int previewHeight) {
        // Recenters the layer on the new canvas, for example (360, 640) for 720x1280, but does not
        // push anything to the renderer.
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        positionX = compWidth / 2.0f;
        positionY = compHeight / 2.0f;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    /** The render thread's name for setCompositionSize, when the composition or view size changes. */
    void resize(int compWidth, int compHeight, int previewWidth, int previewHeight) {
        setCompositionSize(compWidth, compHeight, previewWidth, previewHeight);
    }

    /** For a layer drawn outside the stacks (the border layer): runs its tasks and takes its newest frame. */
    final void prepareFrame() {
        // Tasks run first, so a queued switch can install its input before the frame is polled.
        tick();
        updateTexture();
    }

    /**
     * 添加滤镜。
     */
    public void addFilter(LanSongFilter filter) {
        // Only filterChain is searched for duplicates, so a filter still waiting in
        // pendingAddFilters can be queued a second time.
        synchronized (filterLock) {
            if (filter != null) {
                boolean isFind = false;

                for (FilterNode node : filterChain) {
                    if (node.filter.equals(filter)) //existed from last.
                    {
                        isFind = true;
                        break;
                    }
                }
                if (isFind)   // existed
                    return;

                // Both blur types are split into two passes, and each pass gets its own node in
                // the chain.
                if (filter instanceof LanSongGaussianBlurFilter) {
                    LanSongGaussianBlurFilter f = (LanSongGaussianBlurFilter) filter;
                    pendingAddFilters.add(new FilterNode(context, f.getBlurBody1()));
                    pendingAddFilters.add(new FilterNode(context, f.getBlurBody2()));
                } else if (filter instanceof LanSongBlurFilter) {
                    LanSongBlurFilter f = (LanSongBlurFilter) filter;
                    pendingAddFilters.add(new FilterNode(context, f.getBlurTime1()));
                    pendingAddFilters.add(new FilterNode(context, f.getBlurTime2()));

                } else {
                    pendingAddFilters.add(new FilterNode(context, filter));
                }
            }
        }
    }

    public void addInputOnGPU(LayerInput input) {
        // Hands the input straight to inputManager; it is picked up by the next pollSource in
        // updateTexture.
        inputManager.addInput(input);
    }

    protected final void releaseTexture() {

        // Deletes the last texture only when an input is set and a texture id was produced.
        if (textureRenderer != null && isEmpty() == false && textureId != -1) {
            textureRenderer.deleteTexture(textureId);
        }
    }

    /**
     * 设置后，释放时不再回调 onReleaseOnGPU.
     */
    protected final void markSkipGpuRelease() {
        skipGpuRelease = true;
    }

    /**
     * 取消导出时的XY轴镜像
     */
    public void cancelExportMirrorXY() {
        // Without the flag, drawFrame draws the texture unmirrored, whatever the export flags
        // hold.
        this.exportMirrorEnabled = false;
    }

    /**
     * 取消绿幕抠图，默认不开启绿幕
     */
    public void cancelGreenMatting() {
        // Only clears the flag; processTexture releases the matting object on its next pass.
        greenMattingEnabled.set(false);
    }

    public void cancelGreenMattingProtectRect() {
        // Does nothing when matting has never been set up.
        if (greenMatting != null) {
            greenMatting.cancelGreenMattingProtectRect();
        }
    }

    public void cancelLayerMirror() {
        // Does nothing before the first renderer exists, so the flags keep their old values.
        if (renderer != null) {
            // 普通绘制镜像
            mirrorX = false;
            mirrorY = false;
            renderer.setMirror(mirrorX, mirrorY);
        }
    }


    public void cancelMaskBitmap() {
        synchronized (this.maskLock) {
            // A cancel request overrides a set request that has not yet been processed.
            this.maskAction = 2;
        }
    }

    /**
     * 每帧调用: 执行队列中的任务，处理超时的切换。
     */
    protected final void tick() {
        //执行队列中的bitmap 切换。
        synchronized (pendingTasks) {
            // Java monitors are reentrant, so a task that enqueues another task from this thread
            // does not deadlock, and the new task runs in this same drain.
            while (pendingTasks.isEmpty() == false) {
                Runnable runnable = pendingTasks.removeFirst();
                runnable.run();
            }
        }

        // The video input is added back to inputManager only after its running flag turns false.
        if (videoInput != null && videoInput.isPendingRemoval()) {
            if (videoInput != null && videoInput.running.get() == false) {
                //数据源清空后在添加.
                inputManager.addInput(this.videoInput);
                videoInput = null;
            }
        }
        // If no new source arrives within 6500 ms of beginSwitching, the flag is cleared so that
        // new switch requests are accepted again.
        if (switching.get() && switchStartMillis > 0) {
            long timeDiff = System.currentTimeMillis() - switchStartMillis;
            if (timeDiff > 6500) {
                endSwitching();
            }
        }
    }

    protected final void resetFrameUpdated() {
        frameUpdated = false;
    }

    protected final void drawFrame() {
        if (textureRenderer != null) {

            // Export mirroring uses its own flags, separate from the preview mirrorX/mirrorY.
            if (exportMirrorEnabled) {
                textureRenderer.drawMirrored(textureId, exportMirrorX, exportMirrorY);
            } else {
                textureRenderer.draw(textureId);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs the layer details; no resources are freed here.
        super.finalize();
        LSOLog.d("ZSLayer finalize." + this.toString());
    }


    protected final void flushRenderer() {
        // Does nothing when textureRenderer is null.
        if (textureRenderer != null) {
            textureRenderer.flush();
        }
    }

    public LSOAIMattingType getAIMattingType() {
        return aiMattingType;
    }

    public LSOPoint getCenterPositionInView() {
        // Maps the composition center to view coordinates: with a 1080x1920 composition, a 540x960
        // preview and a center of (540, 960), the result is (270, 480).
        float width = this.positionX * this.previewWidth / this.compWidth;
        float height = this.positionY * this.previewHeight / this.compHeight;
        return new LSOPoint(width, height);
    }

    public int getCompHeight() {
        return this.compHeight;
    }

    public int getCompWidth() {
        return this.compWidth;
    }

    public LSORect getCurrentRectInView() {
        // Each axis is scaled separately, so a preview with a different aspect ratio stretches the
        // rectangle.
        float scaleRatioWidth = (float) this.previewWidth / this.compWidth;
        float scaleRatioHeight = (float) this.previewHeight / this.compHeight;
        // Left and top are the center minus half the scaled size; for example a center of (540,
        // 960) and a size of 540x960 give a top-left of (270, 480) before the view scaling.
        LSORect rect = new LSORect((this.positionX - this.scaleWidth / 2) * scaleRatioWidth, (this.positionY - this.scaleHeight / 2) * scaleRatioHeight, this.scaleWidth * scaleRatioWidth,
                this.scaleHeight * scaleRatioHeight);

        return rect;
    }

    /**
     * @hide
     */
    public int getGreenMattingDefaultLevel() {
        // The matting getters read from the matting object when one exists and otherwise return
        // the matching LSOColorNative value.
        if (this.greenMatting != null) {
            return this.greenMatting.getGreenMattingDefaultLevel();
        }
        return LSOColorNative.a();
    }

    /**
     * 获取当前绿幕抠图Level值.
     *
     * @hide
     */
    public int getGreenMattingLevel() {
        if (this.greenMatting != null) {
            return this.greenMatting.getLevelPercent();
        }
        return LSOColorNative.a();
    }

    /**
     * 返回绿幕类型
     *
     * @hide
     */
    public LSOGreenMattingType getGreenMattingType() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingType();
        }
        return LSOGreenMattingType.NONE;
    }

    /**
     * 获取硬件抠图类型，相似度参数值
     */
    public float getHardWareSimilarityPercent() {
        if (this.greenMatting != null) {
            return this.greenMatting.getHardWareSimilarityPercent();
        }
        return 0.0f;
    }

    /**
     * 获取硬件抠图类型，平滑度参数.
     */
    public float getHardWareSmoothnessPercent() {
        if (this.greenMatting != null) {
            return this.greenMatting.getHardWareSmoothnessPercent();
        }
        return 0.0f;
    }

    public float getLayerHeight() {
        // Layer height is the scaled height in composition pixels, not the source height.
        return getScaleHeight();
    }

    public int getLayerIndex() {
        return this.layerIndex;
    }

    public float getLayerWidth() {
        return getScaleWidth();
    }

    /**
     * 返回蓝幕抠图，B rgb 范围上限
     *
     * @hide
     */
    public float getMattingBlueMaxThreshold() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingBlueMaxThreshold();
        }
        return LSOColorNative.m();
    }

    /**
     * 默认值B rgb 范围上限
     *
     * @hide
     */
    public float getMattingBlueMaxThresholdDefault() {
        return LSOColorNative.m();
    }

    /**
     * B rgb 范围上限的有效范围
     *
     * @hide
     */
    public Range<Float> getMattingBlueMaxThresholdRange() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingBlueMaxThresholdRange();
        }
        return new Range<Float>(LSOColorNative.k(), LSOColorNative.l());
    }

    /**
     * 返回蓝幕抠图，B rgb 范围下限
     *
     * @hide
     */
    public float getMattingBlueMinThreshold() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingBlueMinThreshold();
        }
        return LSOColorNative.j();
    }

    /**
     * 返回蓝幕抠图默认，B rgb 范围下限
     *
     * @hide
     */
    public float getMattingBlueMinThresholdDefault() {
        return LSOColorNative.j();
    }

    /**
     * 返回蓝幕抠图有效范围，B rgb 范围下限
     *
     * @hide
     */
    public Range<Float> getMattingBlueMinThresholdRange() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingBlueMinThresholdRange();
        }
        return new Range<Float>(LSOColorNative.h(), LSOColorNative.i());
    }

    /**
     * 返回绿幕抠图，G rgb 范围上限
     *
     * @hide
     */
    public float getMattingGreenMaxThreshold() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingGreenMaxThreshold();
        }
        return LSOColorNative.g();
    }

    /**
     * 默认值 绿幕抠图，G rgb 范围上限
     *
     * @hide
     */
    public float getMattingGreenMaxThresholdDefault() {
        return LSOColorNative.g();
    }

    /**
     * G rgb 范围上限的有效范围
     *
     * @hide
     */
    public Range<Float> getMattingGreenMaxThresholdRange() {
        // Unlike the red and blue range getters, this range never consults the matting object.
        return new Range<Float>(LSOColorNative.e(), LSOColorNative.f());
    }

    /**
     * 返回绿幕抠图，G rgb 范围下限
     *
     * @hide
     */
    public float getMattingGreenMinThreshold() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingGreenMinThreshold();
        }
        return LSOColorNative.d();
    }

    /**
     * 默认值 绿幕抠图，G rgb 范围下限
     *
     * @hide
     */
    public float getMattingGreenMinThresholdDefault() {
        return LSOColorNative.d();
    }

    /**
     * G rgb 范围下限的有效范围
     */
    public Range<Float> getMattingGreenMinThresholdRange() {
        // Like the green maximum range, this range comes from LSOColorNative values even when a
        // matting object exists.
        return new Range<Float>(LSOColorNative.b(), LSOColorNative.c());
    }

    /**
     * 返回绿幕抠图，R rgb 范围上限
     *
     * @hide
     */
    public float getMattingRedMaxThreshold() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingRedMaxThreshold();
        }
        return LSOColorNative.s();
    }

    /**
     * 默认值 绿幕抠图，R rgb 范围上限
     *
     * @hide
     */
    public float getMattingRedMaxThresholdDefault() {
        return LSOColorNative.s();
    }

    /**
     * R rgb 范围上限的有效范围
     *
     * @hide
     */
    public Range<Float> getMattingRedMaxThresholdRange() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingRedMaxThresholdRange();
        }
        return new Range<Float>(LSOColorNative.q(), LSOColorNative.r());
    }

    /**
     * 返回绿幕抠图，R rgb 范围下限
     *
     * @hide
     */
    public float getMattingRedMinThreshold() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingRedMinThreshold();
        }
        return LSOColorNative.p();
    }

    /**
     * 默认值 绿幕抠图，R rgb 范围下限
     *
     * @hide
     */
    public float getMattingRedMinThresholdDefault() {
        return LSOColorNative.p();
    }

    /**
     * R rgb 范围下限的有效范围
     *
     * @hide
     */
    public Range<Float> getMattingRedMinThresholdRange() {
        if (this.greenMatting != null) {
            return this.greenMatting.getMattingRedMinThresholdRange();
        }
        return new Range<Float>(LSOColorNative.n(), LSOColorNative.o());
    }

    /**
     * 获得素材设置的 名称
     */
    public String getName() {
        return this.name;
    }

    /**
     * 获取素材的透明度设置
     */
    public float getOpacityPercent() {
        return this.opacityPercent;
    }

    /**
     * 原始素材的时长,单位:微秒
     */
    public long getOriginalDurationUs() {
        return this.originalDurationUs;
    }


    /**
     * 获得原始素材的高度
     *
     * @hide
     */
    public int getOriginalHeight() {
        return originalHeight;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /**
     * 获得原始素材的宽度
     *
     * @hide
     */
    public int getOriginalWidth() {
        return originalWidth;
    }

    /**
     * 获得素材中心点 X坐标
     */
    public float getPositionX() {
        return this.positionX;
    }

    /**
     * 获得素材中心点 Y坐标
     */
    public float getPositionY() {
        return this.positionY;
    }

    /**
     * 返回当前素材中心点的 旋转角度
     *
     * @return 旋转角度值（度数）
     */
    public float getRotation() {
        return this.rotation;
    }

    /**
     * 获得素材的 缩放高度
     *
     * @hide
     */
    public float getScaleHeight() {
        return scaleHeight;
    }

    /**
     * 获得素材的 缩放宽度
     */
    public float getScaleWidth() {
        return scaleWidth;
    }

    /* resolves the active Surface source. Returns null when this
            layer is not backed by a Surface input (yuv / bitmap / video / gif).
    */
    public Surface getSurface() {
        if (input instanceof SurfaceInput) {
            return ((SurfaceInput) input).surface;
        }
        return null;
    }


    /* resolves the active SurfaceTexture source. */
    public SurfaceTexture getSurfaceTexture() {
        if (input instanceof SurfaceInput) {
            return ((SurfaceInput) input).surfaceTexture;
        }
        return null;
    }


    /**
     * 获取标签
     */
    public String getTag() {
        return tag;
    }

    /**
     * 返回当前素材是否可以处理触摸事件
     */
    public boolean getTouchEnable() {
        return touchEnabled.get();
    }

    public Object getUserObject() {
        return userObject;
    }

    /**
     * 如果当前素材是视频，返回视频控制类接口
     */
    public IVideoController2 getVideoController() {
        // For any non-video input this logs and returns null.
        if (this.input instanceof VideoInput) {
            return ((VideoInput) this.input).getController();
        } else {
            LSOLog.e("getVideoController is null. current input is not video input. " + this.input);
        }
        return null;
    }

    /**
     * @hide
     */
    public int getVisibility() {
        return visibility.get();
    }

    /**
     * @hide
     */
    protected final boolean isDisplayed() {
        // Any stored value other than INVISIBLE counts as displayed; setVisibility only ever
        // stores VISIBLE or INVISIBLE.
        return visibility.get() != View.INVISIBLE;
    }

    /**
     * 释放此层: 标记为已释放，统一释放 OpenGL资源、滤镜和数据源。
     */
    protected final void releaseLayer() {
        // Clears the switching state first, then frees everything under filterLock so
        // processTexture cannot run against freed filters.
        endSwitching();
        synchronized (filterLock) {
            // Set inside the lock, so code that checks isReleased after taking filterLock sees the
            // release.
            released.set(true);

            // Shared GPU buffers are released by the source size last recorded.
            GpuContextManager.getInstance().releaseBuffers(originalWidth, originalHeight);

            if (greenMatting != null) {
                greenMatting.releaseOnGPU();
                greenMatting = null;
            }
            // Pending removals, active filters and pending additions are all released, since none
            // of them will reach processTexture again.
            for (FilterNode node : pendingRemoveFilters) {
                node.release();
            }
            pendingRemoveFilters.clear();

            for (FilterNode node : filterChain) {
                node.release();
            }
            filterChain.clear();

            for (FilterNode node : pendingAddFilters) {
                node.release();
            }
            pendingAddFilters.clear();

            // maskLock is taken inside filterLock here; processTexture takes the two locks one
            // after the other, never nested.
            synchronized (maskLock) {
                if (maskBlendFilter != null) {
                    maskBlendFilter.release();
                    maskBlendFilter = null;
                }
            }


            if (this.renderer != null) {
                this.renderer.release();
                this.renderer = null;
            }

            if (this.inputManager != null) {
                this.inputManager.clear();
                this.inputManager = null;
            }

            if (this.textureOutListener != null) {

                // The callback is skipped when markSkipGpuRelease was called.
                if (skipGpuRelease == false) {
                    this.textureOutListener.onReleaseOnGPU();
                }
            }
            LSOLog.i("release layer." + this.toString());
        }
    }

    public boolean isEmpty() {
        return input == null;
    }

    /**
     * @hide
     */
    public boolean isFrameAvailable() {
        // Returns true unconditionally, whatever the input state.
        return true;
    }

    /**
     * 是否使用了 绿幕抠图
     *
     * @hidden
     */
    public boolean isGreenMatting() {
        return greenMattingEnabled.get();
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    /**
     * 此层是否已释放
     */
    public boolean isReleased() {
        return released.get();
    }

    /**
     * 是否图片正在切换中...
     */
    public boolean isSwitching() {
        return switching.get();
    }

    public boolean isVisibility() {
        // VISIBLE is the only value that counts here, while isDisplayed accepts anything except
        // INVISIBLE.
        return visibility.get() == View.VISIBLE;
    }


    /**
     * @hide
     */
    public boolean isYellowHoldEnable() {
        // Reports false when no matting object exists.
        if (this.greenMatting != null) {
            return this.greenMatting.isYellowHold();
        } else {
            return false;
        }
    }

    /**
     * 清空所有的滤镜
     *
     * @hide
     */
    public void removeAllFilter() {
        synchronized (this.filterLock) {
            if (this.filterChain.size() > 0) {
                // Active nodes leave filterChain at once, so the next frame draws without them
                // even before processTexture releases them.
                this.pendingRemoveFilters.addAll(this.filterChain);
                this.filterChain.clear();
            }
            // Nodes that were never added are moved to the removal list too, so they still get
            // released.
            this.pendingRemoveFilters.addAll(this.pendingAddFilters);
            this.pendingAddFilters.clear();
        }
    }

    /**
     * @hidden
     */
    public void removeFilter(LanSongFilter filter) {
        synchronized (filterLock) {

            if (filter != null) {

                // The same two-pass split as addFilter, so both halves of a blur are found and
                // removed.
                if (filter instanceof LanSongGaussianBlurFilter) {
                    LanSongGaussianBlurFilter f = (LanSongGaussianBlurFilter) filter;
                    markFilterForRemoval(f.getBlurBody1());
                    markFilterForRemoval(f.getBlurBody2());
                } else if (filter instanceof LanSongBlurFilter) {
                    LanSongBlurFilter f = (LanSongBlurFilter) filter;
                    markFilterForRemoval(f.getBlurTime1());
                    markFilterForRemoval(f.getBlurTime2());
                } else {
                    markFilterForRemoval(filter);
                }
            }
        }
    }

    /**
     * 重置此对象 在合成管道中的位置为居中，layout类型为适合，旋转和透明度为默认值。
     */
    public void resetLayout() {
        setPosition(compWidth / 2.0f, compHeight / 2.0f);
        // autoScaleType goes through setScaleType, which also clears any fixed size from
        // setScaledValue.
        autoScaleType();
        setRotation(0.0f);
        setOpacityPercent(1.0f);
    }

    public void resetPreviewTempSize() {

        // Without an earlier setPreviewTempSize, this restores the fields' default of 0.
        this.previewWidth = lastPreviewWidth;
        this.previewHeight = lastPreviewHeight;
    }

    /**
     * @hide
     */
    public void setAIMattingType(LSOAIMattingType aiMattingType) {

        this.aiMattingType = aiMattingType;
    }


    /**
     * 设置素材的中心点坐标
     *
     * @param x 中心点 的X视图坐标
     * @param y 中心点 的Y视图坐标
     */
    public void setCenterPositionInView(float x, float y) {
        //将视图坐标系下的点转换到合成坐标系下
        setPosition(x * this.compWidth / this.previewWidth, y * this.compHeight / this.previewHeight);
    }

    /**
     * 设置导出时的镜像效果
     *
     * @param mirrorX 导出时X轴镜像
     * @param mirrorY 导出时Y轴镜像
     * @hide
     */
    public void setExportMirrorXY(boolean mirrorX, boolean mirrorY) {
        // Takes effect in drawFrame from the next draw onward.
        this.exportMirrorEnabled = true;
        this.exportMirrorX = mirrorX;
        this.exportMirrorY = mirrorY;
    }

    /**
     * 清空所有的滤镜，加入新的滤镜
     */
    public void setFilter(LanSongFilter filter) {
        synchronized (filterLock) {

            // Same as removeAllFilter, but the new filter is then queued in the same lock hold, so
            // no frame sees an empty chain between the two steps.
            if (this.filterChain.size() > 0) {
                this.pendingRemoveFilters.addAll(this.filterChain);
                this.filterChain.clear();
            }
            this.pendingRemoveFilters.addAll(this.pendingAddFilters);
            this.pendingAddFilters.clear();

            if (filter != null) {
                // Blur filters are split into two nodes, as in addFilter.
                if (filter instanceof LanSongGaussianBlurFilter) {
                    LanSongGaussianBlurFilter f = (LanSongGaussianBlurFilter) filter;
                    pendingAddFilters.add(new FilterNode(context, f.getBlurBody1()));
                    pendingAddFilters.add(new FilterNode(context, f.getBlurBody2()));
                } else if (filter instanceof LanSongBlurFilter) {
                    LanSongBlurFilter f = (LanSongBlurFilter) filter;
                    pendingAddFilters.add(new FilterNode(context, f.getBlurTime1()));
                    pendingAddFilters.add(new FilterNode(context, f.getBlurTime2()));
                } else {
                    pendingAddFilters.add(new FilterNode(context, filter));
                }
            }
        }
    }


    /**
     * 设置绿幕抠图的程度
     *
     * @param level 抠图的程度
     * @hide
     */
    public void setGreenMattingLevel(int level) {
        // Locked so the level cannot change while processTexture is running the matting pass.
        synchronized (filterLock) {
            if (this.greenMatting != null) {
                this.greenMatting.setLevelPercent(level);
            }
        }
    }

    /**
     * 设置绿幕保护区域; 开启 setMirrorProtectRect 时按素材镜像翻转
     *
     * @hide
     */
    public void setGreenMattingProtectRect(float left, float right, float bottom, float top) {
        if (this.greenMatting != null) {
            // Mirrors the normalized rectangle: with mirrorX, left 0.1 and right 0.3 become left
            // 0.7 and right 0.9.
            if (mirrorProtectRect) {
                if (isMirrorX()) {
                    float l = 1.0f - right;
                    right = 1.0f - left;
                    left = l;
                }
                if (isMirrorY()) {
                    float b = 1.0f - top;
                    top = 1.0f - bottom;
                    bottom = b;
                }
            }
            this.greenMatting.setGreenMattingProtectRect(left, right, bottom, top);
        }
    }

    /**
     * 使用选中的 绿幕抠图算法; 其他类型则取消抠图。
     *
     * @hide
     */
    public void setGreenMattingType(LSOGreenMattingType greenMattingType) {
        synchronized (filterLock) {
            // Red, green and blue matting create the shared matting object if needed; any other
            // type only clears the enabled flag.
            if (greenMattingType == LSOGreenMattingType.RED_MATTING || greenMattingType == LSOGreenMattingType.GREEN_MATTING ||
                    greenMattingType == LSOGreenMattingType.BLUE_MATTING) {
                if (greenMatting == null) {
                    greenMatting = new LSOGreenMatting();
                }
                this.greenMatting.setMattingType(greenMattingType);
                greenMattingEnabled.set(true);

            } else {
                cancelGreenMatting();
            }
        }
    }

    /**
     * 设置相似度
     *
     * @hide
     */
    public void setHardWareSimilarityPercent(float percent) {
        // Does nothing when matting has never been set up; the same holds for the other hardware
        // setters.
        if (this.greenMatting != null) {
            this.greenMatting.setHardWareSimilarityPercent(percent);
        }
    }

    /**
     * 设置平滑度
     */
    public void setHardWareSmoothnessPercent(float percent) {
        if (this.greenMatting != null) {
            this.greenMatting.setHardWareSmoothnessPercent(percent);
        }
    }

    /**
     * 是否开启溢出抑制
     */
    public void setHardWareSpillEnable(boolean isEnable) {
        if (this.greenMatting != null) {
            this.greenMatting.setHardWareSpillEnable(isEnable);
        }
    }

    /**
     * 镜像指定的素材.
     *
     * @param bX 表示是否沿着X轴水平方向翻转 true:翻转 false:不翻转
     * @param bY 表示是否沿着Y轴垂直方向翻转 true:翻转 false:不翻转
     */
    public void setLayerMirror(boolean bX, boolean bY) {
        // Calls made before the first renderer are dropped, and the flags are not stored either.
        if (renderer != null) {
            this.mirrorX = bX;
            this.mirrorY = bY;

            renderer.setMirror(bX, bY);
        }
    }

    /**
     * 设置素材上的 蒙版
     *
     * @param recycle 处理结束以后，是否自动Bitmap.recyle
     */
    public void setMaskBitmapWithRecycle(Bitmap mask, boolean recycle) {
        // Null or recycled bitmaps are ignored; if called twice before a frame, only the latest
        // bitmap is used.
        if (mask != null && mask.isRecycled() == false) {
            synchronized (maskLock) {
                pendingMaskBitmap = mask;
                maskAction = 1; //设置mask
                maskRecycle = recycle;
            }
        }
    }

    /**
     * 设置蓝幕抠图，B rgb 范围上限 .
     * 调用此函数前，请务必使用 setGreenMattingType开启蓝幕
     */
    public void setMattingBlueMaxThreshold(float threshold) {
        // This setter also requires the enabled flag, while the blue minimum and green setters
        // only need the matting object.
        if (greenMattingEnabled.get() && this.greenMatting != null) {
            this.greenMatting.setMattingBlueMaxThreshold(threshold);
        } else {
            LSOLog.e("setBlueEndColorPercent  error .enable:" + greenMattingEnabled.get());
        }
    }

    /**
     * @hide
     */
    public void setMattingBlueMinThreshold(float threshold) {

        if (this.greenMatting != null) {
            this.greenMatting.setMattingBlueMinThreshold(threshold);
        }
    }

    /**
     * 设置绿幕抠图，G rgb 范围上限
     *
     * @hide
     */
    public void setMattingGreenMaxThreshold(float threshold) {
        if (this.greenMatting != null) {
            this.greenMatting.setMattingGreenMaxThreshold(threshold);
        }
    }

    /**
     * 设置绿幕抠图，G rgb 范围下限
     *
     * @hide
     */
    public void setMattingGreenMinThreshold(float threshold) {
        if (this.greenMatting != null) {
            this.greenMatting.setMattingGreenMinThreshold(threshold);
        }
    }

    /**
     * 设置绿幕抠图，R rgb 范围上限
     *
     * @hide
     */
    public void setMattingRedMaxThreshold(float threshold) {
        if (greenMattingEnabled.get() && this.greenMatting != null) {
            this.greenMatting.setMattingRedMaxThreshold(threshold);
        } else {
            LSOLog.e("setRedEndColorPercent  error .enable:" + greenMattingEnabled.get());
        }
    }

    /**
     * 设置绿幕抠图，R rgb 范围下限
     *
     * @hide
     */
    public void setMattingRedMinThreshold(float threshold) {
        if (greenMattingEnabled.get() && this.greenMatting != null) {
            this.greenMatting.setMattingRedMinThreshold(threshold);
        } else {
            LSOLog.e("setMattingRedMinThreshold  error .enable:" + greenMattingEnabled.get());
        }
    }

    /**
     * 默认情况下, 调用setGreenMattingProtectRect(float left, float right, float bottom, float top) 参数会受到
     * 素材的setLayerMirror() 的镜像效果影响.如果您想无视镜像效果. 可以设置setMirrorProtectRect(false)
     *
     * @hide
     */
    public void setMirrorProtectRect(boolean protectRect) {
        mirrorProtectRect = protectRect;
    }

    /**
     * 设置镜像X轴, 参见 {@link ZSLayer#setLayerMirror(boolean, boolean)}。
     *
     * @param mirrorX 如果为true，表示镜像水平显示
     */
    public void setMirrorX(boolean mirrorX) {

        // Goes through setLayerMirror, so it is ignored before a renderer exists.
        setLayerMirror(mirrorX, this.mirrorY);
    }


    /**
     * 镜像Y轴, 参见 {@link ZSLayer#setLayerMirror(boolean, boolean)}。
     */
    public void setMirrorY(boolean mirrorY) {

        setLayerMirror(this.mirrorX, mirrorY);
    }

    /**
     * 设置层名称.
     *
     * @param name 名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 监听 此接口，在GPU上处理每一层的 textureID
     */
    public void setOnLayerTextureOutListener(OnLayerTextureOutListener l) {
        // The listener is called on the render thread inside processTexture, and onReleaseOnGPU is
        // called in releaseLayer.
        textureOutListener = l;
    }

    /**
     * 设置素材的透明度
     *
     * @param opacity 0.0~1.0 ,  0.0代表完全透明看不见，1的时候，完全不透明
     */
    public void setOpacityPercent(float opacity) {
        // Before a renderer exists, the value is not stored, so updateTexture reapplies the
        // previous opacity.
        if (renderer != null) {
            opacityPercent = opacity;
            renderer.setOpacity(opacity);
        }
    }

    /**
     * 设置素材中心点的 X,Y 坐标.
     *
     * @param x 合成坐标系中的 X 坐标
     * @param y 合成坐标系中的 Y 坐标
     */
    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
        // Free coordinates clear the preset anchor, so a later source switch keeps this point.
        position = LSOLayerPosition.NONE;

        if (renderer != null) {
            // The renderer's y axis is flipped: with a composition 1920 high, y = 480 is sent as
            // 1440.
            renderer.setPosition(x, compHeight - y);
        }
    }

    /**
     * 设置素材在合成画布中的位置
     */
    public void setPosition(LSOLayerPosition position) {

        float x;
        float y;

        float compositionWidth = compWidth;
        float compositionHeight = compHeight;

        // The preset is stored even when it maps to no coordinates, so updateTexture reapplies it
        // after each switch.
        this.position = position;

        //中心点,左边，右边，上边，下边
        boolean isNeedRest = true;

        // Anchors use the current scale size: LEFT_TOP with a 540x960 layer puts the center at
        // (270, 480).
        if (position == LSOLayerPosition.LEFT_TOP) {
            x = this.scaleWidth / 2;
            y = this.scaleHeight / 2;
        } else if (position == LSOLayerPosition.LEFT_BOTTOM) {
            x = this.scaleWidth / 2;
            y = compositionHeight - this.scaleHeight / 2;

        } else if (position == LSOLayerPosition.RIGHT_TOP) {
            x = compositionWidth - this.scaleWidth / 2;
            y = this.scaleHeight / 2;
        } else if (position == LSOLayerPosition.RIGHT_BOTTOM) {
            x = compositionWidth - this.scaleWidth / 2;
            y = compositionHeight - this.scaleHeight / 2;
        } else if (position == LSOLayerPosition.LEFT) {
            x = this.scaleWidth / 2;
            y = compositionHeight / 2;
        } else if (position == LSOLayerPosition.RIGHT) {
            x = compositionWidth - this.scaleWidth / 2;
            y = compositionHeight / 2;
        } else if (position == LSOLayerPosition.TOP) {
            x = compositionWidth / 2;
            y = this.scaleHeight / 2;
        } else if (position == LSOLayerPosition.BOTTOM) {
            x = compositionWidth / 2;
            y = compositionHeight - this.scaleHeight / 2;
        } else if (position == LSOLayerPosition.CENTER) {
            x = compositionWidth / 2;
            y = compositionHeight / 2;
        } else {
            // NONE or any other value leaves the current coordinates and the renderer untouched.
            x = 0;
            y = 0;
            isNeedRest = false;
        }
        if (isNeedRest) {
            this.positionX = x;
            this.positionY = y;

            if (renderer != null) {
                renderer.setPosition(x, compHeight - y);
            }
        }
    }

    /**
     * 临时设置预览界面的尺寸; 原尺寸被保存，可用 resetPreviewTempSize 恢复.
     */
    public void setPreviewTempSize(int width, int height) {

        // Only one level is saved, so two calls in a row lose the first saved size.
        this.lastPreviewWidth = this.previewWidth;
        this.lastPreviewHeight = this.previewHeight;

        //已变更后的素材宽高
        this.previewWidth = width;
        this.previewHeight = height;
    }

    /**
     * 设置素材中心点的 旋转角度
     *
     * @param angle 旋转角度，内部换算到 0~360
     */
    public void setRotation(float angle) {
        this.rotation = angle;
        // Normalizes the renderer's copy: 725 becomes 5 and -90 becomes 270, while getRotation
        // returns the value as it was passed.
        while (angle >= 360.0f) {
            angle -= 360.0f;
        }
        while (angle < 0) {
            angle += 360.0f;
        }
        if (renderer != null) {

            renderer.setRotation(angle);
        }
    }

    /**
     * 设置scale 策略
     *
     * @hide
     */
    public void setScaleType(LSOScaleType type) {
        this.scaleType = type;
        // Choosing a policy cancels a fixed size from setScaledValue.
        scaleFixed = false;
        RectSize rectSize;
        if (type == LSOScaleType.VIDEO_SCALE_TYPE) {
            rectSize = AssetResolver.videoSize(originalWidth, originalHeight, compWidth, compHeight);
        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {
            rectSize = AssetResolver.cropFillSize(originalWidth, originalHeight, compWidth, compHeight);

        } else if (type == LSOScaleType.PIP_TYPE) {
            rectSize = AssetResolver.pipSize(originalWidth, originalHeight, compWidth, compHeight);

        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            // FILL_COMPOSITION stretches to the canvas; ORIGINAL, NONE and any other type use the
            // source size.
            rectSize = new RectSize(compWidth, compHeight);
        } else {
            rectSize = new RectSize(originalWidth, originalHeight);
        }

        baseScaleWidth = rectSize.width;
        baseScaleHeight = rectSize.height;
        scaleWidth = rectSize.width;
        scaleHeight = rectSize.height;

        if (renderer != null) {
            renderer.setScaleSize(rectSize.width, rectSize.height);
        }
    }

    public LSOScaleType getScaleType() {
        return scaleType;
    }

    /**
     * 设置此贴片在合成画布中的缩放显示区域大小
     * 设置了此值以后，将原先视频的缩放策略将被清除，以便setScaledValue生效.
     *
     * @param width  单位:像素  合成画布尺寸像素
     * @param height 单位:像素  合成画布尺寸像素
     */
    public void setScaledValue(float width, float height) {
        // A fixed size clears the policy, so updateTexture rescales it by width on the next source
        // instead of reapplying a policy.
        this.scaleType = LSOScaleType.NONE;
        this.scaleFixed = true;

        this.scaleWidth = width;
        this.scaleHeight = height;

        if (renderer != null) {
            renderer.setScaleSize(width, height);
        }
    }

    /**
     * 设置标签
     */
    public void setTag(String tag) {

        this.tag = tag;
    }

    /**
     * 此图层是否可以处理触摸事件
     *
     * @param enabled true：可以 false：不可以
     */
    public void setTouchEnable(boolean enabled) {
        touchEnabled.set(enabled);
    }

    /**
     * @hide
     */
    public void setTouchRotateAngle(float touchRotateAngle) {
        this.touchRotateAngle = touchRotateAngle;
    }

    /**
     * 给当前素材添加用户对象。
     */
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    /**
     * 绿幕，蓝幕抠图是否启用硬件抠图
     *
     * @param bUsingHardwareAlg true:使用硬件辅助算法  false:软件抠图
     * @hide
     */
    public void setUsingHardWareAlg(boolean bUsingHardwareAlg) {
        if (this.greenMatting != null) {
            this.greenMatting.setUsingHardWareAlg(bUsingHardwareAlg);
        }
    }

    /**
     * 控制当前素材是否可以显示 / show or hide
     *
     * @param value View.VISIBLE:显示  View.INVISIBLE:不显示; 其他值按不显示处理
     * @hide
     */
    public void setVisibility(int value) {
        // Values such as View.GONE are stored as INVISIBLE.
        if (value == View.VISIBLE || value == View.INVISIBLE) {
            this.visibility.set(value);
        } else {
            this.visibility.set(View.INVISIBLE);
        }
    }

    /**
     * 设置当前素材 是否可以显示 / show or hide
     */
    public void setVisibility(boolean visibility) {
        setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 开启或者关闭 黄色背景抬高
     *
     * @hide
     */
    public void setYellowHoldEnable(boolean enable) {
        if (this.greenMatting != null) {
            this.greenMatting.setYellowHoldEnable(enable);
        }
    }

    public void setZSLayerSendMessageListener(LayerMessageSender listener) {
        this.messageListener = listener;
    }

    /**
     * 切换bitmap数据源。
     */
    public void switchBitmap(Bitmap srcBitmap, boolean filterGreen, OnSwitchStatusListener statusListener) {
        if (checkSwitchAllowed("switchBitmap", statusListener)) {
            return;
        }
        // Rejects null, recycled or empty bitmaps; this path queues its task without raising the
        // switching flag.
        if (isReleased() || srcBitmap == null || srcBitmap.isRecycled() || srcBitmap.getWidth() <= 0 || srcBitmap.getHeight() <= 0) {
            if (statusListener != null) {
                statusListener.onError("switchBitmap error. layer is released or bitmap ==null or bitmap is Recycled");
            }
            return;
        }

        enqueueTask(new SwitchBitmapTask(this, srcBitmap, filterGreen, statusListener));
    }

    public void switchCopyLayer(ZSLayer srcLayer, OnSwitchStatusListener statusListener) {
        if (checkSwitchAllowed("switchCopyLayer", statusListener)) {
            return;
        }
        // Copying from a released layer is refused before any task is queued.
        if (srcLayer == null || srcLayer.isReleased()) {
            if (statusListener != null) {
                statusListener.onError("layer is null or released." + srcLayer);
            }
            return;
        }
        enqueueTask(new SwitchCopyLayerTask(this, srcLayer, statusListener));
    }

    public void switchGreenFilePath(String newFile, OnSwitchStatusListener statusListener) {

        if (checkSwitchAllowed("switchGreenFilePath" + newFile, statusListener)) {
            return;
        }



        // Shares the path dispatch with switchPath, with filterGreen set to true.
        switchFileInternal(newFile, true, statusListener);
    }

    public void switchNv12Data(byte[] rawData, int w, int h, int rowStride, OnSwitchStatusListener statusListener) {
        if (checkSwitchAllowed("switchNv12Data", statusListener)) {
            return;
        }

        switchRawData(rawData, w, h, rowStride, LSODataFormatType.NV12, statusListener);
    }

    public void switchNv21Data(byte[] rawData, int w, int h, int rowStride, OnSwitchStatusListener statusListener) {
        if (checkSwitchAllowed("switchNv21Data", statusListener)) {
            return;
        }

        switchRawData(rawData, w, h, rowStride, LSODataFormatType.NV21, statusListener);
    }

    public void switchPath(String newFile, OnSwitchStatusListener statusListener) {
        if (checkSwitchAllowed("switchPath" + newFile, statusListener)) {
            return;
        }



        switchFileInternal(newFile, false, statusListener);
    }


    /**
     * Only the size's positivity is checked here, unlike the YUV paths that also require multiples
     * of 4.
     */
    public void switchRgbaData(byte[] srcData, int width, int height, OnSwitchStatusListener listener) {
        if (checkSwitchAllowed("switchRgbaData", listener)) {
            return;
        }
        if (isReleased() || width <= 0 || height <= 0) {
            if (listener != null) {
                listener.onError("switchRgbaData error. width and height must be 4x;, input is :" + width + " x " + height);
            }
            return;
        }
        enqueueTask(new SwitchRgbaTask(this, width, height, srcData, listener));
    }


    public void switchSurface(int w, int h, OnSwitchSurfaceListener surfaceListener) {
        // No status listener is passed in, so every rejection, including the not-displayed case,
        // reaches the surface listener as "is switching. error".
        if (checkSwitchAllowed("switchSurface", null)) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceLayerError("is switching. error");
            }
            return;
        }

        if (w <= 0 || h <= 0) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceLayerError("addSurfaceLayer error. not support this size " + w + " x " + h);
            }
            return;
        }
        // The switching flag is raised before queueing, as for file paths.
        beginSwitching();
        enqueueTask(new SwitchSurfaceTask(this, w, h, surfaceListener));
    }

    public void switchSurface(int w, int h, boolean bmpAlwaysFit, OnSwitchSurfaceListener surfaceListener) {
        if (checkSwitchAllowed("switchSurface", null)) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceLayerError("is switching. error");
            }
            return;
        }
        if (w <= 0 || h <= 0) {
            if (surfaceListener != null) {
                surfaceListener.onSurfaceLayerError("addSurfaceLayer error. width height is " + w + " x " + h);
            }
            return;
        }
        beginSwitching();
        enqueueTask(new SwitchSurfaceSizedTask(this, w, h, surfaceListener, bmpAlwaysFit));
    }

    /**
     * 切换YUV420P数据源
     */
    public void switchYuv420Data(byte[] rawData, int w, int h, int expectedRowStride, OnSwitchStatusListener statusListener) {
        if (checkSwitchAllowed("switchYuv420Data", statusListener)) {
            return;
        }

        switchRawData(rawData, w, h, expectedRowStride, LSODataFormatType.YUV420P, statusListener);
    }

    @Override
    public String toString() {
        // Gives the path and source size that the log messages in this class include.
        StringBuilder sb = new StringBuilder();
        sb.append("Layer info: path=");
        sb.append(this.getOriginalPath());
        sb.append(" size=");
        sb.append(this.getOriginalWidth());
        sb.append(" x ");
        sb.append(this.getOriginalHeight());
        return sb.toString();
    }
}
