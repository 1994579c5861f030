/*
 * Renders a source texture through a rotated texture matrix into an offscreen target that the
 * instance owns. init must run before rotate. Each rotate redraws the same target and returns the
 * same texture id, which release deletes.
 */
package com.ObdeTix.box;

import android.opengl.GLES20;
import android.opengl.Matrix;

/** Turns a width x height texture clockwise by 90, 180 or 270 degrees into a texture of its own. */
public class TextureRotator {
    private final int width, height, rotation;
    private int program;
    private int[] target;

    public TextureRotator(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    static boolean swapsSides(int rotation) {
        return rotation == 90 || rotation == 270;
    }

    public void init() {
        program = GlState.createProgram(GlState.VERTEX_SHADER, GlState.FRAGMENT_2D);
        // For 90 or 270 the target is height x width, so a 1280 x 720 input becomes 720 x 1280.
        target = swapsSides(rotation) ? GlState.createTarget(height, width) : GlState.createTarget(width, height);
    }

    public int rotate(int texture) {
        int w = swapsSides(rotation) ? height : width;
        int h = swapsSides(rotation) ? width : height;
        float[] tex = new float[16];
        Matrix.setIdentityM(tex, 0);
        // Rotates the texture coordinates around the centre (0.5, 0.5), so the image turns in
        // place instead of around a corner.
        Matrix.translateM(tex, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(tex, 0, rotation, 0, 0, 1);
        Matrix.translateM(tex, 0, -0.5f, -0.5f, 0f);
        int[] old = GlState.bindTarget(target[0], w, h);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
        GlState.drawQuad(program, GLES20.GL_TEXTURE_2D, texture, GlState.IDENTITY, tex, 1f);
        GlState.unbindTarget(old);
        return target[1];
    }

    public void release() {
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
        GlState.deleteTarget(target);
        target = null;
    }
}
