package com.ObdeTix.box;

import android.opengl.EGLSurface;
import android.view.Surface;

/** An EGL window surface on the display's Surface (the TextureView's SurfaceTexture). */
public class EglWindowSurface {
    private final EglCore eglCore;
    private Surface surface;
    private EGLSurface eglSurface;

    public EglWindowSurface(EglCore eglCore, Surface surface) {
        this.eglCore = eglCore;
        this.surface = surface;
    }

    /** False when there is no context or EGL refuses the window. */
    public boolean create() {
        if (eglCore == null || eglCore.config == null || surface == null || !surface.isValid()) return false;
        try {
            eglSurface = eglCore.createWindowSurface(surface);
        } catch (Exception e) {
            LSOLog.e("create window surface error.", e);
            eglSurface = null;
        }
        return eglSurface != null && eglSurface != android.opengl.EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        if (eglSurface != null) eglCore.makeCurrent(eglSurface);
    }

    /** The frame time in microseconds; EGL takes nanoseconds. */
    public void setPresentationTime(long timeUs) {
        if (eglSurface != null) eglCore.setPresentationTime(eglSurface, timeUs * 1000);
    }

    public boolean swapBuffers() {
        return eglSurface != null && eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
