/*
 * Stream payload types, each with a fixed int code returned by getValue: BINARY is 0 and AUDIO is
 * 1.
 */
package com.aliyun.im.interaction;

/**
 * 流消息的数据类型
 */
public enum ImStreamDataType {
    BINARY(0),
    AUDIO(1),
    ;

    private final int value;

    ImStreamDataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
