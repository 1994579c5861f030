/*
 * Gives a layer an input that borrows another layer's frames: each poll reads the source layer's
 * current input manager, so the copy follows whatever the source shows now, and yields nothing
 * once the source is released or has no manager.
 */
package com.ObdeTix.box;

/** Makes a layer show another layer's frames (each with its own geometry and effects). */
class SwitchCopyLayerTask implements Runnable {
    private final ZSLayer layer;
    private final ZSLayer source;
    private final OnSwitchStatusListener listener;

    SwitchCopyLayerTask(ZSLayer layer, ZSLayer source, OnSwitchStatusListener listener) {
        this.layer = layer;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        LayerInput copy = new LayerInput() {
            @Override
            LayerFrameSource poll() {
                LayerInputManager m = source.inputManager;
                return m == null || source.isReleased() ? null : m.lastSource;
            }

            // Release does nothing because the frames belong to the source layer's input, and the
            // copy holds nothing of its own to free.
            @Override
            void release() {
            }
        };
        copy.sourcePath = source.getOriginalPath();
        copy.listener = listener;
        layer.addInputOnGPU(copy);
    }
}
