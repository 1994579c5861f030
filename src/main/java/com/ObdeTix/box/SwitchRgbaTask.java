/*
 * Checks a caller's RGBA byte array against width x height, copies it into a new bitmap and queues
 * that bitmap as the layer's input on the GPU side. A missing or short array goes to the listener
 * as an error, and nothing is queued.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** Switches a layer to one RGBA picture of width x height. */
class SwitchRgbaTask implements Runnable {
    private final ZSLayer layer;
    private final int width, height;
    private final byte[] data;
    private final OnSwitchStatusListener listener;

    SwitchRgbaTask(ZSLayer layer, int width, int height, byte[] data, OnSwitchStatusListener listener) {
        this.layer = layer;
        this.width = width;
        this.height = height;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Four bytes per pixel, so 100 x 50 needs at least 20000 bytes; any bytes past that are
        // left out by the wrap below.
        if (data == null || data.length < width * height * 4) {
            if (listener != null) listener.onError("switchRgbaData error. data is shorter than " + width + " x " + height + " x 4");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, width * height * 4));
        layer.addInputOnGPU(new LayerInput("RGBA", listener, bitmap, false));
    }
}
