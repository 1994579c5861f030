package com.ObdeTix.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws a layer's composition-sized texture over the whole current viewport (the window, or the
 * data-out framebuffer). prepareDraw sets the mirror of the draws until finishDraw; a crop size
 * shows only the centre of the texture that fits the view size.
 */
public class TextureRenderer {
    private int program;
    private int viewWidth, viewHeight;
    private int cropWidth, cropHeight;
    private boolean mirrorX, mirrorY;

    public void setSize(int width, int height) {
        setViewportSize(width, height);
    }

    public void setViewportSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** The texture is drawn as if it were cropWidth x cropHeight, centred in the view size. */
    public void setCropSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
    }

    public void prepareDraw() {
        prepareDraw(false, false);
    }

    public void prepareDraw(boolean mirrorX, boolean mirrorY) {
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
    }

    public void finishDraw() {
        mirrorX = false;
        mirrorY = false;
    }

    public void drawTexture(int texture) {
        if (texture == -1) return;
        if (program == 0) {
            program = GlState.createProgram(GlState.VERTEX_SHADER, GlState.FRAGMENT_2D);
        }
        float[] tex = GlState.mirrorMatrix(mirrorX, mirrorY);
        if (cropWidth > 0 && cropHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            float sx = Math.min(1f, (float) viewWidth / cropWidth);
            float sy = Math.min(1f, (float) viewHeight / cropHeight);
            Matrix.translateM(tex, 0, 0.5f, 0.5f, 0f);
            Matrix.scaleM(tex, 0, sx, sy, 1f);
            Matrix.translateM(tex, 0, -0.5f, -0.5f, 0f);
        }
        GlState.drawQuad(program, GLES20.GL_TEXTURE_2D, texture, GlState.IDENTITY, tex, 1f);
    }

    public void draw(int texture) {
        drawTexture(texture);
    }

    public void drawMirrored(int texture, boolean mirrorX, boolean mirrorY) {
        prepareDraw(mirrorX, mirrorY);
        drawTexture(texture);
        finishDraw();
    }

    public void flush() {
        GLES20.glFlush();
    }

    public void deleteTexture(int texture) {
        if (texture > 0) GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
