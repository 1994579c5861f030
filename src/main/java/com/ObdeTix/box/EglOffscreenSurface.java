/*
 * Holds one pbuffer surface of a fixed size made from an EglCore; makeCurrent does nothing until
 * create has run, and release destroys the surface so create can run again.
 */
package com.ObdeTix.box;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/** A pbuffer surface of the composition size, drawn to while no window surface exists. */
public class EglOffscreenSurface {
    private final EglCore eglCore;
    private final int width, height;
    private EGLSurface eglSurface;

    public EglOffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
    }

    public boolean create() {
        eglSurface = eglCore.createOffscreenSurface(width, height);
        // When EGL gives no surface the failed value is kept, and release skips it.
        return eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE;
    }

    public void makeCurrent() {
        if (eglSurface != null) eglCore.makeCurrent(eglSurface);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = null;
    }
}
