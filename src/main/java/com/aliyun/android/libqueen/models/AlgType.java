/*
 * Groups int codes that identify detection and processing algorithms, declared as a source-only
 * annotation so the codes read as a named set of ints.
 */
package com.aliyun.android.libqueen.models;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation is dropped at compile time and cannot be read by
 * reflection.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface AlgType {
    /**
     * Fields of an annotation type are implicitly public static final constants, so callers inline
     * these values and must be recompiled if one changes.
     */
    final int kFaceDetect = 0;                        ///< 人脸检测
    final int kPixelAiFaceDetect = 1;                 ///< PixelAI-人脸106/信息/检测
    final int kPixelAiFace3D = 2;                     ///< PixelAI-人脸3D
    final int kPixelAiFace3DMakeup = 3;               ///< PixelAI-人脸3D美妆
    final int kPixelAiFace3DAvatar = 4;               ///< PixelAI-人脸3D形象
    final int kPixelAiHand = 5;                       ///< PixelAI-手部21
    final int kPixelAiSegment = 6;                    ///< PixelAI-分割(人像，背景，天空)
    final int kPixelAiRoi = 7;                        ///< PixelAI-关注点identifier
    final int kPixelAiImageRecognition = 8;           ///< PixelAI- 图像分类

    final int kGreenScreen = 9;                       ///< 图像绿幕抠图
    final int kBokehAiSegment = 10;                   ///< 图像AI分割
    final int kColorRangeCutout = 11;                 ///< 图像RGB绿幕抠图

    /**
     * Numbering is not dense: 12, 16, 18, 19 and 24 are unused, so the codes do not form a
     * contiguous range.
     */
    final int kBokehAiBodyDetect = 13;                ///< 图像AI全身点位
    final int kAAiGestureDetect = 14;                 ///< PixelAI-手势检测
    final int kFaceAttribDetect = 15;                 ///< PixelAI-人脸属性检测

    final int kQueenAIBodySegment = 17;               ///< 人体/非人体分割（AA图像分割）
    final int kFaceExpressionDetect = 20;             // 表情检测

    final int kAAiArWritingDetect = 21;               // 空中签名检测

    final int kHairRecolor = 22;                      // 发色分割

    final int kQueenAutoFaceShape = 23;               // 瘦脸

    final int kQueenAIBodySportDetect = 25;              // 运动识别

    final int kQueenConcentrationDetect = 26;                // 注意力识别

    final int kQueenObjectDetect = 27;                       // 目标检测
    final int kQueenAbnormalActionDetect = 28;               // 异常动作检测
    final int kQueenLivingHumanDetect = 29;                 // 活人检测
    final int kQueenFaceVerifyDetect = 30;              // 人脸核验检测
}
