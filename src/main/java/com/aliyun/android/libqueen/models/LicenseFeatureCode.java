package com.aliyun.android.libqueen.models;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Feature codes run contiguously from 1000 to 1019. 0 and 1 are status values, not features.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface LicenseFeatureCode {

    final int kQueenFeatureCode_BeautyBase       = 1000;   ///< 美颜基础 1. 基础美颜, 2. 基础调色
    final int kQueenFeatureCode_BeautyCommon     = 1001;   ///< 美颜高级basic 1. 美型 2.磨皮 3.美白
    final int kQueenFeatureCode_BeautyFace       = 1002;   ///< 脸型高级 高级美型，微整形等
    final int kQueenFeatureCode_ReshapeCommon    = 1003;   ///< 一般美型 1. 大眼瘦脸
    final int kQueenFeatureCode_ReshapeFace      = 1004;   ///< 脸型高级 高级美型，微整形等
    final int kQueenFeatureCode_Makeup           = 1005;   ///< 美妆 口红，假睫毛，腮红，修容，眉毛等……
    final int kQueenFeatureCode_Filters          = 1006;   ///< 滤镜
    final int kQueenFeatureCode_Stickers         = 1007;   ///< 贴纸
    final int kQueenFeatureCode_ReshapeBody      = 1008;   ///< 美体
    final int kQueenFeatureCode_BeautyHair       = 1009;   ///< 美发 1. 动态发色
    final int kQueenFeatureCode_SegmentGreen     = 1010;   ///< 抠图 绿幕抠图
    final int kQueenFeatureCode_SegmentAI        = 1011;   ///< 抠图 AI抠图
    final int kQueenFeatureCode_GesturesCommon   = 1012;   ///< 一般手势
    final int kQueenFeatureCode_GesturesDiy      = 1013;   ///< 自定义手势
    final int kQueenFeatureCode_DetectPose       = 1014;   ///< 通用姿态检测
    final int kQueenFeatureCode_DetectPoseDiy    = 1015;   ///< 自定义姿态检测
    final int kQueenFeatureCode_EffectsFaceCommon = 1016;   ///< 通用脸部特效 1. 眨眼特效
    final int kQueenFeatureCode_EffectsFaceAnimoji = 1017;   ///< Smoji表情转换
    final int kQueenFeatureCode_EffectsFaceDiy   = 1018;   ///< AI脸部挖控
    final int kQueenFeatureCode_EffectsGestureDiy = 1019;  ///< AI手势挖控
    /**
     * One past the last feature code, so a feature code lies in 1000 <= code < END (20 codes).
     */
    final int kQueenFeatureCode_END               = 1020;  ///< END

    /**
     * 0 and 1 sit below the 1000 range, so they never collide with a feature code.
     */
    final int kQueenFeatureCodeUnKnown           = 0;  ///< 未知 (不去关联该license）
    final int kQueenFeatureCodeNoValid           = 1;  ///< 无效（代表授权码无效，所有功能都无法可用）
}
