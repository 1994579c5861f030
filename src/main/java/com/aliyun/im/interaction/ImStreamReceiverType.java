/*
 * Stream receiver kinds, each with a fixed int code returned by getValue: USER is 0 and GROUP is
 * 1.
 */
package com.aliyun.im.interaction;

/**
 * 流消息的接收方类型
 */
public enum ImStreamReceiverType {
    USER(0),
    GROUP(1),
    ;

    private final int value;

    ImStreamReceiverType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
