package com.valdenor.stream.constants

enum class  LayerPos(val value: Int) {
    BACKGROUND(0),    //背景
    PRODUCT_VIDEO(1),    //商品视频
    PENDANT(2),    //挂件画面
    CAMERA(3),    //前景画面
    ASSIST_VIDEO(4),    //补充视频
    BASE(5),    //基础图层
    /**
     * Value 6 is skipped, so ordinal and value differ from here.
     */
    PRODUCT_IMAGE(7),    //商品图片
    ART_TEXT(8);  //艺术字

}
