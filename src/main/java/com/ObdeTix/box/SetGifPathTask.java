/*
 * Run does no work itself. It queues a second task through enqueueTask, and only that task builds
 * the GifBackGroundLayer, names it, switches it in and reports success.
 */
package com.ObdeTix.box;

/** Makes a gif the background once its source is ready; the layer is built on the GL thread. */
class SetGifPathTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final GifFileSource source;
    private final OnAddLayerResultListener listener;

    SetGifPathTask(ZSLiveRunnable runnable, GifFileSource source, OnAddLayerResultListener listener) {
        this.runnable = runnable;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The layer is built later by the queued task, so the engine's size fields are read at
        // that time, not when run is called.
        ZSLiveRunnable.enqueueTask(runnable, () -> {
            ZSLiveRunnable rt = runnable;
            LSOCamLayer layer = new GifBackGroundLayer(rt.appContext, source, rt.compWidth, rt.compHeight,
                    rt.displayWidth, rt.displayHeight);
            layer.setName(ZSLiveRunnable.nextBackGroundLayerName(rt));
            ZSLiveRunnable.applyBackGroundLayer(rt, layer);
            if (listener != null) listener.onSuccess(layer);
        });
    }
}
