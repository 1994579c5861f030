package com.valdenor.stream.constants

/**
 * 前景图层类型
 */
enum class ForegroundType {
    /**
     * Mirrors LayerPos minus BACKGROUND, which has no foreground type.
     */
    PRODUCT_VIDEO,    //商品视频
    PENDANT,    //挂件
    CAMERA,    //照相机/实时画面
    ASSIST_VIDEO,    //补充视频
    BASE,    //基础图层
    PRODUCT_IMAGE,    //商品图片
    ART_TEXT
}
