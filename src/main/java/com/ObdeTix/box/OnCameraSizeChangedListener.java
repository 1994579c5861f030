/*
 * Callback that receives a camera width and height as two ints.
 */
package com.ObdeTix.box;

public interface OnCameraSizeChangedListener {
    void onCameraSize(int width, int height);
}
