package com.ObdeTix.box;

/** Matting colour; value() is the code the native side takes (ZSLayerWrapper.MATTING_TYPE_*). */
public enum LSOGreenMattingType {
    NONE(0), GREEN_MATTING(1), BLUE_MATTING(2), RED_MATTING(3);

    private final int value;

    LSOGreenMattingType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
