package com.ObdeTix.box;

/** Rotation of the data; value() is the angle in degrees. */
public enum LSODataRotateType {
    ROTATE_0(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

    private final int value;

    LSODataRotateType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
