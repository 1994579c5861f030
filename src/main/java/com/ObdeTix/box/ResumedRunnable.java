package com.ObdeTix.box;

import android.hardware.Camera;

/** Off the GL thread, when the activity resumes: restarts the camera preview and the background video. */
class ResumedRunnable implements Runnable {
    private final ZSLiveRunnable runnable;

    ResumedRunnable(ZSLiveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            Camera camera = runnable.getCamera();
            if (camera != null) camera.startPreview();
            LSOCamLayer bg = runnable.getBackGroundLayer();
            if (bg != null) bg.onLayerStart();
        } catch (RuntimeException e) {
            LSOLog.e("resume error.", e);
        }
        ZSLiveRunnable.clearPauseThread(runnable);
        LiveHandler h = runnable.handler;
        if (h != null) h.requestDraw();
    }
}
