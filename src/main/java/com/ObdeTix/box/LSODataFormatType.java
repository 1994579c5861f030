package com.ObdeTix.box;

/** Format of the data put out; value() is the code the native read-back takes. */
public enum LSODataFormatType {
    NV21(1), NV12(2), YUV420P(3), RGBA(4);

    private final int value;

    LSODataFormatType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
