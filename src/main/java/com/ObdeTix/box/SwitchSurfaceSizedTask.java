/*
 * Queues a new width x height surface input on the layer, first setting the layer's scale type
 * when fitting is asked for.
 */
package com.ObdeTix.box;

/** As SwitchSurfaceTask; with bmpAlwaysFit the surface is fitted inside the composition. */
class SwitchSurfaceSizedTask implements Runnable {
    private final ZSLayer layer;
    private final int width, height;
    private final OnSwitchSurfaceListener listener;
    private final boolean alwaysFit;

    SwitchSurfaceSizedTask(ZSLayer layer, int width, int height, OnSwitchSurfaceListener listener, boolean alwaysFit) {
        this.layer = layer;
        this.width = width;
        this.height = height;
        this.listener = listener;
        this.alwaysFit = alwaysFit;
    }

    @Override
    public void run() {
        // With alwaysFit false the layer keeps whatever scale type it already had.
        if (alwaysFit) layer.setScaleType(LSOScaleType.VIDEO_SCALE_TYPE);
        layer.addInputOnGPU(new SurfaceInput(width, height, listener, null));
    }
}
