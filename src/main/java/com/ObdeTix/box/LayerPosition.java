package com.ObdeTix.box;

/** A pending z-order change: the layer and the index it moves to in the overlay stack. */
public class LayerPosition {
    public final ZSLayer layer;
    public final int position;

    public LayerPosition(ZSLayer layer, int position) {
        this.layer = layer;
        this.position = position;
    }
}
