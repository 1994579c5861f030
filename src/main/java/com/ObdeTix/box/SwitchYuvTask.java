/*
 * Converts one caller-supplied YUV frame to ARGB on the CPU, wraps it in a bitmap and queues it as
 * the layer's new input. run checks the array size first; a missing or short array goes to the
 * listener instead of being converted.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;

/** Switches a layer to one YUV picture (NV21, NV12 or YUV420P rows of rowStride bytes). */
class SwitchYuvTask implements Runnable {
    private final ZSLayer layer;
    private final int width, height, rowStride;
    private final LSODataFormatType format;
    private final byte[] data;
    private final OnSwitchStatusListener listener;

    SwitchYuvTask(ZSLayer layer, int width, int height, int rowStride, LSODataFormatType format, byte[] data,
                  OnSwitchStatusListener listener) {
        this.layer = layer;
        this.width = width;
        this.height = height;
        this.rowStride = rowStride;
        this.format = format;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A row stride smaller than the width, such as 0, falls back to tightly packed rows: for
        // 640 x 480 with stride 0 the check below needs 640 x 480 x 3/2 = 460800 bytes.
        int stride = rowStride >= width ? rowStride : width;
        if (data == null || data.length < stride * height * 3 / 2) {
            if (listener != null) listener.onError("switchYuvData error. data is shorter than " + stride + " x " + height + " x 3/2");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(toArgb(data, width, height, stride, format), width, height, Bitmap.Config.ARGB_8888);
        layer.addInputOnGPU(new LayerInput("YUV", listener, bitmap, false));
    }

    /** BT.601 YUV to ARGB; the chroma plane(s) follow the stride x height luma plane. */
    static int[] toArgb(byte[] data, int width, int height, int stride, LSODataFormatType format) {
        int[] argb = new int[width * height];
        int frame = stride * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = (data[y * stride + x] & 0xff) - 16;
                int u, v;
                // Planar layout: a quarter-size U plane, then a quarter-size V plane at frame +
                // frame/4, each with half the stride.
                if (format == LSODataFormatType.YUV420P) {
                    int c = (y / 2) * (stride / 2) + x / 2;
                    u = data[frame + c] & 0xff;
                    v = data[frame + frame / 4 + c] & 0xff;
                } else {
                    // Semi-planar layout: one interleaved chroma row per two luma rows. x & ~1
                    // picks the even byte of the pair both pixels share, which holds U for NV12
                    // and V otherwise.
                    int c = frame + (y / 2) * stride + (x & ~1);
                    int first = data[c] & 0xff, second = data[c + 1] & 0xff;
                    u = format == LSODataFormatType.NV12 ? first : second;
                    v = format == LSODataFormatType.NV12 ? second : first;
                }
                u -= 128;
                v -= 128;
                // Fixed point with 8 fraction bits: Y 16 with U = V = 128 gives 0 (black), and Y
                // 235 gives (298 x 219 + 128) >> 8 = 255 (white).
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
