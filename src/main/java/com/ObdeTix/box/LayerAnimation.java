package com.ObdeTix.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

/**
 * The way out of a background: over the config's duration (from the first frame it renders) the
 * layer fades out while the config's pictures play over it in turn. It has ended once the
 * duration has passed.
 */
public class LayerAnimation {
    private final AnimationConfig config;
    private long startMs = -1;
    private boolean ended;
    private int program;
    private int[] target;
    private int targetWidth, targetHeight;
    private int pictureTexture = -1;
    private int pictureIndex = -1;

    public LayerAnimation(AnimationConfig config) {
        this.config = config;
    }

    public boolean isRunning() {
        return startMs >= 0 && !ended;
    }

    public boolean isEnded() {
        return ended;
    }

    /** The fraction of the duration passed at now, 0 to 1. */
    float progress(long nowMs) {
        if (startMs < 0) startMs = nowMs;
        long durationMs = Math.max(1, config.durationUs / 1000);
        return Math.min(1f, (nowMs - startMs) / (float) durationMs);
    }

    public int render(int width, int height, int texture) {
        if (ended || texture == -1) return texture;
        float p = progress(AssetResolver.currentTimeMs());
        config.setWorking(p < 1f);
        if (p >= 1f) ended = true;
        if (program == 0) program = GlState.createProgram(GlState.VERTEX_SHADER, GlState.FRAGMENT_2D);
        if (target == null || width != targetWidth || height != targetHeight) {
            GlState.deleteTarget(target);
            target = GlState.createTarget(width, height);
            targetWidth = width;
            targetHeight = height;
        }
        int[] old = GlState.bindTarget(target[0], width, height);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
        GlState.drawQuad(program, GLES20.GL_TEXTURE_2D, texture, GlState.IDENTITY, GlState.IDENTITY, 1f - p);
        int picture = picture(p);
        if (picture != -1) {
            GlState.drawQuad(program, GLES20.GL_TEXTURE_2D, picture, GlState.IDENTITY, GlState.IDENTITY, 1f);
        }
        GlState.unbindTarget(old);
        return target[1];
    }

    /** The texture of the picture due at progress p, decoded when it changes; -1 for none. */
    private int picture(float p) {
        int n = config.paths == null ? 0 : config.paths.size();
        if (n == 0) return -1;
        int index = Math.min(n - 1, (int) (p * n));
        if (index != pictureIndex) {
            pictureIndex = index;
            Bitmap bmp = BitmapFactory.decodeFile(config.paths.get(index));
            if (bmp == null) return pictureTexture;
            if (pictureTexture == -1) pictureTexture = GlState.createTexture(GLES20.GL_TEXTURE_2D);
            LayerInput.uploadBitmap(pictureTexture, bmp);
            bmp.recycle();
        }
        return pictureTexture;
    }

    /** Stops the animation and frees its GL objects (GL thread). */
    public void release() {
        releaseOnGPU();
    }

    public void releaseOnGPU() {
        ended = true;
        config.setWorking(false);
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
        GlState.deleteTarget(target);
        target = null;
        if (pictureTexture != -1) GLES20.glDeleteTextures(1, new int[]{pictureTexture}, 0);
        pictureTexture = -1;
    }
}
