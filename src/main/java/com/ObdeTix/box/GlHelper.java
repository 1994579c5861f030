/*
 * Thin static pass-throughs to GLES20 with unchanged arguments, so each acts on the context
 * current on the calling thread and has to be called there.
 */
package com.ObdeTix.box;

import android.opengl.GLES20;

import java.nio.Buffer;

/** The GL calls the mix filters make while binding their extra inputs. */
public class GlHelper {
    public static void activeTexture(int unit) {
        GLES20.glActiveTexture(unit);
    }

    public static void bindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    public static void uniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void enableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    public static int getAttribLocation(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    public static int glGetUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * The buffer is a client-side array read from its current position at draw time, so it must
     * stay alive and unmoved until the draw call.
     */
    public static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, buffer);
    }
}
