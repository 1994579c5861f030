/*
 * Gives the layer a new still-picture input under the fixed source name "Bitmap". Unlike the file
 * task, it does no decode and so has no error report.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;

/** Switches a layer to a bitmap. */
class SwitchBitmapTask implements Runnable {
    private final ZSLayer layer;
    private final Bitmap bitmap;
    private final boolean filterGreen;
    private final OnSwitchStatusListener listener;

    SwitchBitmapTask(ZSLayer layer, Bitmap bitmap, boolean filterGreen, OnSwitchStatusListener listener) {
        this.layer = layer;
        this.bitmap = bitmap;
        this.filterGreen = filterGreen;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The bitmap is uploaded to a texture at the input's first poll.
        layer.addInputOnGPU(new LayerInput("Bitmap", listener, bitmap, filterGreen));
    }
}
