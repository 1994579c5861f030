/*
 * Int codes for filter modes, grouped by tens per feature: 0 resets, 1–2 are skin smoothing
 * strengths, 11–14 face-shape levels, 21–22 makeup levels and 31–32 AR writing modes.
 */
package com.aliyun.android.libqueen.models;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface BeautyFilterMode {
    int kBM_Default                  = 0;       ///< 重置

    int kBMSkinBuffing_Natural       = 1;   ///< 美颜-磨皮-自然
    int kBMSkinBuffing_Strong        = 2;   ///< 美颜-磨皮-强力

    int kBMFaceShape_Baseline        = 11;  ///< 美型-瘦脸/大眼
    int kBMFaceShape_Main            = 12;  ///< 美型-大眼
    int kBMFaceShape_High            = 13;  ///< 美型-强力瘦脸
    int kBMFaceShape_Max             = 14;  ///< 美型-特效瘦脸

    int kBMFaceMakeup_Baseline       = 21;  ///< 美型-口红
    int kBMFaceMakeup_High           = 22;  ///< 美型-全妆

    int kBMEffectArWriting_Writer    = 31;   ///< 涂鸦
    int kBMEffectArWriting_Drawer    = 32;   ///< 涂色

}
