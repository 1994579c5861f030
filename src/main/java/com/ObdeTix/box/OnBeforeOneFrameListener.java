/*
 * One-method callback, named for the start of a GPU-thread frame.
 */
package com.ObdeTix.box;

public interface OnBeforeOneFrameListener {
    void onBeforeOneFrameOnGPUThread();
}
