package com.ObdeTix.box;

/**
 * The GL context's shared buffers. Nothing in the live engine pools buffers, so releasing them has
 * nothing to free; the calls mark the points where the engine gives them back.
 */
public class GpuContextManager {
    private static final GpuContextManager INSTANCE = new GpuContextManager();

    public static GpuContextManager getInstance() {
        return INSTANCE;
    }

    /** Gives back the buffers of one size, when a layer of that size is released. */
    public void releaseBuffers(int width, int height) {
    }

    /** Gives back every buffer, when the GL thread ends. */
    public void release() {
    }
}
