/*
 * Builds a BitmapBackGroundLayer sized to the composition and the display, names it with the
 * engine's next background name, switches it in and then reports success. When run directly, it
 * passes the fixed path "Bitmap", because the bitmap has no file.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;

/** Makes a bitmap the background (GL thread). */
class SetBitmapTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final Bitmap bitmap;
    private final OnAddLayerResultListener listener;

    SetBitmapTask(ZSLiveRunnable runnable, Bitmap bitmap, OnAddLayerResultListener listener) {
        this.runnable = runnable;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    /** Shared with SetBitmapPathTask: the layer goes in through the engine's background switch. */
    static void apply(ZSLiveRunnable rt, Bitmap bitmap, String path, OnAddLayerResultListener listener) {
        LSOCamLayer layer = new BitmapBackGroundLayer(rt.appContext, bitmap, path, rt.compWidth, rt.compHeight,
                rt.displayWidth, rt.displayHeight);
        layer.setName(ZSLiveRunnable.nextBackGroundLayerName(rt));
        ZSLiveRunnable.applyBackGroundLayer(rt, layer);
        // Nothing here can fail, so the listener only ever hears onSuccess from this method.
        if (listener != null) listener.onSuccess(layer);
    }

    @Override
    public void run() {
        apply(runnable, bitmap, "Bitmap", listener);
    }
}
