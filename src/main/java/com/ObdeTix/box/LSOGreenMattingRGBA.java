/*
 * Wraps a native matting engine that works on CPU byte arrays rather than GL textures.
 * initWithLicenseOnRGBA stores the frame size, releases any earlier engine and creates a new one,
 * and every other call uses its handle; releaseOnRGBA frees the engine and sets the handle back to
 * zero. Frames go through mattingOneFrame, with explicit size, rotation and format, or through
 * mattingOneFrameOnRGBA, which uses the size given at initialization. Thresholds, level, type and
 * background go to LSONativeShaderLib with the handle, while the default and range queries go to
 * LSOColorNative and need no handle.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Range;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

import java.nio.ByteBuffer;

/**
 * 绿幕抠图接口处理。
 *
 */
public class LSOGreenMattingRGBA {



    /**
     * Zero before initWithLicenseOnRGBA and after releaseOnRGBA.
     */
    private long nativeHandle = 0;

    /**
     * 获取默认抠像等级。
     */
    public int getGreenMattingDefaultLevel() {
        return  LSOColorNative.greenMattingLevelDefault();
    }

    /**
     * 获取抠像等级。
     *
     * @return 抠像等级， 0~100。
     */
    public int getLevelPercent() {
        // Returns the last value passed to setLevelPercent, or 24 if it was never called; the
        // value is not read back from native.
        return levelPercent;
    }

    /**
     * 获取绿幕抠图最大阈值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值。
     */
    public float getMattingBlueMaxThreshold() {
        // Live value from the engine behind the handle; the Default and Range getters below come
        // from LSOColorNative instead.
        return LSONativeShaderLib.getBlueMaxThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最大阈值默认值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值的默认值。
     */
    public float getMattingBlueMaxThresholdDefault() {
        return LSOColorNative.blueMaxThresholdDefault();
    }

    /**
     * 获取绿幕抠图最大阈值范围。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值范围（Android API 21）。
     */
    public Range<Float> getMattingBlueMaxThresholdRange() {
        // android.util.Range throws IllegalArgumentException if the native lower bound is above
        // the upper one.
        return new Range<>(LSOColorNative.blueMaxThresholdLower(), LSOColorNative.blueMaxThresholdUpper());
    }

    /**
     * 获取绿幕抠图最小阈值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值。
     */
    public float getMattingBlueMinThreshold() {
        return LSONativeShaderLib.getBlueMinThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最小阈值默认值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值的默认值。
     */
    public float getMattingBlueMinThresholdDefault() {
        return LSOColorNative.blueMinThresholdDefault();
    }

    /**
     * 获取绿幕抠图最小阈值范围。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值范围（Android API 21）。
     */
    public Range<Float> getMattingBlueMinThresholdRange() {
        return new Range<>(LSOColorNative.blueMinThresholdLower(), LSOColorNative.blueMinThresholdUpper());
    }

    /**
     * 获取绿幕抠图最大阈值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值。
     */
    public float getMattingGreenMaxThreshold() {
        return LSONativeShaderLib.getGreenMaxThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最大阈值默认值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值的默认值。
     */
    public float getMattingGreenMaxThresholdDefault() {
        return LSOColorNative.greenMaxThresholdDefault();
    }

    /**
     * 获取绿幕抠图最大阈值范围。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值范围（Android API 21）。
     */
    public Range<Float> getMattingGreenMaxThresholdRange() {
        return new Range<>(LSOColorNative.greenMaxThresholdLower(), LSOColorNative.greenMaxThresholdUpper());
    }

    /**
     * 获取绿幕抠图最小阈值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值。
     */
    public float getMattingGreenMinThreshold() {
        return LSONativeShaderLib.getGreenMinThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最小阈值默认值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值的默认值。
     */
    public float getMattingGreenMinThresholdDefault() {
        return LSOColorNative.greenMinThresholdDefault();
    }

    /**
     * 获取绿幕抠图最小阈值范围。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值范围（Android API 21）。
     */
    public Range<Float> getMattingGreenMinThresholdRange() {
        return new Range<>(LSOColorNative.greenMinThresholdLower(), LSOColorNative.greenMinThresholdUpper());
    }

    /**
     * 获取绿幕抠图最大阈值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值。
     */
    public float getMattingRedMaxThreshold() {
        return LSONativeShaderLib.getRedMaxThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最大阈值默认值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值的默认值。
     */
    public float getMattingRedMaxThresholdDefault() {
        return LSOColorNative.redMaxThresholdDefault();
    }

    /**
     * 获取绿幕抠图最大阈值范围。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @return 绿色抠图最大阈值范围（Android API 21）。
     */
    public Range<Float> getMattingRedMaxThresholdRange() {
        return new Range<>(LSOColorNative.redMaxThresholdLower(), LSOColorNative.redMaxThresholdUpper());
    }

    /**
     * 获取绿幕抠图最小阈值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值。
     */
    public float getMattingRedMinThreshold() {
        return LSONativeShaderLib.getRedMinThreshold(nativeHandle);
    }

    /**
     * 获取绿幕抠图最小阈值默认值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值的默认值。
     */
    public float getMattingRedMinThresholdDefault() {
        return LSOColorNative.redMinThresholdDefault();
    }

    /**
     * 获取绿幕抠图最小阈值范围。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @return 绿色抠图最小阈值范围（Android API 21）。
     */
    public Range<Float> getMattingRedMinThresholdRange() {
        return new Range<>(LSOColorNative.redMinThresholdLower(), LSOColorNative.redMinThresholdUpper());
    }

    /**
     * 获取抠像类型。
     *
     * @return LSOGreenMattingType
     */
    public LSOGreenMattingType getMattingType() {
        return mattingType;
    }

    /**
     * 支持以RGBA格式传入数据。 初始化。
     */
    public void initWithLicenseOnRGBA(String
                                                  licenseString, String modelFilePath, String shaderConfigFilePath, int width, int height) {
        // The size is stored before the engine is rebuilt, and mattingOneFrameOnRGBA uses it for
        // every later frame.
        this.width = width;
        this.height = height;
        // Frees any engine from an earlier call, so calling init again replaces the engine rather
        // than adding a second one.
        releaseOnRGBA();
        nativeHandle = LSONativeShaderLib.initOnRGBA(
                licenseString, modelFilePath, shaderConfigFilePath, width, height);

    }


    /**
     * 对一帧图片进行抠图
     *
     * @param background  rgba 格式的背景透明底图
     */
    public boolean mattingOneFrame(byte[] input, int width, int height,
                                   LSODataRotateType rotate, LSODataFormatType formatType, byte[] background) {

        // For RGBA input, a rotation other than ROTATE_0 is only logged; the frame is still passed
        // to native with that rotation.
        if (formatType == LSODataFormatType.RGBA) {
            if (rotate != LSODataRotateType.ROTATE_0)
                LSOLog.e("mattingOneFrame data format is argb . but rotate not support 90/180/270");
        }

        // Uses the width and height given here, not the stored ones, and passes the background
        // array in the last argument position, the one mattingOneFrameOnRGBA fills with its
        // output.
        boolean ret = LSONativeShaderLib.mattingOneFrameOnRGBAWithFormat(
                nativeHandle, input, width, height, rotate.value(), formatType.value(), background);
        return ret;
    }


    /**
     * 对一帧 RGBA 数据进行抠图，宽高使用初始化时的值。
     *
     * @param input  原始图片
     * @param output 返回的图片
     * @return 是否成功。
     */
    public boolean mattingOneFrameOnRGBA(byte[] input, byte[] output) {
        // Fixed to no rotation and the RGBA format, with the size given at initialization.
        boolean ret = LSONativeShaderLib.mattingOneFrameOnRGBAWithFormat(
                nativeHandle, input, width, height, LSODataRotateType.ROTATE_0.value(),
                LSODataFormatType.RGBA.value(), output);
        return ret;
    }

    /**
     * 释放本抠图引擎相关资源。
     */
    public void releaseOnRGBA() {
        // Does nothing when no engine exists, so repeated calls release it only once.
        if (nativeHandle != 0) {
            LSONativeShaderLib.releaseOnRGBA(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * 为绿幕抠图指定新的背景图片。
     * <p>
     * 通过此功能，用户图片将添加到原始画面的背景或透明区域。 不保存 w ,h 信息
     *
     * @param w    argb 对应的图片宽
     * @param h    数据h
     * @param nums argb 数据，长度至少为 w * h * 4
     */
    public void setBackGroundARGB(int w, int h, byte[] nums) {
        // A null array or a missing engine is ignored without a log.
        if (nums == null || nativeHandle == 0) return;
        // The array must hold four bytes per pixel; 100x50 needs at least 20,000 bytes, and a
        // shorter array is silently dropped.
        if (nums.length >= (w * h << 2)) {
            LSONativeShaderLib.setBackGroundARGB(nativeHandle, w, h, nums);
        }
    }

    /**
     * Frame size from the last initWithLicenseOnRGBA; zero before that call.
     */
    private int width, height;
    /**
     * 为绿幕抠图指定新的背景图片。
     * <p>
     * 通过此功能，用户图片将添加到原始画面的背景或透明区域。不保存 w ,h 信息。
     */
    public void setBackGroundBitmap(Bitmap bmp) {

        if (bmp == null || bmp.isRecycled()) {
            LSOLog.e("setBackGroundBitmap error.input is " + bmp);
            return;
        }

        // Bitmaps in other configs are copied to ARGB_8888 so that copyPixelsToBuffer writes four
        // bytes per pixel.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, false);
        }
        // Evaluates as (width*height)*4 because * binds tighter than <<; 1920x1080 gives 8,294,400
        // bytes.
        int size = bmp.getWidth() * bmp.getHeight() << 2;
        // The buffer is reused across calls of equal size.
        if (backgroundBytes == null || backgroundBytes.length != size) {
            backgroundBytes = new byte[size];
        }
        bmp.copyPixelsToBuffer(ByteBuffer.wrap(backgroundBytes));
        LSONativeShaderLib.setBackGroundARGB(nativeHandle,
                bmp.getWidth(), bmp.getHeight(), backgroundBytes);
    }

    /**
     * 用图片来源进行绿幕抠图。
     * <p>
     *  图片宽高不保存。
     * @param newBackgroundPicturePath 新背景图片路径。
     */
    public void setBackGroundPicturePath(String newBackgroundPicturePath) {

        String filepath = newBackgroundPicturePath;
        if (AssetResolver.fileExists(filepath) == false) {
            LSOLog.e("setBackGroundPicturePath error. path not exist " + filepath);
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(filepath);
        if (bmp == null) {
            LSOLog.e("setBackGroundPicturePath error. decode failed " + filepath);
            return;
        }
        byte[] rgba = new byte[bmp.getWidth() * bmp.getHeight() << 2];
        bmp.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        LSONativeShaderLib.setBackGroundARGB(nativeHandle, bmp.getWidth(), bmp.getHeight(), rgba);
        // A new array is allocated on each call, and the decoded bitmap is recycled once its bytes
        // have been handed over.
        bmp.recycle();
    }

    /**
     * 设置抠像等级。
     * <p>
     * 为了达到更合适的抠像效果，要考虑多个因素，比如不同的绿幕环境、不同的抠像算法、手机的运行环境等。
     * <p>
     * 为避免这些因素的影响，本接口的参数值使用百分比的方式传入，所以取值范围在[0,100]。
     *
     * @param level 取值范围在[0,100]。
     */
    public void setLevelPercent(int level) {
        // The cache is updated even when there is no engine yet, and initWithLicenseOnRGBA does
        // not re-send it.
        levelPercent = level;
        LSONativeShaderLib.setMattingLevel(nativeHandle, level);
    }

    /**
     * 设置绿幕抠图最大阈值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @param threshold 绿幕抠图最大阈值。
     */
    public void setMattingBlueMaxThreshold(float threshold) {
        LSONativeShaderLib.setBlueMaxThreshold(nativeHandle, threshold);
    }

    /**
     * 设置绿幕抠图最小阈值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对蓝色RGB取值的判定标准。
     *
     * @param threshold 绿幕抠图最小阈值。
     */
    public void setMattingBlueMinThreshold(float threshold) {
        LSONativeShaderLib.setBlueMinThreshold(nativeHandle, threshold);
    }

    /**
     * 设置绿幕抠图最大阈值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @param threshold 绿幕抠图最大阈值。
     */
    public void setMattingGreenMaxThreshold(float threshold) {
        LSONativeShaderLib.setGreenMaxThreshold(nativeHandle, threshold);
    }

    /**
     * 设置绿幕抠图最小阈值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对绿色RGB取值的判定标准。
     *
     * @param threshold 绿幕抠图最小阈值。
     */
    public void setMattingGreenMinThreshold(float threshold) {
        LSONativeShaderLib.setGreenMinThreshold(nativeHandle, threshold);
    }

    /**
     * 设置绿幕抠图最大阈值。
     * <p>
     * 绿幕抠图最大阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @param threshold 绿幕抠图最大阈值。
     */
    public void setMattingRedMaxThreshold(float threshold) {
        LSONativeShaderLib.setRedMaxThreshold(nativeHandle, threshold);
    }

    /**
     * 设置绿幕抠图最小阈值。
     * <p>
     * 绿幕抠图最小阈值指：在原阈值基础上，提高绿幕抠图算法对红色RGB取值的判定标准。
     *
     * @param threshold 绿幕抠图最小阈值。
     */
    public void setMattingRedMinThreshold(float threshold) {
        LSONativeShaderLib.setRedMinThreshold(nativeHandle, threshold);
    }

    /**
     * 设置抠像类型。
     *
     * @param type 抠像类型。
     */
    public void setMattingType(LSOGreenMattingType type) {
        mattingType = type;
        // Only the type is sent; unlike LSOGreenMatting, the level is not re-applied here.
        LSONativeShaderLib.setGreenMattingType(nativeHandle, type.value());
    }



    /**
     * Local starting values; neither is sent to native until the matching setter is called.
     */
    private int levelPercent = 24;
    private LSOGreenMattingType mattingType = LSOGreenMattingType.NONE;
    private byte[] backgroundBytes = null;
}
