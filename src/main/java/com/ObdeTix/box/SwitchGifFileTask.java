package com.ObdeTix.box;

/** Switches a layer to a gif, once its source is ready: the source is the layer's new input. */
class SwitchGifFileTask implements Runnable {
    private final ZSLayer layer;
    private final GifFileSource source;
    private final OnSwitchStatusListener listener;

    SwitchGifFileTask(ZSLayer layer, GifFileSource source, OnSwitchStatusListener listener) {
        this.layer = layer;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        source.listener = listener;
        layer.addInputOnGPU(source);
    }
}
