/*
 * Subclasses BeautyEffect under SHARPEN_EFFECT with zero values, no range, plus a mutable
 * sharpenEnable flag.
 */
package com.valdenor.meishe.model

class SharpenBeautyEffect(
        var sharpenEnable:Boolean=false
    ) : BeautyEffect(SHARPEN_EFFECT, 0.0, 0.0, null ,null) {
}
