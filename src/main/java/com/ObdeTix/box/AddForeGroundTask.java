/*
 * Runs on the GL thread to create an empty layer at the engine's composition and display sizes. It
 * names the layer with the engine's next foreground name, appends it to the overlay stack so it
 * draws on top, and then reports it to the listener if there is one.
 */
package com.ObdeTix.box;

/** Adds an empty foreground layer on top of the overlay stack (GL thread). */
class AddForeGroundTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final OnAddForeGroundLayerListener listener;

    AddForeGroundTask(ZSLiveRunnable runnable, OnAddForeGroundLayerListener listener) {
        this.runnable = runnable;
        this.listener = listener;
    }

    @Override
    public void run() {
        ZSLayer layer = new ZSLayer(runnable.appContext, runnable.compWidth, runnable.compHeight,
                runnable.displayWidth, runnable.displayHeight);
        layer.setName(ZSLiveRunnable.nextForeGroundLayerName(runnable));
        runnable.overLayManager.addLayer(layer);
        if (listener != null) listener.onSuccess(layer);
    }
}
