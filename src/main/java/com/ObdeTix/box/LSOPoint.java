/*
 * A mutable pair of float coordinates, set by the constructor and read or changed through public
 * fields.
 */
package com.ObdeTix.box;

public class LSOPoint {
    public float x;
    public float y;

    public LSOPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
