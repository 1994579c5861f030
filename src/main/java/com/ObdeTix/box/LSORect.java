package com.ObdeTix.box;

/** A rectangle in view coordinates: its left-top corner and its size. */
public class LSORect {
    public float x;
    public float y;
    public float width;
    public float height;

    public LSORect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
