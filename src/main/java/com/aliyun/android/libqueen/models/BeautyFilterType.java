/*
 * Int codes naming beauty filter types, with source-only retention so they act as a named set of
 * ints at compile time.
 */
package com.aliyun.android.libqueen.models;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface BeautyFilterType {
    int kSkinBuffing = 0;                        ///< 磨皮
    int kFaceBuffing = 1;                        ///< 磨脸
    int kMakeup = 2;                             ///< 美妆
    int kFaceShape = 3;                          ///< 形状（大小脸／瘦脸／宽脸等）
    int kSkinWhiting = 4;                        ///< 美白
    int kHSV = 5;                                ///< hsv
    int kLUT = 6;                                ///< LUT
    int kBackgroundProcess = 7;                  ///< 背景处理
    int kBodyShape = 8;                          ///< 体型
    int kHairColor = 9;                          ///< 发色

    /**
     * Codes jump from 9 to 21, leaving 10–20 unassigned; the values from here to 28 run
     * contiguously.
     */
    int kBTAutoFilter = 21;                         ///< 自动滤镜
    int kBodySegment = 22;                          ///< 人体分割

    int kBTAutoFaceShape    =    23;	///< 类型-自动美型
    int kBTEffectMosaicing  = 	 24;
    int kBTEffectARWriting  = 	 25;
    int kBTEffectGestures   = 	 26;
    int kBTBackgroundProcessGreenPureColor                            = 27;  ///< 纯色绿幕
    int kBTSticker                                        = 28;  ///< 贴纸抠图

}
