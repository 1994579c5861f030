package com.ObdeTix.box;

/** Switches a layer to a Surface of w x h that the app draws into. */
class SwitchSurfaceTask implements Runnable {
    private final ZSLayer layer;
    private final int width, height;
    private final OnSwitchSurfaceListener listener;

    SwitchSurfaceTask(ZSLayer layer, int width, int height, OnSwitchSurfaceListener listener) {
        this.layer = layer;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void run() {
        layer.addInputOnGPU(new SurfaceInput(width, height, listener, null));
    }
}
