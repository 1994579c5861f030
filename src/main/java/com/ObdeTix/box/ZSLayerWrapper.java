/*
 * Wraps one native layer, named by a long handle, and forwards each per-layer getter and setter to
 * a static call on LSOTestingNativeRender with that handle as the first argument. Layer state
 * therefore lives on the native side and is read back fresh on each getter call. The red, green
 * and blue Min and Max Start, End and Default accessors and getMattingDefaultLevel take no handle,
 * so they return the same values for every wrapper. The only state kept in Java is the texture
 * last passed to the four-argument pushTexture, which the no-argument pushTexture sends again.
 */
package com.ObdeTix.box;

public class ZSLayerWrapper {
    /**
     * Int codes grouped by prefix. None is referenced inside this class, so callers pass them to
     * the int-taking setters themselves.
     */
    public static final int MATTING_TYPE_BLUE = 2;
    public static final int MATTING_TYPE_GREEN = 1;
    public static final int MATTING_TYPE_NONE = 0;
    public static final int MATTING_TYPE_RED = 3;
    public static final int POSITION_BOTTOM = 8;
    public static final int POSITION_CENTER = 9;
    public static final int POSITION_LEFT = 5;
    public static final int POSITION_LEFT_BOTTOM = 2;
    public static final int POSITION_LEFT_TOP = 1;
    public static final int POSITION_NONE = 0;
    public static final int POSITION_RIGHT = 7;
    public static final int POSITION_RIGHT_BOTTOM = 4;
    public static final int POSITION_RIGHT_TOP = 3;
    public static final int POSITION_TOP = 6;
    public static final int SCALE_CROP_FILL_COMPOSITION = 3;
    public static final int SCALE_FILL_COMPOSITION = 2;
    public static final int SCALE_NONE = 0;
    public static final int SCALE_ORIGINAL = 1;
    public static final int SCALE_VIDEO_SCALE_TYPE = 4;
    /**
     * Set by the constructor and passed unchanged as the first argument of every per-layer native
     * call. The 0 initializer is always replaced by the constructor, and nothing in this class
     * frees the handle.
     */
    private long layerHandle = 0;
    /**
     * Width and height are cached only by pushTexture(int,int,int,int) and stay 0 until that call.
     */
    private int textureWidth;
    private int textureHeight;
    /**
     * Starts at -1, so until the four-argument pushTexture stores an id, getTextureId returns -1
     * and a no-argument pushTexture sends -1.
     */
    private int textureId = -1;
    /**
     * Format code sent by a no-argument pushTexture made before any four-argument call; the
     * four-argument call overwrites it.
     */
    private int textureFormat = 4;

    /**
     * Stores the handle as given; the wrapper refers to an existing native layer and does not
     * create one.
     */
    public ZSLayerWrapper(long layerHandle) {
        this.layerHandle = layerHandle;
    }

    /**
     * Takes no handle, so every wrapper gets the same value; the same holds for each Start, End
     * and Default accessor in this class.
     */
    public float blueMaxDefault() {
        return LSOTestingNativeRender.blueMaxDefault();
    }

    public float blueMaxEnd() {
        return LSOTestingNativeRender.blueMaxEnd();
    }

    public float blueMaxStart() {
        return LSOTestingNativeRender.blueMaxStart();
    }

    public float blueMinDefault() {
        return LSOTestingNativeRender.blueMinDefault();
    }

    public float blueMinEnd() {
        return LSOTestingNativeRender.blueMinEnd();
    }

    public float blueMinStart() {
        return LSOTestingNativeRender.blueMinStart();
    }

    /**
     * Reads the value from the native layer on every call. Nothing is cached in Java, so the
     * result follows the latest setter.
     */
    public float getBlueMaxThreshold() {
        return LSOTestingNativeRender.getBlueMaxThreshold(this.layerHandle);
    }

    public float getBlueMinThreshold() {
        return LSOTestingNativeRender.getBlueMinThreshold(this.layerHandle);
    }

    public int getGreenMattingType() {
        return LSOTestingNativeRender.getGreenMattingType(this.layerHandle);
    }

    public float getGreenMaxThreshold() {
        return LSOTestingNativeRender.getGreenMaxThreshold(this.layerHandle);
    }

    public float getGreenMinThreshold() {
        return LSOTestingNativeRender.getGreenMinThreshold(this.layerHandle);
    }

    public long getLayerHandle() {
        return this.layerHandle;
    }

    /**
     * Unlike getMattingLevel, this passes no handle and so is the same for all layers.
     */
    public int getMattingDefaultLevel() {
        return LSOTestingNativeRender.getMattingDefaultLevel();
    }

    public int getMattingLevel() {
        return LSOTestingNativeRender.getMattingLevel(this.layerHandle);
    }

    public int getOriginalHeight() {
        return LSOTestingNativeRender.getOriginalHeight(this.layerHandle);
    }

    public int getOriginalWidth() {
        return LSOTestingNativeRender.getOriginalWidth(this.layerHandle);
    }

    public float getPositionX() {
        return LSOTestingNativeRender.getPositionX(this.layerHandle);
    }

    public float getPositionY() {
        return LSOTestingNativeRender.getPositionY(this.layerHandle);
    }

    public float getRedMaxThreshold() {
        return LSOTestingNativeRender.getRedMaxThreshold(this.layerHandle);
    }

    public float getRedMinThreshold() {
        return LSOTestingNativeRender.getRedMinThreshold(this.layerHandle);
    }

    public float getRotation() {
        return LSOTestingNativeRender.getRotation(this.layerHandle);
    }

    public float getScaleHeight() {
        return LSOTestingNativeRender.getScaleHeight(this.layerHandle);
    }

    public float getScaleWidth() {
        return LSOTestingNativeRender.getScaleWidth(this.layerHandle);
    }

    /**
     * Returns the Java-side cached id, not a native read. pushTexture2 does not update it, so
     * after pushTexture2(7, ...) this still returns the id from the last four-argument
     * pushTexture, or -1 if there was none.
     */
    public int getTextureId() {
        return this.textureId;
    }

    public float greenMaxDefault() {
        return LSOTestingNativeRender.greenMaxDefault();
    }

    public float greenMaxEnd() {
        return LSOTestingNativeRender.greenMaxEnd();
    }

    public float greenMaxStart() {
        return LSOTestingNativeRender.greenMaxStart();
    }

    public float greenMinDefault() {
        return LSOTestingNativeRender.greenMinDefault();
    }

    public float greenMinEnd() {
        return LSOTestingNativeRender.greenMinEnd();
    }

    public float greenMinStart() {
        return LSOTestingNativeRender.greenMinStart();
    }

    public boolean isEnable() {
        return LSOTestingNativeRender.isEnable(this.layerHandle);
    }

    public boolean isHoldSameSizeFlag() {
        return LSOTestingNativeRender.isHoldSameSizeFlag(this.layerHandle);
    }

    public boolean isMirrorX() {
        return LSOTestingNativeRender.isMirrorX(this.layerHandle);
    }

    public boolean isMirrorY() {
        return LSOTestingNativeRender.isMirrorY(this.layerHandle);
    }

    /**
     * Passes the buffer and its width, height, stride and format to the native layer unchanged.
     * The cached texture fields are not touched, so pushTexture() still replays the last
     * four-argument texture.
     */
    public void pushData(byte[] data, int width, int height, int stride, int format) {
        LSOTestingNativeRender.layerPushData(this.layerHandle, data, width, height, stride, format);
    }

    /**
     * Sends the cached texture again. For example, after pushTexture(5, 640, 360, 4) this sends 5,
     * 640, 360, 4; before any such call it sends -1, 0, 0, 4.
     */
    public void pushTexture() {
        LSOTestingNativeRender.layerPushTexture(this.layerHandle, this.textureId, this.textureWidth, this.textureHeight, this.textureFormat);
    }

    /**
     * Stores the four values before forwarding them, which is what lets pushTexture() and
     * getTextureId use them later.
     */
    public void pushTexture(int textureId, int width, int height, int format) {
        this.textureId = textureId;
        this.textureWidth = width;
        this.textureHeight = height;
        this.textureFormat = format;
        LSOTestingNativeRender.layerPushTexture(this.layerHandle, textureId, width, height, format);
    }

    /**
     * Makes the same native call as pushTexture(int,int,int,int) but leaves the cached fields as
     * they were, so a later pushTexture() replays the earlier cached texture, not this one.
     */
    public void pushTexture2(int textureId, int width, int height, int format) {
        LSOTestingNativeRender.layerPushTexture(this.layerHandle, textureId, width, height, format);
    }

    public float redMaxDefault() {
        return LSOTestingNativeRender.redMaxDefault();
    }

    public float redMaxEnd() {
        return LSOTestingNativeRender.redMaxEnd();
    }

    public float redMaxStart() {
        return LSOTestingNativeRender.redMaxStart();
    }

    public float redMinDefault() {
        return LSOTestingNativeRender.redMinDefault();
    }

    public float redMinEnd() {
        return LSOTestingNativeRender.redMinEnd();
    }

    public float redMinStart() {
        return LSOTestingNativeRender.redMinStart();
    }

    public void setBlueMaxThreshold(float value) {
        LSOTestingNativeRender.setBlueMaxThreshold(this.layerHandle, value);
    }

    public void setBlueMinThreshold(float value) {
        LSOTestingNativeRender.setBlueMinThreshold(this.layerHandle, value);
    }

    public void setCropRect(int x, int y, int width, int height) {
        LSOTestingNativeRender.setCropRect(this.layerHandle, x, y, width, height);
    }

    public void setEnable(boolean enable) {
        LSOTestingNativeRender.setEnable(this.layerHandle, enable);
    }

    public void setGreenMattingType(int type) {
        LSOTestingNativeRender.setGreenMattingType(this.layerHandle, type);
    }

    public void setGreenMaxThreshold(float value) {
        LSOTestingNativeRender.setGreenMaxThreshold(this.layerHandle, value);
    }

    public void setGreenMinThreshold(float value) {
        LSOTestingNativeRender.setGreenMinThreshold(this.layerHandle, value);
    }

    public void setHoldSameSizeFlag(boolean hold) {
        LSOTestingNativeRender.setHoldSameSizeFlag(this.layerHandle, hold);
    }

    public void setMattingLevel(int level) {
        LSOTestingNativeRender.setMattingLevel(this.layerHandle, level);
    }

    /**
     * Both axes are set in one call and there is no single-axis setter. To change one axis, pass
     * the other's current value from isMirrorX or isMirrorY.
     */
    public void setMirrorXY(boolean mirrorX, boolean mirrorY) {
        LSOTestingNativeRender.setMirrorXY(this.layerHandle, mirrorX, mirrorY);
    }

    /**
     * This float overload goes to setPositionValue, while the int overload below goes to
     * setPositionType, a separate native call.
     */
    public void setPosition(float x, float y) {
        LSOTestingNativeRender.setPositionValue(this.layerHandle, x, y);
    }

    public void setPosition(int positionType) {
        LSOTestingNativeRender.setPositionType(this.layerHandle, positionType);
    }

    public void setRedMaxThreshold(float value) {
        LSOTestingNativeRender.setRedMaxThreshold(this.layerHandle, value);
    }

    public void setRedMinThreshold(float value) {
        LSOTestingNativeRender.setRedMinThreshold(this.layerHandle, value);
    }

    public void setRotation(float rotation) {
        LSOTestingNativeRender.setRotation(this.layerHandle, rotation);
    }

    /**
     * Sends an int code to setScaleType; explicit factors go through setScaledValue instead.
     */
    public void setScaleType(int scaleType) {
        LSOTestingNativeRender.setScaleType(this.layerHandle, scaleType);
    }

    public void setScaledValue(float scaleX, float scaleY) {
        LSOTestingNativeRender.setScaledValue(this.layerHandle, scaleX, scaleY);
    }

    public void setUseHardWareAlg(boolean use) {
        LSOTestingNativeRender.setUseHardWareAlg(this.layerHandle, use);
    }
}
