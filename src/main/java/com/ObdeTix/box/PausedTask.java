package com.ObdeTix.box;

import android.hardware.Camera;

/** Off the GL thread, when the activity pauses: stops the camera preview and the background video. */
class PausedTask implements Runnable {
    private final ZSLiveRunnable runnable;

    PausedTask(ZSLiveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            Camera camera = runnable.getCamera();
            if (camera != null) camera.stopPreview();
            LSOCamLayer bg = runnable.getBackGroundLayer();
            if (bg != null) bg.onLayerStop();
        } catch (RuntimeException e) {
            LSOLog.e("pause error.", e);
        }
        ZSLiveRunnable.clearPauseThread(runnable);
    }
}
