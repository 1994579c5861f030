/*
 * Keeps the state of one layer in a camera composition and turns the layer's source texture into a
 * drawn frame. Other threads change filters, the mask and green matting only by filling queues and
 * flags under filterLock and maskLock; processTexture applies those changes at the start of the
 * next frame. Each frame a subclass calls setTexture, then renderFrame runs green matting, the
 * texture listener, the filter chain, the mask and the animation. The result then goes through the
 * LayerRenderer, which applies position, scale, rotation, mirror and opacity. drawOnGPU then draws
 * the current texture with the TextureRenderer that setSource created, so setSource must run
 * before initRenderer or any drawing.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Range;
import android.view.Surface;

import com.ObdeTix.LanSongFilter.LSOXMaskBlendFilter;
import com.ObdeTix.LanSongFilter.LanSongBlurFilter;
import com.ObdeTix.LanSongFilter.LanSongFilter;
import com.ObdeTix.LanSongFilter.LanSongGaussianBlurFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图层对象基类。
 * <p>
 * 本基类提供图层渲染的通用方法.
 * <p>
 */
public abstract class LSOCamLayer {

    /**
     * Only these two values are ever stored in visibility; setVisibility(int) turns any other flag
     * into INVISIBLE.
     */
    public final static int VISIBLE = 0;
    public final static int INVISIBLE = 4;
    /**
     * Type codes passed to the constructor; getTypeName turns each into a log label, and
     * setGreenMattingType refuses the MV and GIF types.
     */
    public final static int LAYER_TYPE_BITMAP = 1;
    public final static int LAYER_TYPE_MV = 2;
    public final static int LAYER_TYPE_GIF = 3;
    public final static int LAYER_TYPE_VIDEO = 4;
    public final static int LAYER_TYPE_CAMERA = 5;
    public final static int LAYER_TYPE_YUV = 6;
    public final static int LAYER_TYPE_SURFACE = 9;
    public final static int LAYER_TYPE_PLAYER = 10;
    public final static int LAYER_TYPE_RGBA = 11;
    public final static int LAYER_TYPE_COPY_LAYER = 12;
    public final static int LAYER_TYPE_BG_VIDEO = 13;
    public final static int LAYER_TYPE_BG_BITMAP = 14;
    public final static int LAYER_TYPE_GREEN_VIDEO = 15;


    /**
     * Display size in composition pixels, set by setScaleType or setScaledValue;
     * setPosition(LSOLayerPosition) uses half of each value to keep a preset-placed layer inside
     * the composition edges.
     */
    private float scaleHeight;
    private float scaleWidth;

    /**
     * Start at the source size and change only in setScaledValue, so after setScaleType they still
     * hold the source size or the last explicit size; getCurrentRectInView reads them.
     */
    private float layerWidth;
    private float layerHeight;

    protected int layerIndex = 0;

    /**
     * Set only by setSource; zero until then.
     */
    private long originalDurationUs;

    /**
     * Read by drawLayer only while exportMirrorXY is true.
     */
    private boolean exportMirrorX,exportMirrorY;

    /**
     * Created by startAnimation and applied as the last stage of processTexture.
     */
    private LayerAnimation animation;
    private LSOCamLayer nextLayer;
    private Context context;
    /**
     * 1.0 is fully opaque; it is stored only while a LayerRenderer exists, and setSourceSize
     * applies it again to a new renderer.
     */
    private float opacityPercent = 1.0f;
    /***公共参数**/
    private int layerType = 0;
    /**
     * Source pixel size; every GPU stage in processTexture renders at this size, whatever the
     * composition size.
     */
    protected int originalWidth, originalHeight;
    /**
     * View size in pixels, used to convert between view and composition coordinates and as the
     * viewport of both TextureRenderers.
     */
    private int previewWidth, previewHeight;
    private long timeUs;
    /**
     * Composition size; the layer's default position is its centre.
     */
    protected int compWidth, compHeight;

    /**
     * NONE means there is no preset; setSourceSize then keeps an explicit scaled size or falls
     * back to CROP_FILL_COMPOSITION.
     */
    protected LSOScaleType scaleType = LSOScaleType.NONE;
    /**
     * Layer centre in composition coordinates with y pointing down; both setPosition methods flip
     * y before passing it to the renderer.
     */
    private float positionX, positionY;
    private float rotation;
    private boolean mirrorX, mirrorY;
    /**
     * When true, drawLayer passes exportMirrorX and exportMirrorY to prepareDraw; this is separate
     * from the layer mirror held in mirrorX and mirrorY.
     */
    private boolean exportMirrorXY;
    /**
     * Set by setScaledValue and cleared by setScaleType; it tells setSourceSize to fit the
     * explicit size to a new source instead of applying a preset.
     */
    private boolean useScaledValue;
    /**
     * Preset placement that setSourceSize applies again; setPosition(float, float) sets it back to
     * NONE so an explicit position takes priority.
     */
    private LSOLayerPosition layerPosition = LSOLayerPosition.NONE;


    /***渲染相关**/
    private TextureRenderer renderer = null;
    /**
     * Places the processed texture into the composition; null means the layer is released (see
     * isReleased), and most transform setters then do nothing.
     */
    private LayerRenderer layerRenderer = null;
    /**
     * Created on first use by initSecondaryRenderer and released in release.
     */
    private TextureRenderer secondaryRenderer = null;

    private LayerSize cropSize;
    private String tag = "";
    private String name = "(null)";


    private String originalPath = null;
    /**
     * Stored by setFrameTime; subclasses can read it.
     */
    protected long frameTimeUs = 0;
    private Object userObject = null;

    private AtomicBoolean looping =  new AtomicBoolean(false);

    private boolean initialized = false;

    private AtomicBoolean touchEnable = new AtomicBoolean(true);
    private AtomicBoolean touching = new AtomicBoolean(false);
    private float touchRotateAngle;

    /**
     * -1 means no texture. renderFrame replaces currentTexture with each stage's output, while
     * lastTexture keeps the raw input given to setTexture.
     */
    private int currentTexture = -1, lastTexture = -1;
    /**
     * drawFrame refuses to draw while this is false; in this class only disableDraw writes it, so
     * a subclass has to set it to true.
     */
    protected boolean drawEnabled = false;
    private AtomicBoolean hiddenFlag = new AtomicBoolean(false);

    private AtomicInteger visibility = new AtomicInteger(VISIBLE);
    private int savedPreviewWidth;
    private int savedPreviewHeight;

    /**
     * Guards the three filter lists, greenMatting, lastFilter and outputTexture whenever
     * processTexture or release works on them.
     */
    private Object filterLock = new Object();
    /**
     * Nodes queued by setFilter and addFilter; the next processTexture moves them into filters.
     */
    private List<FilterNode> pendingAddFilters = new ArrayList<>();
    /**
     * 待移除的滤镜
     */
    private List<FilterNode> removedFilters = new ArrayList<>();

    /**
     * 滤镜列表.
     */
    private List<FilterNode> filters = new ArrayList<>();

    /**
     * false runs green matting before the texture listener and the filter chain, true runs it
     * after the filter chain.
     */
    private boolean afterGreenMatting = false;
    /**
     * The last FilterNode rendered. It is passed to the next node's render and finished in
     * renderFrame, and it is set to null whenever that node is released, so it never refers to a
     * released node.
     */
    private FilterNode lastFilter = null;
    /**
     * Created on first use by setGreenMattingType; processTexture releases it once
     * greenMattingEnabled is false.
     */
    public   LSOGreenMatting greenMatting = null;
    /**
     * Texture most recently returned by green matting; -1 until matting has rendered once.
     */
    private int outputTexture = -1;
    /**
     * Atomic so cancelGreenMatting can run on any thread; the matting object is released later, on
     * the thread that runs processTexture.
     */
    private AtomicBoolean greenMattingEnabled = new AtomicBoolean(false);
    private LSOAIMattingType aiMattingType = LSOAIMattingType.NONE;
    /**
     * Called every frame by processTexture and told to release in release.
     */
    public OnLayerTextureOutListener onLayerTextureOutListener;


    private LSOGreenMattingType greenMattingType = LSOGreenMattingType.NONE;
    /**
     * When true, setGreenMattingProtectRect mirrors the protect rectangle to match the layer
     * mirror.
     */
    private boolean mirrorProtectRect = true;
    /**
     * Built and released only inside processTexture and release, both under maskLock.
     */
    private FilterNode maskFilter = null; // 用于处理 Bitmap 蒙板的滤镜

    // 用于线程安全地更新 Bitmap
    private Object maskLock = new Object();
    /**
     * Bitmap handed over by setMaskBitmapWithRecycle; processTexture clears it once it has built
     * the mask filter.
     */
    private Bitmap maskBitmap = null;

    //0为没动作;1为生成Mask.2为取消Mask
    private int maskState = 0;
    /**
     * Passed with the bitmap to the mask filter when that filter is built.
     */
    private boolean maskInverted = false;

    /**
     * Only stores the type and context; the renderers come later from setSource and
     * setCompositionSize.
     */
    protected LSOCamLayer(int type, Context c) {
        layerType = type;
        context = c;
    }

    /**
     * Sets both fields so that lastTexture still holds the raw input after renderFrame overwrites
     * currentTexture with processed output.
     */
    protected final void setTexture(int texture) {
        currentTexture = texture;
        lastTexture = texture;
    }


    /**
     * 临时设置预览尺寸
     *
     * @param pWidth
     * @param pHeight
     */

    public void setPreviewTempSize(int pWidth, int pHeight) {
        // Calls do not nest: a second call overwrites the saved size, so resetPreviewTempSize then
        // restores the size that was in effect just before that second call.
        savedPreviewWidth = previewWidth;
        savedPreviewHeight = previewHeight;
        previewWidth = pWidth;
        previewHeight = pHeight;
    }

    public void resetPreviewTempSize() {
        previewWidth = savedPreviewWidth;
        previewHeight = savedPreviewHeight;
    }

    /**
     * Moves the layer to the composition centre; for example, 720x1280 gives (360, 640). A
     * LayerRenderer is created only if none exists, so an existing one keeps the sizes it was
     * built with.
     */
    protected final void setCompositionSize(int compW, int compH, int previewW, int previewH) {
        compWidth = compW;
        compHeight = compH;
        positionX = compW / 2.0f;
        positionY = compH / 2.0f;
        previewWidth = previewW;
        previewHeight = previewH;

        if (layerRenderer == null)
            layerRenderer = new LayerRenderer(originalWidth, originalHeight, compWidth, compHeight);
    }

    /**
     * Rebuilds the LayerRenderer for the new source and then applies the stored scale, position,
     * rotation, mirror and opacity again, so switching sources keeps the layer's layout. The new
     * renderer uses whatever composition size is stored at this point.
     */
    protected final void setSourceSize(int width, int height, String path) {
        originalWidth = width;
        originalHeight = height;

        originalPath = path;
        layerWidth = width;
        layerHeight = height;
        if (layerRenderer != null) {
            // The old renderer is released before it is replaced, so its resources are not kept.
            layerRenderer.release();
        }
        layerRenderer = new LayerRenderer(originalWidth, originalHeight, compWidth, compHeight);
        if (scaleType != LSOScaleType.NONE)
            setScaleType(scaleType);
        else {
            // Keeps the explicit width and takes the height from the new source's aspect ratio:
            // scaleWidth 540 with a 1080x1920 source gives factor 0.5 and a size of 540x960.
            if (useScaledValue) {
                float roundWidth = scaleWidth;
                float roundHeight = scaleHeight;
                roundWidth /= width;
                roundHeight = roundWidth;
                roundWidth *= width;
                roundHeight *= height;
                setScaledValue(roundWidth, roundHeight);
            } else setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
        }
        // A preset position wins; otherwise the stored centre is applied to the new renderer.
        if (layerPosition != LSOLayerPosition.NONE)
            setPosition(layerPosition);
        else
            setPosition(positionX, positionY);
        setRotation(rotation);
        setLayerMirror(mirrorX, mirrorY);
        setOpacityPercent(opacityPercent);
    }

    protected final void setTimeUs(long timeUs) {
        this.timeUs = timeUs;
    }

    /**
     * A running animation is not replaced: the new config is ignored and nextLayer stays
     * unchanged. A finished animation is released first, and a null config only clears it.
     */
    protected final void startAnimation(AnimationConfig animationConfig, LSOCamLayer nextLayer) {
        /**动画支持.**/
        if (animation != null) {
            if (animation.isRunning()) {
                LSOLog.i( "animation is running....");
                return;
            } else {
                animation.release();
                animation = null;
            }
        }
        if (animationConfig != null) {
            animation = new LayerAnimation( animationConfig);
            this.nextLayer = nextLayer;
        }
    }

    /**
     * Creates the TextureRenderer that initRenderer, drawLayer and drawFrame use. The rotation is
     * reset to 0 here but not passed to the LayerRenderer.
     */
    protected final void setSource(String path, int width, int height, long durationUs) {
        this.originalPath = path;
        this.originalWidth = width;
        this.originalHeight = height;
        this.originalDurationUs = durationUs;
        layerWidth = originalWidth;
        layerHeight = originalHeight;
        rotation = 0f;

        renderer = new TextureRenderer();

    }

    /**
     * Replaces the whole chain: every applied and queued node is marked for removal and the new
     * filter is queued; nothing changes on screen until the next processTexture. A null filter
     * only clears the chain.
     */
    public void setFilter(LanSongFilter filter)
    {
        synchronized (filterLock)
        {
            if(filters.size() > 0 ) {
                removedFilters.addAll(filters);
                filters.clear();
            }
            removedFilters.addAll(pendingAddFilters);
            pendingAddFilters.clear();

            if(filter != null) {

                //循环 , 高斯模糊.两次调用,添加两个.
                if (filter  instanceof LanSongGaussianBlurFilter) {
                    pendingAddFilters.add(new FilterNode( context, ((LanSongGaussianBlurFilter) filter).getBlurBody1()));
                    pendingAddFilters.add(new FilterNode( context, ((LanSongGaussianBlurFilter) filter).getBlurBody2()));
                }else if(filter  instanceof LanSongBlurFilter){
                    pendingAddFilters.add(new FilterNode( context, ((LanSongBlurFilter) filter).getBlurTime1()));
                    pendingAddFilters.add(new FilterNode( context, ((LanSongBlurFilter) filter).getBlurTime2()));
                } else
                    pendingAddFilters.add(new FilterNode( context, filter));

            }
        }

    }

    /**
     * Appends to the chain unless the applied chain already has a node whose filter equals this
     * one's first pass; null is ignored. The check looks only at filters, not at
     * pendingAddFilters.
     */
    public void addFilter(LanSongFilter  filter) {

        synchronized (filterLock)
        {
            if(filter != null) {
                // For the blur wrappers, the first pass stands for the whole filter in the
                // duplicate check.
                LanSongFilter first = (filter instanceof LanSongGaussianBlurFilter) ? ((LanSongGaussianBlurFilter) filter).getBlurBody1()
                        : (filter instanceof LanSongBlurFilter) ? ((LanSongBlurFilter) filter).getBlurTime1() : filter;
                for(FilterNode n:filters) //添加过,返回.
                {
                    if(n.filter.equals(first))
                        return ;
                    }

                if (filter  instanceof LanSongGaussianBlurFilter) {
                    pendingAddFilters.add(new FilterNode( context, ((LanSongGaussianBlurFilter) filter).getBlurBody1()));
                    pendingAddFilters.add(new FilterNode( context, ((LanSongGaussianBlurFilter) filter).getBlurBody2()));
                }else if(filter  instanceof LanSongBlurFilter){
                    pendingAddFilters.add(new FilterNode( context, ((LanSongBlurFilter) filter).getBlurTime1()));
                    pendingAddFilters.add(new FilterNode( context, ((LanSongBlurFilter) filter).getBlurTime2()));
                } else
                    pendingAddFilters.add(new FilterNode( context, filter));

            }
        }

    }






    /**
     * Runs on the rendering thread for each frame. It first applies queued changes (matting
     * release, filter removals and additions, mask build or cancel), then chains the texture
     * through matting, listener, filters, mask and animation. Each stage takes the previous
     * stage's output, and the last texture id is returned.
     */
    private int processTexture(int inputTexture) {
        synchronized (filterLock) {

            // Green matting is released here rather than in cancelGreenMatting, so the release
            // happens on the thread that renders.
            if(!greenMattingEnabled.get())  //绿幕取消.
            {
                if(greenMatting != null)
                {
                    greenMatting.releaseOnGPU();
                    greenMatting = null;
                }
            }

            // Removals come before additions. Each removed node is released and taken off
            // lastFilter, so the chain never renders a released node.
            if (removedFilters.size() > 0) {
                for (FilterNode node : removedFilters) {

                    if (filters.contains(node)) {
                        filters.remove(node);
                    }
                    if (node == lastFilter) lastFilter = null;
                    node.release();
                }
                removedFilters.clear();
            }

            if (pendingAddFilters.size() > 0) {

                for (FilterNode node : pendingAddFilters) {
                    // The contains check keeps a node from being added to the chain twice.
                    if (!filters.contains(node)) {
                        filters.add(node);
                    }
                }

                pendingAddFilters.clear();
            }
        }

        // The lock is taken separately from filterLock; release takes maskLock inside filterLock,
        // so the two locks are never taken in opposite orders.
        synchronized (maskLock) {
            // 处理蒙板的设置与取消（GPU 操作）
            if (maskState == 1 && maskBitmap != null) {
                // 1. 释放旧的滤镜
                if (maskFilter != null) {
                    if (maskFilter == lastFilter) lastFilter = null;
                    maskFilter.release();
                    maskFilter = null;
                }

                // 2. 创建新的蒙板滤镜并设置 Bitmap
                LSOXMaskBlendFilter e = new LSOXMaskBlendFilter();

                // The bitmap is uploaded here, on the rendering thread, rather than in
                // setMaskBitmapWithRecycle.
                e.setBitmapOnGPU(maskBitmap,maskInverted);
                maskFilter = new FilterNode(context,e);
                // Clearing the reference means the same bitmap is not built again on later frames.
                maskBitmap = null; // 清除待处理的 Bitmap

            }

            if (maskState == 2) { // 取消蒙板
                // 释放之前的蒙板滤镜
                if (maskFilter != null) {
                    if (maskFilter == lastFilter) lastFilter = null;
                    maskFilter.release();
                    maskFilter = null;
                }
            }
            // The state is reset whatever it was, so each set or cancel request is handled exactly
            // once.
            maskState  = 0;
        }




        synchronized (filterLock) {


            if(!afterGreenMatting){
                //绿幕处理
                if(greenMatting != null) {
                    inputTexture = greenMatting.renderOnGPU(context, inputTexture, originalWidth, originalHeight);
                    outputTexture = inputTexture;
                }
            }

            // A listener that returns -1 leaves the texture unchanged; an exception is logged and
            // the frame goes on with the unchanged texture.
            if(onLayerTextureOutListener != null)
            {
                try {
                    int textOut = onLayerTextureOutListener.textureProcessOnGPU(inputTexture,originalWidth,originalHeight);
                    if(textOut != -1)
                        inputTexture = textOut;
                }catch (Exception e)
                {
                    LSOLog.e("LSOCamLayer onLayerTextureOutListener  error. exception is ",e);
                }
            }

            if (filters.size() > 0) {
                int texId = inputTexture;
                // Each node renders the output of the one before it and receives the node rendered
                // before it; lastFilter carries that link over from earlier stages.
                for (FilterNode node : filters) {
                    texId = node.render(originalWidth, originalHeight, texId, lastFilter);
                    lastFilter = node;
                }
                inputTexture = texId;
            }

            if(afterGreenMatting){
                //绿幕处理
                if(greenMatting != null) {
                    inputTexture = greenMatting.renderOnGPU(context, inputTexture, originalWidth, originalHeight);
                    outputTexture = inputTexture;
                }
            }

            //蒙板
            if (maskFilter != null) {
                inputTexture = maskFilter.render(originalWidth, originalHeight, inputTexture, lastFilter);
                lastFilter = maskFilter;
            }

            // The animation runs last and works on the final texture before it is placed into the
            // composition.
            if (animation != null) {
                inputTexture = animation.render(originalWidth, originalHeight, inputTexture);
            }
            return inputTexture;
        }

    }


    /**
     * Depends on the TextureRenderer created by setSource; the viewport is set to the preview size
     * at this moment. It always returns 0.
     */
    protected int initRenderer() {
        if (layerRenderer == null) {
            layerRenderer = new LayerRenderer(originalWidth, originalHeight, compWidth, compHeight);
        }
        renderer.setViewportSize(previewWidth, previewHeight);

        LSOLog.d("create one layer. type is:" + getTypeName() + " path:" + getOriginalPath()
                + " size:" + getOriginalWidth() + " x " + getOriginalHeight());
        return 0;
    }


    /**
     * Does nothing when no texture is set. If processTexture or the LayerRenderer returns -1, the
     * error is reported and currentTexture stays -1, so drawFrame skips until the next setTexture.
     */
    protected void renderFrame() {

        if (currentTexture == -1) return;
        int outputTexture = processTexture(currentTexture);
        currentTexture = outputTexture;
        if (currentTexture == -1) {
            AssetResolver.reportError(toString());
            return;
        }

        currentTexture = layerRenderer.render(currentTexture);
        if (currentTexture == -1) {
            AssetResolver.reportError(toString());
            return;
        }


        // The last filter is finished only after the LayerRenderer has used its output.
        if (lastFilter != null)
            lastFilter.finishRender();

    }

    /**
     * Only stores the time; it always returns true.
     */
    protected final boolean setFrameTime(long timeUs) {

        frameTimeUs = timeUs;


        return true;
    }

    protected void drawFrame() {
        // Both a texture and drawEnabled are required; each missing case is reported as an error
        // for this layer.
        if (currentTexture == -1 || (!drawEnabled)) {
            AssetResolver.reportError(toString());
            return;
        }

        if (renderer != null) {
            renderer.drawTexture(currentTexture);
        }

    }

    /**
     * Frees every GPU object the layer owns while holding filterLock, and maskLock inside it for
     * the mask filter. Afterwards layerRenderer is null, so isReleased returns true and canDraw
     * refuses to draw.
     */
    protected void release() {

        synchronized (filterLock) {

            // The shared buffers are released by the source size, the same size every processing
            // stage used.
            GpuContextManager.getInstance().releaseBuffers(originalWidth, originalHeight);
            if(greenMatting != null) {
                greenMatting.releaseOnGPU();
                greenMatting = null;
            }
            if (animation != null) {
                animation.releaseOnGPU();
                animation = null;
            }
            for (FilterNode node : removedFilters)
                node.release();
            removedFilters.clear();
            for (FilterNode node : filters)
                node.release();
            filters.clear();
            for (FilterNode node : pendingAddFilters)
                node.release();
            pendingAddFilters.clear();
            synchronized (maskLock) {
                if (maskFilter != null) {
                    maskFilter.release();
                    maskFilter = null;
                }
            }
            lastFilter = null;

            if (layerRenderer != null) {
                layerRenderer.release();
                layerRenderer = null;
            }

            if (secondaryRenderer != null) {
                secondaryRenderer.release();
                secondaryRenderer = null;
            }

            if (renderer != null) {
                renderer.release();
                renderer = null;
            }

            // The listener is told to release its GPU work and is then dropped, so it is not
            // called again.
            if(onLayerTextureOutListener != null)
            {
                onLayerTextureOutListener.onReleaseOnGPU();
                onLayerTextureOutListener = null;
            }


            LSOLog.i( "release one layer." + toString());


        }
    }






    /**
     * 取消绿幕处理
     */
    public  void  cancelGreenMatting()
    {
        // Only clears the flag; the matting object is released at the next processTexture, and
        // until then the getters still read its values.
        greenMattingEnabled.set(false);
    }
    /**
     * Returns drawLayer to the plain prepareDraw() path.
     */
    public  void cancelExportMirrorXY()
    {
          exportMirrorXY = false;
    }
    /***
     * 取消保护绿幕矩形白名单
     */
    public void cancelGreenMattingProtectRect()
    {
        // Does nothing when no matting object exists.
        if(greenMatting!= null)
        {
            greenMatting.cancelGreenMattingProtectRect();
        }
    }

    /**
     * Like setLayerMirror, it changes nothing once the layer is released.
     */
    public void cancelLayerMirror() {

        if (layerRenderer != null) {
            mirrorX = false;
            mirrorY = false;
            layerRenderer.setMirror(false, false);
        }
    }

    public void cancelMaskBitmap() {
        synchronized (maskLock) {
            // Overwrites a pending set request, so a bitmap that has not been applied yet is
            // ignored by processTexture.
            maskState = 2;

        }
    }

    /**
     * 检查动画是否结束.
     *
     * @return true 如果结束. false 没有动画,或者正在播放
     */
    public boolean checkAnimationEndOnGPU() {
        if (animation == null) return false;
        else {
            if (animation.isEnded()) {
                return true;
            }
        }

        return false;
    }

    public LSOAIMattingType getAIMattingType()
    {
          return aiMattingType;
    }


    /**
     * Empty here; a subclass can do its own pausing.
     */
    protected void pause() {

    }

    /**
     * Only logs the layer; it frees no resources, so release still has to be called.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LSOLog.d("LSOCamLayer finalize." + toString());
    }

    protected final String getTypeName() {
        // The codes 7 and 8 are not defined and fall through to the unknown label together with
        // any other value.
        if (layerType == LAYER_TYPE_BITMAP) return "BITMAP";
        else if (layerType == LAYER_TYPE_MV) return "MV";
        else if (layerType == LAYER_TYPE_GIF) return "GIF";
        else if (layerType == LAYER_TYPE_VIDEO) return "VIDEO";
        else if (layerType == LAYER_TYPE_CAMERA) return "CAMERA";
        else if (layerType == LAYER_TYPE_YUV) return "YUV";
        else if (layerType == LAYER_TYPE_SURFACE) return "SURFACE";
        else if (layerType == LAYER_TYPE_PLAYER) return "PLAYER";
        else if (layerType == LAYER_TYPE_RGBA) return "RGBA";
        else if (layerType == LAYER_TYPE_COPY_LAYER) return "COPY_LAYER";
        else if (layerType == LAYER_TYPE_BG_VIDEO) return "LAYER_TYPE_BG_VIDEO";
        else if (layerType == LAYER_TYPE_BG_BITMAP) return "LAYER_TYPE_BG_BITMAP";
        else if (layerType == LAYER_TYPE_GREEN_VIDEO) return "LAYER_TYPE_GREEN_VIDEO";
        else return "unknown type(value=" + layerType + ")";
    }

    /**
     * 获取当前图层的绿幕处理百分比.
     *
     * @return 绿幕对象为空时返回默认值.
     */
    public int getGreenMattingLevel() {
        // Without a matting object, the native default level is returned and an error is logged.
        if (greenMatting != null)
            return greenMatting.getLevelPercent();
        else {
            LSOLog.e( "getGreenMattingLevel error. green matting object is null. return default value");
            return LSOColorNative.getDefaultGreenMattingLevel();
        }
    }
    /**
     * 获取当前图层的绿幕默认处理百分比.
     */
    public int  getGreenMattingDefaultLevel() {
        // Same fallback as getGreenMattingLevel, but without the log.
        if (greenMatting != null)
            return greenMatting.getGreenMattingDefaultLevel();
        else {
            return LSOColorNative.getDefaultGreenMattingLevel();
        }

    }
    public LSOGreenMattingType getGreenMattingType() {
        // NONE is returned when there is no matting object, even if greenMattingType was set for
        // an MV or GIF layer.
        if (greenMatting != null) {
            return greenMatting.getMattingType();
        } else {
            return LSOGreenMattingType.NONE;
        }
    }

    /**
     * The base class returns null; only a subclass can supply a Surface or SurfaceTexture.
     */
    public Surface getSurface() {

        return null;
    }


    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public String getTag() {
        return tag;
    }

    public boolean getTouchEnable() {
        return touchEnable.get();
    }


    public Object getUserObject() {
        return userObject;
    }

    public int getVisibility() {
        return visibility.get();
    }


    protected void onLayerStart() {

    }

    protected void onLayerStop() {

    }

    public boolean isBitmapLayer() {
        return (layerType == LAYER_TYPE_BITMAP);
    }

    /**
     * The base class always reports a frame as available.
     */
    public boolean isFrameAvailable() {
        return true;
    }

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
     * Depends only on layerRenderer, which release sets to null.
     */
    public boolean isReleased() {
        return (layerRenderer == null);
    }

    public boolean isTouching() {
        return touching.get();
    }

    public boolean isVideoLayer() {
        return (layerType == LAYER_TYPE_VIDEO);
    }

    public boolean isVisibility() {
        // True only for VISIBLE, since setVisibility stores nothing but VISIBLE or INVISIBLE.
        return (visibility.get() == VISIBLE);
    }

    protected final int getLastTexture() {
        return lastTexture;
    }

    /**
     * -1 until green matting has rendered at least once.
     */
    protected final int getOutputTexture() {
        return outputTexture;
    }

    /**
     * After this, drawFrame skips and reports an error until a subclass sets drawEnabled again.
     */
    protected final void disableDraw() {
        drawEnabled = false;
    }





    /**
     * 恢复图层布局.
     * <p>
     * 位置恢复到合成中心, 按当前缩放类型重新缩放, 旋转角度和透明度恢复为初始值.
     */
    public void resetLayout() {
        // setPosition(float, float) also clears any preset position. With scaleType NONE,
        // setScaleType restores the source size and drops an explicit scaled size.
        setPosition(compWidth / 2f, compHeight / 2f);
        setScaleType(scaleType);
        setRotation(0);
        setOpacityPercent(1);


    }

    /**
     * 设置AI抠图类型
     *
     * @param modelType
     */
    public void setAIMattingType(LSOAIMattingType modelType) {
        // Only stored; this class does not read it.
        aiMattingType = modelType;
    }


    public void setAfterDoGreenMatting(boolean after) {
        // Written without a lock; processTexture reads it on the next frame to decide where
        // matting runs.
        afterGreenMatting = after;
    }

    public void setAudioVolume(float volume) {
    }


    public void setCenterPositionInView(float x, float y) {
        // Converts view pixels to composition pixels: with a 360x640 preview and a 720x1280
        // composition, view (100, 200) becomes (200, 400).
        setPosition(x * compWidth / previewWidth, y * compHeight / previewHeight);
    }


    /** 设置图层导出的时候镜像
     *
     * @param mirrorX
     * @param mirrorY
     */
    public void setExportMirrorXY(boolean mirrorX,boolean mirrorY)
    {
        // Stays in effect until cancelExportMirrorXY and does not change the layer mirror used in
        // preview.
        exportMirrorXY = true;
        exportMirrorX = mirrorX;
        exportMirrorY = mirrorY;
    }

    protected final void drawLayer() {

        // Chooses the export mirror overload while exportMirrorXY is set and the default overload
        // otherwise.
        if (renderer != null) {
            if(exportMirrorXY){
                renderer.prepareDraw(exportMirrorX, exportMirrorY);
            }
            else
                renderer.prepareDraw();
        }
    }

    public void setGreenMattingLevel(int levelPercent) {
        // Taken under filterLock so the level does not change while processTexture is rendering
        // the matting.
        synchronized (filterLock) {
            if (greenMatting != null) {
                greenMatting.setLevelPercent(levelPercent);
                ;
            } else LSOLog.e( "setGreenMattingLevel error. green matting object is null");
        }
    }
    public void setGreenMattingProtectRect(float left,float right,  float top,float bottom)
    { if(greenMatting != null)
    {
        // With mirrorX, left 0.1 and right 0.4 are swapped to 0.4 and 0.1, then flipped to 0.6 and
        // 0.9, which is the same area seen in the mirrored image. Only the mirror state at call
        // time is used.
        if(mirrorProtectRect) {
            //镜像时, 交换并翻转保护区域的坐标.
            if ((isMirrorX())) {
                float tempL = right;
                right = left;
                left = tempL;

                left = 1.0f - left;
                right = 1.0f - right;
            }
            if ((isMirrorY())) {
                float tempB = bottom;
                bottom = top;
                top = tempB;


                top = 1.0f - top;
                bottom = 1.0f - bottom;

            }
        }

        greenMatting.setGreenMattingProtectRect( left,  right,   top,   bottom);

    }

    }
    /**
     * The type is stored even for the MV and GIF layers, which are then rejected. Red, green and
     * blue create a matting object or reuse the existing one along with its thresholds; any other
     * value cancels matting.
     */
    public void setGreenMattingType(LSOGreenMattingType greenType) {

        greenMattingType = greenType;

        if (layerType == LAYER_TYPE_MV || layerType == LAYER_TYPE_GIF) {
            LSOLog.e( "setGreenMattingType error. " + getTypeName() + " not support green matting");
            return;
        }

        synchronized (filterLock) {

            if (greenType == LSOGreenMattingType.RED_MATTING ||
                    greenType == LSOGreenMattingType.GREEN_MATTING || greenType == LSOGreenMattingType.BLUE_MATTING) {
                if (greenMatting == null)
                    greenMatting = new LSOGreenMatting();
                greenMatting.setMattingType(greenType);
                greenMattingEnabled.set(true);

            } else {
                cancelGreenMatting();
            }

        }


    }

    public void setLayerMirror(boolean isMirrorX, boolean isMirrorY) {
        // The mirror fields are updated only while a renderer exists, so a released layer keeps
        // its previous values.
        if (layerRenderer != null) {
            mirrorX = isMirrorX;
            mirrorY = isMirrorY;

            layerRenderer.setMirror(isMirrorX, isMirrorY);
        }

    }

    /**
     * The base class accepts no pushed frames; each push method only logs the layer type and drops
     * the data.
     */
    public void pushNV12Data(byte[] nv12Data) {
        LSOLog.e( "pushNV12Data error. current layer type is :" + getTypeName());
    }

    public void pushNV21Data(byte[] yuvData)
    {
        LSOLog.e( "pushNV21Data error. current layer type is :" + getTypeName());
    }

    public void pushRgbaData(byte[] rgbaData) {
        LSOLog.e( "pushRgbaData error. current layer type is :" + getTypeName());
    }



    public void pushYuv420Data(byte[] i420Data) {
        LSOLog.e( "pushNV12Data error. current layer type is :" + getTypeName());
    }


    /**
     * 把滤镜列表中对应的滤镜加入待移除列表.
     *
     * @param filter 要删除的滤镜.
     */
    private void markFilterRemoved(LanSongFilter filter)
    {
        // The caller must hold filterLock. Every applied node whose filter equals the given one is
        // marked, while queued nodes are not searched.
        for(FilterNode n:filters)
        {
            if(filter.equals(n.filter))
                removedFilters.add(n);
        }
    }

    /**
     * Has the same effect on the chain as setFilter(null).
     */
    public void removeAllFilter() {

        synchronized (filterLock)
        {
            if(filters.size() > 0 ) {
                removedFilters.addAll(filters);
                filters.clear();
            }
            removedFilters.addAll(pendingAddFilters);
            pendingAddFilters.clear();
        }
    }

    public void removeFilter(LanSongFilter filter) {
        synchronized (filterLock)
        {
            if(filter != null) {

                // For the blur wrappers, the first pass is marked here and the second pass is
                // marked by the shared call below.
                if (filter  instanceof LanSongGaussianBlurFilter) {
                    markFilterRemoved(((LanSongGaussianBlurFilter) filter).getBlurBody1());

                    filter = ((LanSongGaussianBlurFilter) filter).getBlurBody2();

                }else if(filter  instanceof LanSongBlurFilter){
                    markFilterRemoved(((LanSongBlurFilter) filter).getBlurTime1());
                    filter = ((LanSongBlurFilter) filter).getBlurTime2();
                }
                markFilterRemoved(filter);
            }
        }
    }

    /**
     * 增加绿幕保护区域时, 是否随图层镜像保护区域框; 默认 true.
     *
     * @param enable
     */
    public void setMirrorProtectRect(boolean enable) {
        // Applies only to later setGreenMattingProtectRect calls.
        mirrorProtectRect = enable;
    }





    /**
     * Keeps the other axis as it is; both setMirrorX and setMirrorY go through setLayerMirror and
     * do nothing on a released layer.
     */
    public void setMirrorX(boolean yes) {
        setLayerMirror(yes, mirrorY);
    }

    public void setMirrorY(boolean yes) {
        setLayerMirror(mirrorX, yes);
    }

    public void setLooping(boolean looping) {
        this.looping.set(looping);
    }


    public void setMaskBitmapWithRecycle(Bitmap maskBitmap, boolean inverted) {
        // A null or recycled bitmap is ignored without a message. If several calls come before one
        // frame, the last bitmap and inverted flag win.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            synchronized (maskLock) {
                // 将新的 Bitmap 赋值给成员变量，等待 GPU 线程处理
                this.maskBitmap = maskBitmap;
                maskState = 1;

                this.maskInverted = inverted;

            }
        }
    }

    /**
     * 设置图层蓝色通道最大分量阈值
     * <p>
     *
     * @param   threshold
     */
    public void setMattingBlueMaxThreshold(float threshold)
    {
        // Needs both the enabled flag and a matting object, and logs otherwise; the min-threshold
        // setters for green and blue check only for the object.
        if(  greenMattingEnabled.get() && greenMatting  != null) {
            greenMatting.setMattingBlueMaxThreshold(threshold);
        }
        else
            LSOLog.e( "setBlueEndColorPercent  error ."+"enable:"+greenMattingEnabled.get());
    }
    /**
     * 设置蓝色通道最小阈值
     * <p>
     *
     * @param   threshold
     */
    public void setMattingBlueMinThreshold(float threshold)
    {
        // Without the enabled check, the value still reaches a cancelled matting object until
        // processTexture releases it.
        if(  greenMatting  != null) {
            greenMatting.setMattingBlueMinThreshold(threshold);
        }
    }
    /**
     * 设置图层绿色通道最大分量阈值
     * <p>
     *
     * @param   threshold
     */
    public void setMattingGreenMaxThreshold(float threshold)
    {


        if(  greenMatting  != null) {
            greenMatting.setMattingGreenMaxThreshold(threshold);
        }
    }
    /**
     * 设置绿色通道最小阈值
     * <p>
     *
     * @param   threshold
     */
    public void setMattingGreenMinThreshold(float threshold)
    {
        if(  greenMatting  != null) {
            greenMatting.setMattingGreenMinThreshold(threshold);
        }
    }

    /**
     * 设置图层红色通道最大分量阈值
     * <p>
     *
     * @param   threshold
     */
    public void setMattingRedMaxThreshold(float threshold)
    {
        if(  greenMattingEnabled.get() && greenMatting  != null) {
            greenMatting.setMattingRedMaxThreshold(threshold);
        }
        else
            LSOLog.e( "setRedEndColorPercent  error ."+"enable:"+greenMattingEnabled.get());
    }
    /**
     * 设置红色通道最小阈值
     * <p>
     *
     * @param   threshold
     */
    public void setMattingRedMinThreshold(float threshold)
    {
        if(  greenMattingEnabled.get() && greenMatting  != null) {
            greenMatting.setMattingRedMinThreshold(threshold);
        }
        else
            LSOLog.e( "setMattingRedMinThreshold  error ."+"enable:"+greenMattingEnabled.get());

    }
    /**
     * 获取蓝色通道最大阈值
     */
    public float getMattingBlueMaxThreshold()
    { if( greenMatting  != null) {
        // Each threshold getter reads the matting object when one exists and otherwise returns the
        // matching native default.
        return greenMatting.getMattingBlueMaxThreshold();
    }
    return LSOColorNative.getBlueMaxThresholdDefault();
    }
    /**
     * 获取蓝色通道最小阈值
     */
    public float getMattingBlueMinThreshold()
    { if( greenMatting  != null) {
        return greenMatting.getMattingBlueMinThreshold();
    }
    return LSOColorNative.getBlueMinThresholdDefault();
    }
    /**
     * 获取绿色通道最大阈值
     */
    public float getMattingGreenMaxThreshold()
    { if( greenMatting  != null) {
        return greenMatting.getMattingGreenMaxThreshold();
    }
    return LSOColorNative.getGreenMaxThresholdDefault();
    }

    /**
     * 获取绿色通道最小阈值
     */
    public float getMattingGreenMinThreshold()
    { if( greenMatting  != null) {
        return greenMatting.getMattingGreenMinThreshold();
    }
    return LSOColorNative.getGreenMinThresholdDefault();
    }

    /**
     * 获取红色通道最大阈值
     */
    public float getMattingRedMaxThreshold()
    { if( greenMatting  != null) {
        return greenMatting.getMattingRedMaxThreshold();
    }
    return LSOColorNative.getRedMaxThresholdDefault();
    }
    /**
     * 获取红色通道最小阈值
     */
    public float getMattingRedMinThreshold()
    { if( greenMatting  != null) {
        return greenMatting.getMattingRedMinThreshold();
    }
    return LSOColorNative.getRedMinThresholdDefault();
    }
    /**
     * 获取各通道阈值的默认值
     */

    public float getMattingGreenMinThresholdDefault() {
        // These defaults come straight from the native side and do not depend on whether this
        // layer has a matting object.
        return LSOColorNative.getGreenMinThresholdDefault();
    }
    public float getMattingGreenMaxThresholdDefault() {
        return LSOColorNative.getGreenMaxThresholdDefault();
    }
    public float getMattingBlueMinThresholdDefault() {
        return LSOColorNative.getBlueMinThresholdDefault();
    }
    public float getMattingBlueMaxThresholdDefault() {
        return LSOColorNative.getBlueMaxThresholdDefault();
    }
    public float getMattingRedMinThresholdDefault() {
        return LSOColorNative.getRedMinThresholdDefault();
    }
    public float getMattingRedMaxThresholdDefault() {
        return LSOColorNative.getRedMaxThresholdDefault();
    }



    /**
     * 获取绿色最小阈值色彩范围
     */
    public Range<Float> getMattingGreenMinThresholdRange()
    {
       // The green ranges always come from the native side, while the blue and red ranges below
       // prefer the matting object's own range.
       return new Range<>(LSOColorNative.getGreenMinThresholdLower(),LSOColorNative.getGreenMinThresholdUpper());
    }

    /**
     * 获取绿色最大阈值色彩范围
     */
    public Range<Float> getMattingGreenMaxThresholdRange()
    {

       return new Range<>(LSOColorNative.getGreenMaxThresholdLower(),LSOColorNative.getGreenMaxThresholdUpper());
    }
    /**
     * 获取蓝色最小阈值色彩范围
     */
    public Range<Float> getMattingBlueMinThresholdRange()
    {
      // A matting object, when present, supplies the range; otherwise the native bounds are used.
      if(greenMatting != null)
      {
         return greenMatting.getMattingBlueMinThresholdRange();
      }

       return new Range<>(LSOColorNative.getBlueMinThresholdLower(),LSOColorNative.getBlueMinThresholdUpper());
    }

    /**
     * 获取蓝色最大阈值色彩范围
     */
    public Range<Float> getMattingBlueMaxThresholdRange()
    {
        if(greenMatting != null)
        {
            return greenMatting.getMattingBlueMaxThresholdRange();
        }
        return new Range<>(LSOColorNative.getBlueMaxThresholdLower(),LSOColorNative.getBlueMaxThresholdUpper());
    }
    /**
     * 获取红色最小阈值色彩范围
     */
    public Range<Float> getMattingRedMinThresholdRange()
    {
        if(greenMatting != null)
        {
            return greenMatting.getMattingRedMinThresholdRange();
        }

        return new Range<>(LSOColorNative.getRedMinThresholdLower(),LSOColorNative.getRedMinThresholdUpper());
    }

    /**
     * 获取红色最大阈值色彩范围
     */
    public Range<Float> getMattingRedMaxThresholdRange()
    {
        if(greenMatting != null)
        {
            return greenMatting.getMattingRedMaxThresholdRange();
        }
        return new Range<>(LSOColorNative.getRedMaxThresholdLower(),LSOColorNative.getRedMaxThresholdUpper());
    }





    public void setName(String name) {
       this.name = name;
    }


    public void setOnLayerTextureOutListener(OnLayerTextureOutListener listener)
    {
        // The listener is called each frame in processTexture; returning -1 there keeps the
        // incoming texture.
        onLayerTextureOutListener = listener;
    }

    public void setOpacityPercent(float opacity)
    {
        // Ignored, with the stored value unchanged, when there is no renderer.
        if (layerRenderer != null)
        {
            opacityPercent = opacity;

            layerRenderer.setOpacity(opacity);
        }

    }

    public void setPosition(float posX, float posY) {

        // On a released layer nothing is stored, not even the position fields.
        if (layerRenderer == null) return;

        positionX = posX;
        positionY = posY;
        layerPosition = LSOLayerPosition.NONE; //如果设置了位置,就取消预置位置,否则预置位置优先级高

        // Composition y points down and OpenGL y points up: with a composition height of 1280,
        // posY 300 becomes 980.
        float glFigureY = compHeight - posY;  //转到openGL坐标系
        layerRenderer.setPosition(posX, glFigureY);


    }

    public void setPosition(LSOLayerPosition position) {

        // Unlike the float overload, this one stores the position even without a renderer and
        // passes it to the renderer only when one exists.
        float tempPositionX = 0, tempPositionY = 0;
        boolean needSetValue = true;
        float portraitH = compHeight;
        float portraitW = compWidth;
        layerPosition = position;

        if (position == LSOLayerPosition.LEFT_TOP) {
            tempPositionX = scaleWidth / 2;
            tempPositionY = scaleHeight / 2;
        } else if (position == LSOLayerPosition.LEFT_BOTTOM) {
            tempPositionX = scaleWidth / 2;
            tempPositionY = portraitH - scaleHeight / 2;
        } else if (position == LSOLayerPosition.RIGHT_TOP) {
            tempPositionX = portraitW - scaleWidth / 2;
            tempPositionY = scaleHeight / 2;
        } else if (position == LSOLayerPosition.RIGHT_BOTTOM) {
            tempPositionX = portraitW - scaleWidth / 2;
            // With a 720x1280 composition and a 360x640 scaled size, RIGHT_BOTTOM gives (540,
            // 960), which is 320 in OpenGL y.
            tempPositionY = portraitH - scaleHeight / 2;
        } else if (position == LSOLayerPosition.LEFT) {
            tempPositionX = scaleWidth / 2;
            tempPositionY = portraitH / 2;
        } else if (position == LSOLayerPosition.RIGHT) {
            tempPositionX = portraitW - scaleWidth / 2;
            tempPositionY = portraitH / 2;
        } else if (position == LSOLayerPosition.TOP) {
            tempPositionX = portraitW / 2;
            tempPositionY = scaleHeight / 2;
        } else if (position == LSOLayerPosition.BOTTOM) {
            tempPositionX = portraitW / 2;
            tempPositionY = portraitH - scaleHeight / 2;
        } else if (position == LSOLayerPosition.CENTER) {
            tempPositionX = portraitW / 2;
            tempPositionY = portraitH / 2;
        } else {
            // NONE and any other value keep the current position, but layerPosition still takes
            // the new value.
            needSetValue = false;
        }

        if (needSetValue) {
            positionX = tempPositionX;
            positionY = tempPositionY;

            if (layerRenderer != null) {
                float glFigureY = portraitH - tempPositionY;  //转到openGL坐标系
                layerRenderer.setPosition(tempPositionX, glFigureY);
            }
        }


    }

    public void setRotation(float angleFromFigure) {
        // The raw angle is stored for getRotation, while the renderer gets it brought into 0 to
        // 360: -90 becomes 270 and 450 becomes 90.
        rotation = angleFromFigure;
        while (angleFromFigure >= 360.0f)
            angleFromFigure -= 360.0f;

        while (angleFromFigure < 0.0f)
            angleFromFigure += 360.0f;

        if (layerRenderer != null) {
            layerRenderer.setRotation(angleFromFigure);
        }
    }

    public void setScaleType(LSOScaleType type) {
        scaleType = type;
        // Choosing a preset drops any explicit size from setScaledValue, and the size is stored
        // even when there is no renderer.
        useScaledValue = false;//重置缩放值.

        LayerSize tmpSize;

        if (type == LSOScaleType.VIDEO_SCALE_TYPE) {

            tmpSize = AssetResolver.getVideoScaleSize(originalWidth, originalHeight, compWidth, compHeight);

        } else if (type == LSOScaleType.CROP_FILL_COMPOSITION) {

            tmpSize = AssetResolver.getCropFillSize(originalWidth, originalHeight, compWidth, compHeight);
        } else if (type == LSOScaleType.PIP_TYPE) {

            tmpSize = AssetResolver.getPipSize(originalWidth, originalHeight, compWidth, compHeight);
        } else if (type == LSOScaleType.FILL_COMPOSITION) {
            // FILL_COMPOSITION stretches the layer to exactly the composition size, whatever the
            // source's aspect ratio.
            tmpSize = new LayerSize(compWidth, compHeight);
        } else {
            // NONE and any other type show the layer at its source pixel size.
            tmpSize = new LayerSize(originalWidth, originalHeight);
        }

        scaleWidth = tmpSize.width;
        scaleHeight = tmpSize.height;

        if (layerRenderer != null) {
            layerRenderer.setScaledSize(tmpSize.width, tmpSize.height);
        }

    }

    public void setScaledValue(float width, float height) {
        // Only works while a renderer exists. It is the only method that also updates layerWidth
        // and layerHeight, and it clears scaleType so setSourceSize keeps this size.
        if (layerRenderer != null) {
            useScaledValue = true;
            scaleType = LSOScaleType.NONE;  //设置了宽高,就没有预置缩放类型了..
            layerRenderer.setScaledSize(width, height);
            layerWidth = width;
            layerHeight = height;
            scaleWidth = width;
            scaleHeight = height;
        }
    }

    /**
     * 设置用户Tag,一般用户存储用户的唯一性标记对象.
     *
     * @param tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnable.set(enable);
    }

    public void setTouchRotateAngle(float deltaAngle) {
        // Only stored; this class does not read it.
        touchRotateAngle = deltaAngle;
    }

    public void setTouching(boolean touching) {
        this.touching.set(touching);
    }


    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public void setVisibility(boolean visible) {
        setVisibility(visible? VISIBLE:INVISIBLE);
    }

    public void setVisibility(int flag) {
        // Any flag other than VISIBLE or INVISIBLE is stored as INVISIBLE.
        if (flag == VISIBLE || flag == INVISIBLE)
            this.visibility.set(flag);
        else
            this.visibility.set(INVISIBLE);
    }

    public  void setYellowHoldEnable( boolean enable)
    {
        if( greenMatting != null) {
            greenMatting.setYellowHoldEnable(enable);
        }
    }
    public boolean isYellowHoldEnable()
    {
        // False whenever there is no matting object.
        return (  greenMatting != null && greenMatting.isYellowHold());
    }
    protected final boolean canDraw() {
        if (isReleased()) {
            LSOLog.d( getTypeName() + "LSOCamLayer drawOnGPU error. has released...");
            return false;
        }

        // A hidden layer is not drawn, but it remains allocated and keeps its filters.
        if ((visibility.get() == INVISIBLE)) {
            if (hiddenFlag.get()) {
                hiddenFlag.set(false);
            }

            return false;
        }

        return true;
    }

    protected final void initSecondaryRenderer() {

        // Needs the TextureRenderer from setSource and a texture set at least once.
        if (renderer == null || lastTexture == -1)
            return;

        // Created once; its viewport and crop size are fixed at creation, so later preview size
        // changes do not reach it.
        if (secondaryRenderer == null) {
            secondaryRenderer = new TextureRenderer();
            secondaryRenderer.setViewportSize(previewWidth, previewHeight);

            cropSize = AssetResolver.getCropFillSize(originalWidth, originalHeight, previewWidth, previewHeight);
			secondaryRenderer.setCropSize((int)cropSize.width,(int)cropSize.height);
        }

        // Draws the raw input texture, not the filtered output of renderFrame.
        secondaryRenderer.drawTexture(lastTexture);
    }

    /**
     * 获取图层中心位置相对于预览窗口坐标(中心点为窗口左上角)
     *
     * @return 返回中中心坐标点位置.
     */
    public LSOPoint getCenterPositionInView() {
        // With a 720x1280 composition and a 360x640 preview, the centre (360, 640) maps to (180,
        // 320).
        float x = getPositionX() * ((float) previewWidth / compWidth);
        float y = getPositionY() * ((float) previewHeight / compHeight);
        return new LSOPoint(x, y);
    }
    public int getCompHeight() {

        return compHeight;
    }

    public int getCompWidth() {
        return compWidth;
    }
    /**
     * 获取当前图层在预览窗口中的矩形区域.
     * @return
     */
    public LSORect  getCurrentRectInView()
    {
        // The first two values are the top-left corner and the last two are the width and height
        // in view pixels, not edges. With a 360x640 preview, a 720x1280 composition, the layer
        // centred and 720x1280 in size, the result is (0, 0, 360, 640).
        float H = previewWidth;
        float W = previewHeight;

        float centerWidth = H /compWidth;
        float centerHeight = W /compHeight;
        float left = (getPositionX() - getLayerWidth() / 2 )*centerWidth;
        float top = (getPositionY()  - getLayerHeight() / 2 )*centerHeight;

        float right = getLayerWidth()*centerWidth;
        float bottom = getLayerHeight()*centerHeight;
        LSORect rect = new LSORect(left,top,right,bottom);
        return rect;
    }
    public float getLayerHeight() {
        return layerHeight;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public int getLayerType() {
        return layerType;
    }

    public float getLayerWidth() {
        return layerWidth;
    }

    public String getName() {
        return name;
    }


    public LSOCamLayer getNextLayer() {
        return nextLayer;
    }


    public float getOpacityPercent(){
        return opacityPercent;
    }


    public long  getOriginalDurationUs()
    {
        return originalDurationUs;
    }
    public int getOriginalHeight() {
        return originalHeight;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScaleHeight() {
        return scaleHeight;
    }

    public float getScaleWidth() {
        return scaleWidth;
    }


    public float  getAudioVolume(){
        // The base class has no audio; it logs and returns 1.0.
        LSOLog.e( "get Audio  Volume error. use parent LSOLayer method");
        return 1.0f;
    }
    protected final void endDraw() {
        // Ends the draw that drawLayer began.
        if (renderer != null)
            renderer.finishDraw();
    }

    /** Draws the layer's current frame onto the bound surface; nothing while released or hidden. */
    void drawOnGPU() {
        if (!canDraw()) return;
        // Preparing, drawing and finishing must come in this order on the same TextureRenderer.
        drawLayer();
        drawFrame();
        endDraw();
    }

    public IVideoController getVideoController() {
        // The base class has no video controller; it logs the type and returns null.
        LSOLog.e( "get video controller error. layer type is: " + getTypeName());
        return null;
    }



    @Override
    public String toString() {
        // Used in logs and error reports to identify the layer by type, path and source size.
        return "Layer info: type=" + getTypeName() + "; path=" + getOriginalPath()
                + " size=" + getOriginalWidth() + " x " + getOriginalHeight();
    }

    /**
     * 切换图片, 仅图片图层支持.
     * @param bmp
     * @param toNextBmpWithFadeAnimationConfig
     */
    public  void switchBitmap(Bitmap bmp,boolean toNextBmpWithFadeAnimationConfig){

        // Any layer type other than bitmap is rejected with a log.
        if(layerType != LAYER_TYPE_BITMAP){
            LSOLog.e( "only bitmap layer support this method (addBitmapLayer()). switch bitmap error. current layer type is :" + getTypeName());
            return ;
        }

    }

}
