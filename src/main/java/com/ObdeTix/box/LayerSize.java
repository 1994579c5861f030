package com.ObdeTix.box;

/** The size an LSOCamLayer scales its source against. */
public class LayerSize {
    public final int width;
    public final int height;

    public LayerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
