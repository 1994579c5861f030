/*
 * Allocates and frees GL texture names; both methods act on the GL context current on the calling
 * thread, and an id returned by createGlTexture is freed by passing it to destroyGlTexture.
 */
package com.valdenor.meishe.util;

import android.opengl.GLES20;

/**
 * GL texture helpers of the beauty renderer.
 */
public class GLUtils {

    /** A new RGBA 2D texture of the given size, linear-filtered and clamped; left bound. */
    public static int createGlTexture(int width, int height) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A null pixel pointer only reserves width x height x 4 bytes, whose contents stay
        // undefined until rendered or uploaded; for example, 720 x 1280 reserves 3686400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return textures[0];
    }

    public static void destroyGlTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
