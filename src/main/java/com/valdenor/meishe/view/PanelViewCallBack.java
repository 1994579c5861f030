/*
 * Callbacks a beauty panel reports to its host: toggling beauty types or all beauty, resetting,
 * and updating beauty or filter effects.
 */
package com.valdenor.meishe.view;

import com.valdenor.meishe.model.BeautyEffect;
import com.valdenor.meishe.model.BeautyType;

public interface PanelViewCallBack {
    void onBeautyTypeSwitch(BeautyType beautyType, boolean isOpen);
    void onBeautyEffectReset();
    void onUpdateBeautyEffect(BeautyEffect beautyEffect);
    void onUpdateFilterEffect(BeautyEffect beautyEffect);
    void onBeautySwitchChanged(boolean isOpen);
}
