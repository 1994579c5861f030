package com.ObdeTix.box;

/** The size a ZSLayer scales its source against. */
public class RectSize {
    public final int width;
    public final int height;

    public RectSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
