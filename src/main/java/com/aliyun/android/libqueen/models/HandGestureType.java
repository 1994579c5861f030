/*
 * Maps hand gesture codes to display labels in English or Chinese. Each constant holds both labels
 * and a private int code. getName scans the constants for a matching code and picks the label by
 * the default locale, so callers go through it instead of reading codes directly.
 */
package com.aliyun.android.libqueen.models;

import java.util.Locale;

public enum HandGestureType {
    /**
     * Uses -1 so the unrecognized state stays distinct from code 0, which means some other
     * gesture.
     */
    AAI_HAND_NONE("Unknown", "未识别", -1),
    AAI_HAND_OTHER("Others", "其他手势", 0),                 ///< 其他手势
    AAI_HAND_NUMBER_1("Number1", "数字1/伸食指", 1),         ///< 数字1/伸食指
    AAI_HAND_NUMBER_2("Number2", "数字2/yeah/剪刀手", 2),     ///< 数字2/yeah/剪刀手
    AAI_HAND_NUMBER_3("Number3", "数字3", 3),               ///< 数字3
    AAI_HAND_NUMBER_4("Number4", "数字4", 4),               ///< 数字4
    AAI_HAND_NUMBER_5("Number5", "数字5", 5),               ///< 数字5
    AAI_HAND_NUMBER_6("Number6", "数字6/电话", 6),           ///< 数字6/电话
    AAI_HAND_NUMBER_7("Number7", "数字7", 7),               ///< 数字7
    AAI_HAND_NUMBER_8("Number8", "数字8/单指手枪", 8),        ///< 数字8/单指手枪
    AAI_HAND_NUMBER_9("Number9", "数字9", 9),               ///< 数字9
    AAI_HAND_FIST("Fist", "拳头", 10),                       ///< 拳头
    AAI_HAND_OK("OK", "OK", 11),                          ///< OK

    AAI_HAND_HEART("Heart", "单手比心", 12),                  ///< 单手比心
    AAI_HAND_THUMB_UP("Thumb up", "伸大拇指", 13),            ///< 伸大拇指
    AAI_HAND_RING_PINKY("Ring Pinky", "伸小指和无名指", 14),  ///< 伸小指和无名指
    AAI_HAND_PINKY("Pinky", "伸小指", 15),                   ///< 伸小指
    AAI_HAND_GUN("Gun", "双指手枪", 16),                     ///< 双指手枪

    AAI_HAND_ILOVEY_ROCK("Rock", "摇滚/我爱你", 17),         ///< 摇滚/我爱你
    AAI_HAND_PAW("Paw", "爪子", 18),                         ///< 爪子
    AAI_HAND_MID_FINGER("Mid Finger", "中指", 19),           ///< 中指
    AAI_HAND_VULCAN_SALUTE("Vulcan Salute", "VULCAN SALUTE 星际迷航手势", 20), ///< 星际迷航手势(Vulcan Salute)
    AAI_HAND_MID_TIP("Mid Tip", "捏中指", 21),               ///< 捏中指

    AAI_HAND_RING_TIP("Ring Tip", "捏无名指", 22),          ///< 捏无名指
    // 限定手势
    AAI_HAND_CUP("Cup", "杯子", 23),                         ///< 手捏杯子
    AAI_HAND_SNAKE("Snake", "蛇", 24),                       ///< 手捏蛇
    AAI_HAND_FINGERS_TOGETHER("Fingers Together", "手指并拢", 25),////< 五指并拢(attraction)

    /**
     * Its value 26 equals the number of gesture codes 0 through 25, yet getName(26) still returns
     * its own label "None" or "无".
     */
    AAI_HAND_GESTURE_NUM("None", "无", 26);

    private String name;
    private String name_CN;
    private int value;

    HandGestureType(String name, String name_CN, int index) {
        this.name = name;
        this.name_CN = name_CN;
        this.value = index;
    }

    private String getNameStr() {
        // contains rather than equals matches any language code holding "zh"; any other language
        // gets the English label.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            return name_CN;
        } else {
            return name;
        }
    }

    /**
     * getName(-1) matches AAI_HAND_NONE and is localized; an unmatched code such as 30 falls
     * through to its English "Unknown" regardless of locale.
     */
    public static String getName(int index) {
        for (HandGestureType c : HandGestureType.values()) {
            if (c.value == index) {
                return c.getNameStr();
            }
        }
        return AAI_HAND_NONE.name;
    }
}
