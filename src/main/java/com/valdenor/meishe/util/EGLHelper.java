package com.valdenor.meishe.util;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL state helpers of the beauty renderer.
 */
public class EGLHelper {
    private static final String TAG = "EGLHelper";

    /** Logs every pending GL error after {@code op}. */
    public static void checkGlError(String op) {
        for (int error; (error = GLES20.glGetError()) != GLES20.GL_NO_ERROR; ) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Attaches the texture to the framebuffer as its colour buffer, then unbinds the framebuffer. */
    public static void bindFrameBuffer(int textureId, int frameBufferId, int width, int height) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
