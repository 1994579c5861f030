/*
 * Keeps one RGBA texture attached to an offscreen framebuffer, plus a Nv21Renderer that receives
 * NV21 frames. Frames are pushed with pushNV21DataToTexture, then convertToTexture draws them into
 * the framebuffer and returns the texture id. Every method issues GL calls and needs the context
 * current on the calling thread. After release, pushes are ignored and conversion returns -1.
 */
package com.ObdeTix.box;

import android.opengl.GLES20;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

public class LSONv21ToTexture {

    private int[] textures;
    private int[] framebuffers;

    private int width, height;
    private Nv21Renderer textureRenderer = null;

    private boolean initialized = false;

    /**
     * @param w           未旋转之前的宽度
     * @param h           未旋转之前的高度
     * @param rotateAngle 逆时针旋转角度
     */
    public LSONv21ToTexture(int w, int h, int rotateAngle) {
        int bufW, bufH;
        // For 90 or 270 degrees the buffer is transposed: a 1280x720 frame rotated by 90 becomes
        // 720x1280 before alignment.
        if (rotateAngle == 90 || rotateAngle == 270) {
            bufW = h;
            bufH = w;
        } else {
            bufW = w;
            bufH = h;
        }

        // The stored size is the aligned one, so getWidth and getHeight may differ from the raw
        // frame size.
        width = AssetResolver.alignSize(bufW);
        height = AssetResolver.alignSize(bufH);

        // The renderer receives the unrotated size.
        textureRenderer = new Nv21Renderer(w, h);

        if (framebuffers != null) {
            GlState.glDeleteFramebuffers(1, framebuffers, 0);
            framebuffers = null;
        }

        if (textures != null) {
            GlState.deleteTextures(1, textures);
            textures = null;
        }

        framebuffers = new int[1];
        textures = new int[1];
        GlState.genFramebuffers(framebuffers);
        GlState.genTextures(1, textures);
        GlState.bindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Allocates storage with no initial pixels; content arrives only when convertToTexture
        // draws.
        GlState.texImage2D(GLES20.GL_RGBA, width, height,
                GLES20.GL_RGBA, null);
        GlState.texParameteri(GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GlState.texParameteri(GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlState.texParameteri(GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GlState.texParameteri(GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

        GlState.bindFramebuffer(framebuffers[0]);
        GlState.attachTexture(textures[0]);

        int status = GlState.checkFramebufferStatus();
        // An incomplete framebuffer is only logged, and construction still finishes.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LSOLog.e(": " + "Failed to set up render buffer with status " + status + " and error " + GlState.getError());
        }

        // Both bindings are reset to 0 so that later GL code does not draw into this framebuffer.
        GlState.bindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlState.bindFramebuffer(0);

    }


    /**
     * 一次转换。 此方法仅支持同步调用。在同步GPU线程中。
     *
     * @return 输出纹理 ID, 已释放时返回 -1
     */
    public int convertToTexture() {
        if (textureRenderer != null) {
            GlState.bindFramebuffer(framebuffers[0]);
            LSONativeShaderLib.gxo2(width, height);
            GlState.setClearColor();
            // Clearing first means areas the renderer does not cover get the clear color instead
            // of the previous frame's pixels.
            GlState.clear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            textureRenderer.draw();
            GlState.bindFramebuffer(0);
            // The same texture is returned on every call, so the next conversion replaces its
            // content.
            return textures[0];
        }
        return -1;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * 传入NV21/YUV 的数据。 需传入旋转，翻转。
     *
     * @param nv12Data    NV21 数据
     * @param rotateAngle 逆时针旋转角度
     * @param flipH       水平翻转
     * @param flipV       垂直翻转
     */
    public void pushNV21DataToTexture(byte[] nv12Data, int rotateAngle, boolean flipH, boolean flipV) {
        if (textureRenderer != null) {
            textureRenderer.pushNv21Data(nv12Data, rotateAngle, flipH, flipV);
        }
    }

    /**
     * 释放本类相关资源。
     */
    public void release() {
        if (framebuffers != null) {
            GlState.glDeleteFramebuffers(1, framebuffers, 0);
            framebuffers = null;
        }

        if (textures != null) {
            GlState.deleteTextures(1, textures);
            textures = null;
        }
        if (textureRenderer != null) {
            textureRenderer.release();
            textureRenderer = null;
        }

    }
}
