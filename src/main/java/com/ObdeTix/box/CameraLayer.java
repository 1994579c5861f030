package com.ObdeTix.box;

import android.content.Context;

/** The overlay layer that shows the camera; its input is the CameraManager. */
public class CameraLayer extends ZSLayer {
    private final CameraManager camera;
    public boolean isCamera;

    protected CameraLayer(Context context, CameraManager camera, int compWidth, int compHeight,
                          int displayWidth, int displayHeight) {
        super(context, compWidth, compHeight, displayWidth, displayHeight);
        this.camera = camera;
    }

    /** The camera's upright frame size, so the scale type fits it before the first frame. */
    public void setInputSize(int width, int height) {
        setOriginalSize(width, height);
    }

    /** After a rebuild: the camera's frame size, filling the composition. */
    public void applySettings() {
        setInputSize(camera.previewWidth, camera.previewHeight);
        setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
    }

    /** Has a frame, is visible and not released. */
    public boolean isShowing() {
        return !isEmpty() && isDisplayed() && !isReleased();
    }
}
