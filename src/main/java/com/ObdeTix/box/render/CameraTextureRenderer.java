package com.ObdeTix.box.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.ObdeTix.box.GlState;

/**
 * Draws an external (OES) texture, a camera's or a player's SurfaceTexture, over the current
 * viewport as a plain 2D image: through its texture matrix, mirrored on request.
 */
public class CameraTextureRenderer {
    private final int oesTexture;
    private int program;
    private boolean mirror;
    private float[] textureMatrix = identity();

    public CameraTextureRenderer(int oesTexture) {
        this.oesTexture = oesTexture;
    }

    private static float[] identity() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    public void setup() {
        if (program == 0) {
            program = GlState.createProgram(GlState.VERTEX_SHADER, GlState.FRAGMENT_OES);
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** The SurfaceTexture's transform, combined with any rotation the source needs. */
    public void setTextureMatrix(float[] matrix) {
        textureMatrix = matrix;
    }

    public void draw() {
        setup();
        float[] tex = textureMatrix;
        if (mirror) {
            tex = new float[16];
            float[] flip = identity();
            android.opengl.Matrix.translateM(flip, 0, 0.5f, 0.5f, 0f);
            android.opengl.Matrix.scaleM(flip, 0, -1f, 1f, 1f);
            android.opengl.Matrix.translateM(flip, 0, -0.5f, -0.5f, 0f);
            android.opengl.Matrix.multiplyMM(tex, 0, textureMatrix, 0, flip, 0);
        }
        GlState.drawQuad(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture, identity(), tex, 1f);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
