/*
 * Loads the picture when run. If that fails, it reports onError with the path and leaves the
 * layer's input unchanged. Otherwise it gives the layer a new still-picture input that carries the
 * path, the listener and the green-matting flag.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;

/** Switches a layer to a picture file, decoded on the GL thread. */
class SwitchBitmapFileTask implements Runnable {
    private final ZSLayer layer;
    private final BitmapFileSource source;
    private final boolean filterGreen;
    private final OnSwitchStatusListener listener;

    SwitchBitmapFileTask(ZSLayer layer, BitmapFileSource source, boolean filterGreen, OnSwitchStatusListener listener) {
        this.layer = layer;
        this.source = source;
        this.filterGreen = filterGreen;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = source.load();
        if (bitmap == null) {
            if (listener != null) listener.onError("switchPath error. can't decode " + source.path);
            return;
        }
        // Success is not reported here; the input carries the listener for later.
        layer.addInputOnGPU(new LayerInput(source.path, listener, bitmap, filterGreen));
    }
}
