package com.ObdeTix.box;

/** Takes a layer out of the overlay stack (the camera layer too) and releases it (GL thread). */
class ReleaseTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final ZSLayer layer;
    private final OnReleaseCompletedListener listener;

    ReleaseTask(ZSLiveRunnable runnable, ZSLayer layer, OnReleaseCompletedListener listener) {
        this.runnable = runnable;
        this.layer = layer;
        this.listener = listener;
    }

    @Override
    public void run() {
        runnable.overLayManager.removeLayer(layer);
        layer.releaseLayer();
        if (listener != null) listener.onSuccess();
    }
}
