/*
 * Maps the region choice to the integer that is passed into native engine initialisation.
 */
package com.aliyun.im.interaction;

/**
 * 阿里云中国、海外的Region定义
 */
public enum ImAreaCode {
    /**
     * 使用默认区域。
     */
    DEFAULT(0),

    /**
     * 中国区域。
     */
    CN(1),

    /**
     * 海外区域。
     */
    SEA(2);

    private final int value;

    ImAreaCode(int value) {
        this.value = value;
    }

    /**
     * A null code falls back to DEFAULT, so callers get 0 rather than a NullPointerException.
     */
    static public int getValue(ImAreaCode code) {
        code = (code == null ? ImAreaCode.DEFAULT : code);
        return code.value;
    }
}
