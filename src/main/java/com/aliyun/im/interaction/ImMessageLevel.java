/*
 * Enumerates three message levels, normal, medium and high, with int codes 0 to 2 and a reverse
 * lookup from code to constant.
 */
package com.aliyun.im.interaction;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ImMessageLevel {
    /*
     * QoS 0
     */
    NORMAL(0),
    /*
     * QoS 1
     */
    MEDIUM(1),
    /*
     * QoS 2
     */
    HIGH(2),
    ;

    private final int value;

    ImMessageLevel(int value) {
        this.value = value;
    }

    /**
     * Built once in the static block from every constant.
     */
    private static final Map<Integer, ImMessageLevel> ValueToEnumMap =
            new HashMap<Integer, ImMessageLevel>();

    static {
        for (ImMessageLevel v : EnumSet.allOf(ImMessageLevel.class))
            ValueToEnumMap.put(v.getValue(), v);
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for an unknown code: 5 gives null, while 1 gives MEDIUM.
     */
    public static ImMessageLevel forValue(int value) {
        return ValueToEnumMap.get(value);
    }
}
