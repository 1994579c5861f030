package com.ObdeTix.box;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.ObdeTix.box.render.CameraTextureRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A SurfaceTexture on an OES texture (the camera's, a player's or an app's surface), and its frames
 * copied into a plain 2D texture that the layers can process. Create, latch, render and release on
 * the GL thread.
 */
class ExternalTexture implements SurfaceTexture.OnFrameAvailableListener {
    final int oesTexture;
    final SurfaceTexture surfaceTexture;
    private Surface surface;
    private final AtomicBoolean frameAvailable = new AtomicBoolean(false);
    private boolean hasFrame;
    private final float[] stMatrix = new float[16];
    private CameraTextureRenderer renderer;
    private int[] target;
    private int targetWidth, targetHeight;
    private Runnable onFrame;

    ExternalTexture(Runnable onFrame) {
        this.onFrame = onFrame;
        oesTexture = GlState.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        Matrix.setIdentityM(stMatrix, 0);
    }

    Surface getSurface() {
        if (surface == null) surface = new Surface(surfaceTexture);
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        frameAvailable.set(true);
        if (onFrame != null) onFrame.run();
    }

    /** Takes the newest frame into the OES texture; true when there was one. */
    boolean latch() {
        if (!frameAvailable.getAndSet(false)) return false;
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(stMatrix);
            hasFrame = true;
        } catch (RuntimeException e) {
            LSOLog.e("updateTexImage error.", e);
            return false;
        }
        return true;
    }

    boolean hasFrame() {
        return hasFrame;
    }

    float[] getTransformMatrix() {
        return stMatrix;
    }

    /** The last frame as a width x height 2D texture, turned clockwise by rotation and mirrored. */
    int render(int width, int height, int rotation, boolean mirror) {
        if (renderer == null) {
            renderer = new CameraTextureRenderer(oesTexture);
            renderer.setup();
        }
        if (target == null || width != targetWidth || height != targetHeight) {
            GlState.deleteTarget(target);
            target = GlState.createTarget(width, height);
            targetWidth = width;
            targetHeight = height;
        }
        float[] rotate = new float[16];
        Matrix.setIdentityM(rotate, 0);
        Matrix.translateM(rotate, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(rotate, 0, rotation, 0, 0, 1);
        Matrix.translateM(rotate, 0, -0.5f, -0.5f, 0f);
        float[] m = new float[16];
        Matrix.multiplyMM(m, 0, stMatrix, 0, rotate, 0);
        renderer.setTextureMatrix(m);
        renderer.setMirror(mirror);
        int[] old = GlState.bindTarget(target[0], width, height);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
        renderer.draw();
        GlState.unbindTarget(old);
        return target[1];
    }

    void release() {
        onFrame = null;
        surfaceTexture.setOnFrameAvailableListener(null);
        if (surface != null) surface.release();
        surfaceTexture.release();
        if (renderer != null) renderer.release();
        GlState.deleteTarget(target);
        target = null;
        GLES20.glDeleteTextures(1, new int[]{oesTexture}, 0);
    }
}
