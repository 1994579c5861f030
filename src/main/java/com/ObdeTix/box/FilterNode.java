package com.ObdeTix.box;

import android.content.Context;
import android.opengl.GLES20;

import com.ObdeTix.LanSongFilter.LanSongFilter;

/** One filter of a layer's chain with the framebuffer it renders into at the layer's source size. */
public class FilterNode {
    public final LanSongFilter filter;
    private int[] target;
    private int width, height;

    public FilterNode(Context context, LanSongFilter filter) {
        this.filter = filter;
    }

    /** Runs the filter on the texture and returns its output (previous is the node before it). */
    public int render(int width, int height, int texture, FilterNode previous) {
        if (texture == -1 || width <= 0 || height <= 0) return texture;
        filter.init();
        if (target == null || width != this.width || height != this.height) {
            GlState.deleteTarget(target);
            target = GlState.createTarget(width, height);
            this.width = width;
            this.height = height;
            filter.onOutputSizeChanged(width, height);
        }
        int[] old = GlState.bindTarget(target[0], width, height);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(texture);
        GlState.unbindTarget(old);
        return target[1];
    }

    /** Ends the chain's GL work of this frame. */
    public void finishRender() {
        GLES20.glFlush();
    }

    public void release() {
        filter.destroy();
        GlState.deleteTarget(target);
        target = null;
    }
}
