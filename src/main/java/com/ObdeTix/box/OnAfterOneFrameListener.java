/*
 * One-method callback, named for the end of a GPU-thread frame.
 */
package com.ObdeTix.box;

public interface OnAfterOneFrameListener {
    void onAfterOneFrameOnGPUThread();
}
