/*
 * Plain mutable holder for one render target's texture id, size, pixel size and name, filled by
 * native debug calls.
 */
package com.aliyun.android.libqueen.util;

/**
 * 用来衡量输出纹理
 * <p>
 * 宽、高、像素大小
 */
public class QueenRenderTargetBean {
    public int textureId;
    public int width;
    public int height;
    public String targetName;
    public int pixelSize;

    public QueenRenderTargetBean(int textureId, int width, int height, int pixelSize, String targetName) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.targetName = targetName;
        this.pixelSize = pixelSize;
    }

    /**
     * Size-only form. textureId stays 0 and targetName stays null.
     */
    public QueenRenderTargetBean(int width, int height, int pixelSize) {
        this.width = width;
        this.height = height;
        this.pixelSize = pixelSize;
    }
}
