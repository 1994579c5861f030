/*
 * Drives a native green-screen matting model through a long handle obtained from LSOColorNative.
 * The constructor creates the handle, and the first render call on the GL thread copies the model
 * assets into app storage and loads them; each frame is then passed to the native side as a
 * texture. renderCameraExtIdOnGPU first redraws the camera texture into an offscreen framebuffer
 * and mattes that copy, while renderOnGPU mattes the given texture directly. Setters forward
 * tuning values to the same handle, and releaseOnGPU frees the native model and GL objects so that
 * the next render starts the load again.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Range;

import com.ObdeTix.box.render.CameraTextureRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 绿幕抠图
 */
public class LSOGreenMatting {

    /**
     * Field initializers run before this body, so the handle created here is not overwritten by
     * the zero assigned at the declaration below.
     */
    public LSOGreenMatting() {
        nativeHandle = LSOColorNative.setupModel();
    }


    /**
     * Zero means no native model: releaseOnGPU sets it, and the constructor or loadModels replaces
     * it.
     */
    private long nativeHandle = 0;
    /**
     * Gates loadModels in both render methods; cleared only by releaseOnGPU.
     */
    private boolean modelLoaded = false;

    /**
     * The flag is set before anything else, so loading is attempted only once until the next
     * releaseOnGPU, even if a later step here throws.
     */
    private void loadModels(Context context) {
        modelLoaded = true;
        // A handle zeroed by releaseOnGPU is recreated here, so rendering after a release works on
        // a fresh model.
        if (nativeHandle == 0) {
            nativeHandle = LSOColorNative.setupModel();
        }

        // Each name resolves to a copy under the app files directory; a failed copy yields null,
        // which is passed on to loadModelPath unchanged.
        final String str1 = debugCopyAssets(context, ("gm10317A.dataModel"));
        final String str2 = debugCopyAssets(context, ("gm20317.so"));
        final String str3 = debugCopyAssets(context, ("gm30317.so"));
        final String str4 = debugCopyAssets(context, ("gm10317B.dataModel"));
        LSOColorNative.loadModelPath(str1, str2, str3, str4);
        LSOColorNative.setupModel2(nativeHandle);
        // Re-sends the stored type, and through setMattingType the stored level, to the loaded
        // model; threshold values are not re-sent here.
        setMattingType(mattingType);

    }

    /**
     * Returns the absolute path of a copy of the named asset. The copy is made only when no file
     * of that name exists yet, so an existing file is reused without comparing content; null comes
     * back when the copy or the rename fails.
     */
    public static String debugCopyAssets(Context context, String filename) {
        String outName = context.getFilesDir().getAbsolutePath() + "/" + filename;
        try {
            if (new File(outName).exists() == false) {
                // Writing to a .tmp file and renaming it afterwards means the final name appears
                // only after the whole asset has been written, so a partial copy is not taken as
                // finished on a later call.
                File tmpFile = new File(outName + ".tmp");
                try (InputStream is = context.getAssets().open(filename);
                     FileOutputStream fos = new FileOutputStream(tmpFile)) {
                    int readLen = 0;
                    byte data[] = new byte[7 * 1024];
                    while ((readLen = is.read(data)) > 0) {
                        fos.write(data, 0, readLen);
                    }
                }
                // A failed rename deletes the temporary file and returns null; the final name
                // still does not exist, so the next call copies again.
                if (tmpFile.renameTo(new File(outName)) == false) {
                    tmpFile.delete();
                    return null;
                }
                return outName;
            } else return outName;
        } catch (Exception e) {
            // Any exception, including a missing asset, is logged and ends in the null return
            // below.
            LSOLog.e("copy  asset error. " + filename);
        }
        return null;
    }

    /**
     * Offscreen target for the corrected camera frame; created on the first renderCameraExtIdOnGPU
     * call and rebuilt when the frame size changes.
     */
    private OffscreenFrameBuffer framebuffer = null;
    private CameraTextureRenderer cameraTexture = null;
    /**
     * Size the current framebuffer was built with, compared against every incoming frame.
     */
    private int framebufferWidth = 0;
    private int framebufferHeight = 0;

    /**
     * Pixel buffer reused by setBackGroundBitmap, reallocated only when the bitmap's byte size
     * changes.
     */
    private byte[] backgroundBytes = null;

    /**
     * Last level sent to native; it starts at the native default and is re-sent whenever the type
     * changes.
     */
    private int levelPercent = LSOColorNative.defaultLevelPercent();
    private boolean yellowHold = false;
    private LSOGreenMattingType mattingType = LSOGreenMattingType.GREEN_MATTING;


    /**
     * 获取指定的手机默认抠像等级。
     *
     * @return 默认抠像等级。
     */
    public int getGreenMattingDefaultLevel() {
        return LSOColorNative.greenMattingLevelDefault();
    }

    /**
     * 获取硬件抠图的相似度
     */
    public float getHardWareSimilarityPercent() {
        return LSOColorNative.getHardWareSimilarityPercent(nativeHandle);
    }

    /**
     * 获取硬件抠图的柔化度
     */
    public float getHardWareSmoothnessPercent() {
        return LSOColorNative.getHardWareSmoothnessPercent(nativeHandle);
    }

    /**
     * 返回抠像等级
     *
     * @return 抠像等级。 0~100
     */
    public int getLevelPercent() {
        return levelPercent;
    }

    /**
     * Threshold getters read the live value through the handle, while the Default and Range
     * getters use static native queries that need no handle.
     */
    public float getMattingBlueMaxThreshold() {
        return LSOColorNative.getBlueMaxThreshold(nativeHandle);
    }

    public float getMattingBlueMaxThresholdDefault() {
        return LSOColorNative.blueMaxThresholdDefault();
    }

    public Range<Float> getMattingBlueMaxThresholdRange() {
        // android.util.Range throws IllegalArgumentException if the native lower bound is above
        // the upper one.
        return new Range<>(LSOColorNative.blueMaxThresholdLower(), LSOColorNative.blueMaxThresholdUpper());
    }

    public float getMattingBlueMinThreshold() {
        return LSOColorNative.getBlueMinThreshold(nativeHandle);
    }

    public float getMattingBlueMinThresholdDefault() {
        return LSOColorNative.blueMinThresholdDefault();
    }

    public Range<Float> getMattingBlueMinThresholdRange() {
        return new Range<>(LSOColorNative.blueMinThresholdLower(), LSOColorNative.blueMinThresholdUpper());
    }

    public float getMattingGreenMaxThreshold() {
        return LSOColorNative.getGreenMaxThreshold(nativeHandle);
    }

    public float getMattingGreenMaxThresholdDefault() {
        return LSOColorNative.greenMaxThresholdDefault();
    }

    public Range<Float> getMattingGreenMaxThresholdRange() {
        return new Range<>(LSOColorNative.greenMaxThresholdLower(), LSOColorNative.greenMaxThresholdUpper());
    }

    public float getMattingGreenMinThreshold() {
        return LSOColorNative.getGreenMinThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最小阈值默认值。
     *
     * @return 绿色抠图最小阈值的默认值。
     */
    public float getMattingGreenMinThresholdDefault() {
        return LSOColorNative.greenMinThresholdDefault();
    }

    public Range<Float> getMattingGreenMinThresholdRange() {
        return new Range<>(LSOColorNative.greenMinThresholdLower(), LSOColorNative.greenMinThresholdUpper());
    }

    public float getMattingRedMaxThreshold() {
        return LSOColorNative.getRedMaxThreshold(nativeHandle);
    }

    public float getMattingRedMaxThresholdDefault() {
        return LSOColorNative.redMaxThresholdDefault();
    }

    public Range<Float> getMattingRedMaxThresholdRange() {
        return new Range<>(LSOColorNative.redMaxThresholdLower(), LSOColorNative.redMaxThresholdUpper());
    }

    public float getMattingRedMinThreshold() {
        return LSOColorNative.getRedMinThreshold(nativeHandle);
    }

    public float getMattingRedMinThresholdDefault() {
        return LSOColorNative.redMinThresholdDefault();
    }

    public Range<Float> getMattingRedMinThresholdRange() {
        return new Range<>(LSOColorNative.redMinThresholdLower(), LSOColorNative.redMinThresholdUpper());
    }

    /**
     * 返回抠像类型
     *
     * @return 抠像类型。
     */
    public LSOGreenMattingType getMattingType() {
        return mattingType;
    }

    /**
     * 获取黄色色键
     *
     * @return 是否启用黄色色键。
     */
    public boolean isYellowHold() {
        // Reports false for any type other than GREEN_MATTING, whatever setYellowHoldEnable stored
        // earlier.
        if (mattingType != LSOGreenMattingType.GREEN_MATTING) return false;
        return yellowHold;
    }

    /**
     * 释放模型运算所占用的资源。
     * <p>
     * 在OPENGL 线程中。
     */
    public void releaseOnGPU() {
        // Clearing modelLoaded together with the handle makes the next render call run loadModels
        // again.
        if (nativeHandle != 0) {
            LSOColorNative.releaseModelOnGPU(nativeHandle);
            nativeHandle = 0;
            modelLoaded = false;
        }

        // The framebuffer and renderer are dropped too, so renderCameraExtIdOnGPU rebuilds them at
        // the current size on its next call.
        if (framebuffer != null) {
            framebuffer.release();
            framebuffer = null;
        }
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
    }

    /**
     * 像素绿幕抠图。
     * <p>
     * 在GPU线程中被调用。
     *
     * @param context          Android 上下文。
     * @param cameraTextureId  原视频纹理ID。
     * @param cameraTextureMtx 输入数据纹理矩阵。
     * @param isCameraMirror   处理后的结果是否需要镜像。
     * @param width            原视频宽度。
     * @param height           原视频高度。
     * @return 抠图后的纹理 ID。
     */
    public int renderCameraExtIdOnGPU(Context context, int cameraTextureId, float[] cameraTextureMtx, boolean isCameraMirror, int width, int height) {
        // The model is loaded on the first frame, on this GL thread, with the Context passed in
        // here.
        if (modelLoaded == false) {
            loadModels(context);
        }
        // 创建一个OES纹理 矫正原纹理
        if (cameraTexture == null) {
            // On the first call the framebuffer and the camera renderer are built together; the
            // renderer is created with this call's texture id and kept until releaseOnGPU.
            framebuffer = new OffscreenFrameBuffer(width, height);
            framebufferWidth = width;
            framebufferHeight = height;
            cameraTexture = new CameraTextureRenderer(cameraTextureId);
            cameraTexture.setup();
        } else if (framebufferWidth != width || framebufferHeight != height) {
            // A size change replaces only the framebuffer and keeps the renderer; a 1280x720 frame
            // followed by a 720x1280 frame rebuilds it at 720x1280.
            framebuffer.release();
            framebuffer = new OffscreenFrameBuffer(width, height);
            framebufferWidth = width;
            framebufferHeight = height;
        }
        // Mirroring is set on every frame, so it can change between calls without rebuilding
        // anything.
        cameraTexture.setMirror(isCameraMirror);

        framebuffer.bind();
        cameraTexture.draw();
        // Restores the default framebuffer so that later drawing on this thread does not land in
        // the offscreen target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // 其矫正之后的 纹理 framebuffer.getTextureId()
        int correctedTextureId = framebuffer.getTextureId();
        // Mattes the redrawn copy held by the framebuffer, not the caller's texture.
        return LSOColorNative.mattingOneFrame(nativeHandle,
                width, height, correctedTextureId);
    }

    /**
     * 像素绿幕抠图。
     * <p>
     * 在GPU线程中被调用。
     *
     * @param context         Android 上下文。
     * @param cameraTextureId 原视频纹理ID。
     * @param width           原视频宽度。
     * @param height          原视频高度。
     * @return 抠图后的纹理 ID。
     */
    public int renderOnGPU(Context context, int cameraTextureId, int width, int height) {
        if (modelLoaded == false) {
            loadModels(context);
        }
        // There is no redraw step here: the caller's texture goes straight to the native model.
        return LSOColorNative.mattingOneFrame(nativeHandle, width, height, cameraTextureId);
    }

    /**
     * 为绿幕抠图指定新的背景图片。
     * <p>
     * 通过此功能，用户图片将添加到原始画面的背景或透明区域。
     */
    public void setBackGroundBitmap(Bitmap bmp) {
        // A null or recycled bitmap is only logged, and the current background stays as it was.
        if (bmp == null || bmp.isRecycled()) {
            LSOLog.e("setBackGroundBitmap error.input is " + bmp);
            return;
        }
        // copyPixelsToBuffer copies raw pixels in the bitmap's own config, so other configs are
        // first copied to ARGB_8888 to get four bytes per pixel.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Multiplication binds tighter than the shift, so this is width*height*4; a 1280x720
        // bitmap needs 3,686,400 bytes.
        int size = bmp.getWidth() * bmp.getHeight() << 2;
        if (backgroundBytes == null || backgroundBytes.length != size) {
            backgroundBytes = new byte[size];
        }
        bmp.copyPixelsToBuffer(ByteBuffer.wrap(backgroundBytes));
        LSOColorNative.setBackGroundARGB(nativeHandle,
                bmp.getWidth(), bmp.getHeight(), backgroundBytes);
    }

    /**
     * 用图片来源进行绿幕抠图。
     * <p>
     * 在原背景或透明的底色上，插入新图片。
     *
     * @param newBackgroundPicturePath 新背景图片路径。
     * @see #setGreenMattingProtectRect(float, float, float, float)
     */
    public void setBackGroundPicturePath(String newBackgroundPicturePath) {

        String filepath = newBackgroundPicturePath;
        if (AssetResolver.fileExists(filepath) == false) {
            LSOLog.e("setBackGroundPicturePath error. path not exist " + filepath);
            return;
        }
        // Unlike setBackGroundBitmap, this path copies the decoded bitmap's pixels without
        // converting its config.
        Bitmap bmp = BitmapFactory.decodeFile(filepath);
        if (bmp == null) {
            LSOLog.e("setBackGroundPicturePath error. decode failed " + filepath);
            return;
        }
        byte[] rgba = new byte[bmp.getWidth() * bmp.getHeight() << 2];
        bmp.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        LSOColorNative.setBackGroundARGB(nativeHandle, bmp.getWidth(), bmp.getHeight(), rgba);
        // A fresh array is used on each call, and the decoded bitmap is recycled once its bytes
        // have been handed to native.
        bmp.recycle();
    }

    /**
     * 绿幕抠图时，可对指定的矩形区域进行保护。
     * <p>
     * 矩形的每一个坐标值取值范围是[0.0, 1.0]。
     *
     * @param sx 左上角X坐标。
     * @param sy 左上角Y坐标。
     * @param ex 右下角X坐标。
     * @param ey 右下角Y坐标。
     */
    public void setGreenMattingProtectRect(float sx, float sy, float ex, float ey) {
        LSOColorNative.setMattingHoldRectPercent(nativeHandle, sx, sy, ex, ey);
    }

    /**
     * 设置硬件抠图相似度。
     *
     * @param similarity 相似度。
     */
    public void setHardWareSimilarityPercent(float similarity) {
        LSOColorNative.setHardWareSimilarityPercent(nativeHandle, similarity);
    }

    /**
     * 设置硬件抠图的柔化度。
     *
     * @param smoothness 柔化度。
     */
    public void setHardWareSmoothnessPercent(float smoothness) {
        LSOColorNative.setHardWareSmoothnessPercent(nativeHandle, smoothness);
    }

    public void setHardWareSpillEnable(boolean enable) {
        LSOColorNative.setHardWareSpillEnable(nativeHandle, enable);
    }

    /**
     * 设置绿幕抠图 等级。
     * <p>
     * 为了达到更合适的抠像效果，要考虑多个因素，比如不同的绿幕环境、不同的抠像算法、手机的运行环境等。
     * <p>
     * 为避免这些因素的影响，本接口的参数值使用百分比的方式传入，所以取值范围在[0,100]。
     *
     * @param percent 百分比形式，范围在[0,100]。
     */
    public void setLevelPercent(int percent) {
        // The native call comes first, then the cache that getLevelPercent returns.
        LSOColorNative.setMattingLevel(nativeHandle, percent);
        this.levelPercent = percent;
    }

    public void setMattingBlueMaxThreshold(float threshold) {
        LSOColorNative.setBlueMaxThreshold(nativeHandle, threshold);
    }

    public void setMattingBlueMinThreshold(float threshold) {
        LSOColorNative.setBlueMinThreshold(nativeHandle, threshold);
    }

    public void setMattingGreenMaxThreshold(float threshold) {
        LSOColorNative.setGreenMaxThreshold(nativeHandle, threshold);
    }

    public void setMattingGreenMinThreshold(float threshold) {
        LSOColorNative.setGreenMinThreshold(nativeHandle, threshold);
    }

    public void setMattingRedMaxThreshold(float threshold) {
        LSOColorNative.setRedMaxThreshold(nativeHandle, threshold);
    }

    public void setMattingRedMinThreshold(float threshold) {
        LSOColorNative.setRedMinThreshold(nativeHandle, threshold);
    }

    /**
     * 设置抠像类型。
     *
     * @param type 抠像类型。
     */
    public void setMattingType(LSOGreenMattingType type) {
        mattingType = type;
        LSOColorNative.setGreenMattingType(nativeHandle, type.value());
        setLevelPercent(levelPercent); //类型改变后，Level值也随之变换。
    }

    public void setUsingHardWareAlg(boolean enable) {
        LSOColorNative.setUsingHardWareAlg(nativeHandle, enable);
    }

    /**
     * 设置绿幕抠图是否启用黄色色键。
     *
     * @param enable 绿幕抠图是否启用黄色色键。
     */
    public void setYellowHoldEnable(boolean enable) {
        // Only GREEN_MATTING accepts the flag; for other types the call does nothing.
        if (mattingType == LSOGreenMattingType.GREEN_MATTING) {
            yellowHold = enable;
            // Sets the green minimum threshold to 80 on every call in green mode, for both true
            // and false.
            LSOColorNative.setGreenMinThreshold(nativeHandle, 80);
        }
    }

    /**
     * 绿幕抠图时，取消保护区域。
     */
    public void cancelGreenMattingProtectRect() {
        // Cancelling sends a rectangle whose corners are all zero.
        setGreenMattingProtectRect(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs; native and GL resources are freed by releaseOnGPU, not here.
        super.finalize();
        LSOLog.i(this.getClass().getName() + " finalize...");
    }
}
