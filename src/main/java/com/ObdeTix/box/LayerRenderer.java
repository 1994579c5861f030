package com.ObdeTix.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Places a layer's source texture (srcW x srcH) in a composition-sized texture: centred at the
 * position (GL coordinates, y up), scaled to the scaled size, rotated clockwise by the angle,
 * mirrored and faded by the opacity. Both layer classes call it, under two names for the draw and
 * the scale.
 */
public class LayerRenderer {
    private final int compWidth, compHeight;
    private float x, y;
    private float scaleWidth, scaleHeight;
    private float rotation;
    private boolean mirrorX, mirrorY;
    private float opacity = 1f;
    private int program;
    private int[] target;

    public LayerRenderer(int srcWidth, int srcHeight, int compWidth, int compHeight) {
        this.compWidth = compWidth;
        this.compHeight = compHeight;
        x = compWidth / 2f;
        y = compHeight / 2f;
        scaleWidth = srcWidth;
        scaleHeight = srcHeight;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setRotation(float angle) {
        rotation = angle;
    }

    public void setMirror(boolean mirrorX, boolean mirrorY) {
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setScaleSize(float width, float height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    public void setScaledSize(float width, float height) {
        setScaleSize(width, height);
    }

    /** The model-view-projection matrix of the layer quad in the composition. */
    float[] getMvpMatrix() {
        float[] proj = new float[16];
        Matrix.orthoM(proj, 0, 0, compWidth, 0, compHeight, -1, 1);
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, x, y, 0);
        Matrix.rotateM(model, 0, -rotation, 0, 0, 1);
        Matrix.scaleM(model, 0, scaleWidth / 2f * (mirrorX ? -1 : 1), scaleHeight / 2f * (mirrorY ? -1 : 1), 1);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, proj, 0, model, 0);
        return mvp;
    }

    /** Draws the source into the composition texture and returns that texture (-1 on bad input). */
    public int render(int texture) {
        if (texture == -1 || compWidth <= 0 || compHeight <= 0) return -1;
        if (program == 0) {
            program = GlState.createProgram(GlState.VERTEX_SHADER, GlState.FRAGMENT_2D);
            target = GlState.createTarget(compWidth, compHeight);
        }
        int[] old = GlState.bindTarget(target[0], compWidth, compHeight);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
        GlState.drawQuad(program, GLES20.GL_TEXTURE_2D, texture, getMvpMatrix(), GlState.IDENTITY, opacity);
        GlState.unbindTarget(old);
        return target[1];
    }

    public int renderTexture(int texture) {
        return render(texture);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        GlState.deleteTarget(target);
        target = null;
    }
}
