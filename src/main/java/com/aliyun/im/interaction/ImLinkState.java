/*
 * Enumerates the connection states, from idle through disconnected, each tied to a fixed int code,
 * with a reverse lookup from code to constant.
 */
package com.aliyun.im.interaction;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ImLinkState {
    /*
     * 空闲。登录、连接前的状态。
     */
    IDLE(0),
    /*
     * 连接中。正在尝试连接服务器。
     */
    CONNECTING(1),
    /*
     * 已连接。数据可以正常的发送和接收。
     */
    CONNECTED(2),
    /*
     * 已断开。
     */
    DISCONNECTED(3),
    ;

    private final int value;

    ImLinkState(int value) {
        this.value = value;
    }

    /**
     * Filled once in the static block below with every constant, keyed by its code.
     */
    private static final Map<Integer, ImLinkState> ValueToEnumMap =
            new HashMap<Integer, ImLinkState>();

    static {
        for (ImLinkState v : EnumSet.allOf(ImLinkState.class))
            ValueToEnumMap.put(v.getValue(), v);
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code with no constant: forValue(2) gives CONNECTED, while forValue(7)
     * gives null.
     */
    public static ImLinkState forValue(int value) {
        return ValueToEnumMap.get(value);
    }
}
