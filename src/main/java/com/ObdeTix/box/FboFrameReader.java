package com.ObdeTix.box;

import android.opengl.GLES20;

/**
 * The data-out framebuffer: between bind and unbind the layers draw the composition into an
 * outWidth x outHeight texture (the composition keeps its aspect, see computeOutputSize).
 */
public class FboFrameReader {
    private final int width, height;
    private int[] target;
    private int[] oldViewport;

    public FboFrameReader(int outWidth, int outHeight, int compWidth, int compHeight) {
        this.width = outWidth;
        this.height = outHeight;
    }

    public void bind() {
        if (target == null) target = GlState.createTarget(width, height);
        oldViewport = GlState.bindTarget(target[0], width, height);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public void unbind() {
        GlState.unbindTarget(oldViewport);
    }

    public int getTextureId() {
        return target == null ? -1 : target[1];
    }

    public void release() {
        GlState.deleteTarget(target);
        target = null;
    }
}
