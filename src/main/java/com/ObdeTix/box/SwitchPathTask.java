package com.ObdeTix.box;

/** Switches a layer to a video file: the player prepares, and ZSLayer.tick hands it over once ready. */
class SwitchPathTask implements Runnable {
    private final ZSLayer layer;
    private final String path;
    private final OnSwitchStatusListener listener;
    private final boolean filterGreen;

    SwitchPathTask(ZSLayer layer, String path, OnSwitchStatusListener listener, boolean filterGreen) {
        this.layer = layer;
        this.path = path;
        this.listener = listener;
        this.filterGreen = filterGreen;
    }

    @Override
    public void run() {
        if (layer.videoInput != null) layer.videoInput.release();
        layer.videoInput = new VideoInput(layer, path, listener, filterGreen, null);
    }
}
