/*
 * Maps face expression codes 0–5 to display labels, choosing the Chinese label when the default
 * locale's language contains "zh" and the English one otherwise.
 */
package com.aliyun.android.libqueen.models;

import java.util.Locale;

public enum FaceExpressionType {
    FACE_EXPRESSION_NONE("Unknown", "未识别", 0),
    FACE_EXPRESSION_BLINK("Blink", "眨眼", 1),
    FACE_EXPRESSION_SHAKING_HEAD("Shaking Head", "摇头", 2),
    FACE_EXPRESSION_EYEBROW_RAISE("Eyebrow Raise", "挑眉", 3),
    FACE_EXPRESSION_OPEN_MOUTH("Open Mouth", "张嘴", 4),
    FACE_EXPRESSION_SAYING("Saying", "说话", 5);

    private String name;
    private String name_CN;
    public int value;
    FaceExpressionType(String name, String name_CN, int index) {
        this.name = name;
        this.name_CN = name_CN;
        this.value = index;
    }

    private String getNameStr() {
        if (Locale.getDefault().getLanguage().contains("zh")) {
            return name_CN;
        } else {
            return name;
        }
    }

    /**
     * Linear scan over the constants; getName(2) gives "Shaking Head" or "摇头", while a code
     * matching nothing returns the English "Unknown" whatever the locale.
     */
    public static String getName(int index) {
        for (FaceExpressionType c : FaceExpressionType.values()) {
            if (c.value == index) {
                return c.getNameStr();
            }
        }
        return FACE_EXPRESSION_NONE.name;
    }
}
