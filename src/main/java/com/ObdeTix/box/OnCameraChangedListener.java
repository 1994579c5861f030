package com.ObdeTix.box;

/** Told when the camera has been opened or switched. */
public interface OnCameraChangedListener {
    void onCameraChanged(boolean front);
}
