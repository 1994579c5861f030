/*
 * Lists the three effect categories the renderer handles, each with a UI-visibility flag and a
 * Chinese display label.
 */
package com.valdenor.meishe.model;

public enum BeautyType {
    /**
     * 美颜
     */
    BEAUTY_SKIN(true),

    /**
     * 美型
     */
    BEAUTY_SHAPE(true),

    /**
     * 滤镜
     */
    LUT(true);

    private final boolean canShowOnUI;

    BeautyType(boolean canShowOnUI) {
        this.canShowOnUI = canShowOnUI;
    }

    /**
     * Picks the label by switching on the constant; the empty default is not reached by the three
     * current constants.
     */
    public String getDescription() {
        switch (this) {
            case BEAUTY_SKIN:
                return "美肤";
            case BEAUTY_SHAPE:
                return "美型";
            case LUT:
                return "滤镜";
            default:
                return "";
        }
    }

    public boolean isCanShowOnUI() {
        return canShowOnUI;
    }
}
