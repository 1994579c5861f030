/*
 * Produces a matted texture from an input GL texture, using mask textures supplied by a
 * MattingCache. mattingTextureOnGPU asks the cache for a mask. When one exists, renderTexture
 * draws the input through a SegmentFilter with that mask into an offscreen RenderTarget. When none
 * exists, camera frames are only copied through a TextureFilter into their own target, and other
 * input is returned as is. init() has to run first to create the cache, and all methods create,
 * draw or release GL objects, so they belong on the thread that owns the EGL context.
 */
package com.lansosdk.MattingAPI;

import android.opengl.GLES20;
import android.util.Log;

public class LSOAiMattingCamera
{
    private static String TAG = "ObdeTix";

    private RenderTarget cameraRenderTarget = null; // 生成相机的时候
    private RenderTarget renderTarget = null; // 抠图的时候
    private TextureFilter textureFilter = null;

    /**
     * Created lazily by renderTexture with the flip flags of its first call; later calls reuse it
     * until changeCameraOnGPU or releaseOnGPU discards it.
     */
    private SegmentFilter mattingFilter=null;
    /**
     * Null until init() and set back to null by releaseOnGPU; while null, mattingTextureOnGPU
     * hands back the input texture unchanged.
     */
    private MattingCache cache;


    /**
     * Mask texture id from the most recent cache lookup, with -1 meaning no mask.
     */
    private int lastResult = -1;

    public LSOAiMattingCamera()
    {
    }

    public void init() {
        cache = new MattingCache();
    }

    /**
     * 传入一个2D纹理,返回该纹理抠图后的纹理.
     *
     * @param texId  2D RGBA 纹理
     * @param width  传入纹理的宽
     * @param height 传入纹理的高.
     * @return 抠图后的纹理
     */
    public int mattingSample2DTextureOnGPU(int texId,int width, int height) throws Exception
    {
        GLES20.glGetError();
        // A plain 2D texture is treated as non-camera input with no flips and the default matrix.
        return   mattingTextureOnGPU(false,  texId,  GLMatrices.DEFAULT_MATRIX, false, false,  width,  height);
    }


    /**
     * 处理图像输入,获取抠图后的纹理.
     *
     * @param fromCamera 传入的是否是相机纹理,是置为true, 不是置为false;
     * @param textureId  传入的纹理id
     * @param matrix     纹理矩阵, 本函数内未使用.
     * @param isYFlip    是否对传入的纹理作Y轴翻转.
     * @param width      传入纹理的宽
     * @param height     传入纹理的高.
     * @return 抠图后的纹理, 没有结果时返回传入的纹理.
     */
    public int mattingTextureOnGPU(boolean fromCamera, int textureId, float[] matrix, boolean isCameraVFlip, boolean isYFlip, int width, int height) throws Exception
    {
        // Reading the GL error flag here discards an error left pending by earlier GL calls before
        // this pipeline issues its own.
        GLES20.glGetError();
        if (cache != null) {
            // 从缓存中找抠图结果
            int cacheTextureId = cache.getMattingTexture(fromCamera, isCameraVFlip, isYFlip, textureId, width, height);
            // The cache answers -1 when it has no mask for this frame yet.
            lastResult = cacheTextureId;
            if(lastResult!=-1) { //如果缓存中有结果，则渲染缓存结果
                return renderTexture(fromCamera, isCameraVFlip, isYFlip, textureId, width, height, lastResult);
            }
            else if (fromCamera) {  // 如果是相机的,直接渲染相机纹理并返回
                // Rebuilds when the camera size changes. For example, a switch from 1280x720 to
                // 720x1280 fails the size test, so changeCameraOnGPU drops every size-bound
                // object, the matting filter and its target included, and a new 720x1280 target is
                // made. textureFilter is tested first, so cameraRenderTarget is not read while it
                // is null.
                if (textureFilter == null || cameraRenderTarget.getWidth() != width || cameraRenderTarget.getHeight() != height) {
                    changeCameraOnGPU();
                    cameraRenderTarget = new RenderTarget(width, height);
                    // 如果是纹理相机的，这里直接传true
                    textureFilter = new TextureFilter(isYFlip, isCameraVFlip);
                    textureFilter.setUseCameraInput(true);
                }

                // Draws the camera texture into an ordinary 2D texture of the same size, so the
                // caller gets a 2D texture even when no mask was found.
                cameraRenderTarget.bind();
                textureFilter.draw(textureId);

                // Rebinds the default framebuffer so the caller's next drawing does not land in
                // the offscreen target.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                return cameraRenderTarget.getTextureId();
            }

        }
        // 不处理，返回原始纹理
        return textureId;
    }



    // 不判断分辨率
    private int renderTexture(boolean fromCamera, boolean isCameraVFlip, boolean isYFlip, int textureId, int width, int height, int texId) {
        if (texId != -1) {
            try {
                // The target is sized only on creation; later calls with other dimensions keep
                // drawing into the first size until changeCameraOnGPU resets it.
                if (mattingFilter == null) {
                    mattingFilter = new SegmentFilter(fromCamera, isCameraVFlip, isYFlip);
                    renderTarget = new RenderTarget(width, height);
                }

                // The cached mask is handed to the filter before the input texture is drawn into
                // renderTarget.
                mattingFilter.setMaskTexture(texId);
                renderTarget.bind();
                if (mattingFilter != null) {
                    mattingFilter.draw(textureId);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                return renderTarget.getTextureId();

            }catch (Exception e){
                // Any failure while drawing is logged, and the method falls back to returning the
                // input texture.
                Log.e("ObdeTix" ,"draw texture error. ",e);
            }
        }

        return textureId;
    }


    /**
     * 释放资源,此函数和 mattingTextureOnGPU要在同一个EGL线程中.
     */
    public void releaseOnGPU() {
        // Unlike changeCameraOnGPU, this also drops the cache reference, so init() has to run
        // again; until then frames pass through unchanged.
        if (cache != null) {
            cache.release();
            cache = null;
        }

        if (cameraRenderTarget != null) {
            cameraRenderTarget.release();
            cameraRenderTarget = null;
        }

        if (textureFilter != null) {
            textureFilter.release();
            textureFilter = null;
        }

        if (mattingFilter != null) {
            mattingFilter.release();
            mattingFilter = null;
        }

        if (renderTarget != null) {
            renderTarget.release();
            renderTarget = null;
        }
        lastResult = -1;
        Log.i(TAG, "LSOAiMattingCamera  release...");
    }

    /**
     * 当切换摄像头时, 释放本实例里和分辨率宽高相关的渲染,设置等内容 ,调用本函数, 后一次调用mattingTextureOnGPU()函数中,会自动初始化对应分辨率的渲染
     */
    public void changeCameraOnGPU() {
        if (cameraRenderTarget != null) {
            cameraRenderTarget.release();
            cameraRenderTarget = null;
        }

        if (textureFilter != null) {
            textureFilter.release();
            textureFilter = null;
        }

        if (mattingFilter != null) {
            mattingFilter.release();
            mattingFilter = null;
        }

        if (renderTarget != null) {
            renderTarget.release();
            renderTarget = null;
        }
        // The cache object is released but its reference kept, so mattingTextureOnGPU keeps
        // querying it instead of passing frames through.
        if(cache!=null) {
            cache.release();
        }
        lastResult = -1; // 重置
    }
}
