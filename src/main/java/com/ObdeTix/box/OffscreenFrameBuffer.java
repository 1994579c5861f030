/*
 * Offscreen render target made lazily at the first bind; each bind binds it, sets the full
 * viewport and clears the colour.
 */
package com.ObdeTix.box;

import android.opengl.GLES20;

/** A framebuffer with its own RGBA texture; bind() makes it the whole viewport. */
public class OffscreenFrameBuffer {
    private final int width, height;
    private int[] target;

    public OffscreenFrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bind() {
        // target[0] is the framebuffer and target[1] is the texture that getTextureId returns.
        if (target == null) target = GlState.createTarget(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        GLES20.glViewport(0, 0, width, height);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public int getTextureId() {
        // This is -1 before the first bind and again after release.
        return target == null ? -1 : target[1];
    }

    public void release() {
        GlState.deleteTarget(target);
        target = null;
    }
}
