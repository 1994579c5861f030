package com.ObdeTix.box;

import android.content.Context;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

import java.io.File;

/**
 * The engine's small shared rules: sizes a layer is scaled to, alignment of output sizes, time,
 * files, and the licence verdict.
 */
public class AssetResolver {

    /** Rounds up to a multiple of 16, as video buffers want. 1080 gives 1088. */
    public static int alignSize(int size) {
        return (size + 15) / 16 * 16;
    }

    /** Rounds a rendered height up to a multiple of 8. 1560 stays, 1283 gives 1288. */
    public static int alignHeight(int height) {
        return (height + 7) / 8 * 8;
    }

    /** The source scaled to cover the target, aspect kept (the overflow is cropped when drawn). */
    public static RectSize cropFillSize(int srcW, int srcH, int dstW, int dstH) {
        float[] s = scaled(srcW, srcH, dstW, dstH, true);
        return new RectSize(Math.round(s[0]), Math.round(s[1]));
    }

    public static LayerSize getCropFillSize(int srcW, int srcH, int dstW, int dstH) {
        RectSize r = cropFillSize(srcW, srcH, dstW, dstH);
        return new LayerSize(r.width, r.height);
    }

    /** The source fitted inside the target, aspect kept. */
    public static RectSize videoSize(int srcW, int srcH, int dstW, int dstH) {
        float[] s = scaled(srcW, srcH, dstW, dstH, false);
        return new RectSize(Math.round(s[0]), Math.round(s[1]));
    }

    public static LayerSize getVideoScaleSize(int srcW, int srcH, int dstW, int dstH) {
        RectSize r = videoSize(srcW, srcH, dstW, dstH);
        return new LayerSize(r.width, r.height);
    }

    /** Picture in picture: the source fitted inside half the target's width and height. */
    public static RectSize pipSize(int srcW, int srcH, int dstW, int dstH) {
        return videoSize(srcW, srcH, dstW / 2, dstH / 2);
    }

    public static LayerSize getPipSize(int srcW, int srcH, int dstW, int dstH) {
        RectSize r = pipSize(srcW, srcH, dstW, dstH);
        return new LayerSize(r.width, r.height);
    }

    private static float[] scaled(int srcW, int srcH, int dstW, int dstH, boolean cover) {
        if (srcW <= 0 || srcH <= 0) return new float[]{dstW, dstH};
        float sx = (float) dstW / srcW, sy = (float) dstH / srcH;
        float s = cover ? Math.max(sx, sy) : Math.min(sx, sy);
        return new float[]{srcW * s, srcH * s};
    }

    public static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isGifFile(String path) {
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /** An asset name as a file in the app's files dir (copied from the assets once), else the name. */
    public static String resolvePath(Context context, String name) {
        if (fileExists(name)) return name;
        String path = LSOGreenMatting.debugCopyAssets(context, name);
        return path != null ? path : name;
    }

    public static void reportError(String info) {
        LSOLog.e("render error. " + info);
    }

    /**
     * The licence verdict, read before each frame's layers are drawn: the native layer setup
     * (destroyLayer ends it after the draw) succeeds only for a verified licence.
     */
    public static boolean isGpuReady() {
        return LSONativeShaderLib.buildLayer(0, 0, 0, 0);
    }
}
