package com.valdenor.stream.constants

/**
 * 美颜 滤镜 LUT
 */
enum class BeautyLut(val value: String) {
    /**
     * Values are asset paths with the assets:/ prefix. File names often differ from the constant
     * names and are case-sensitive, e.g. HongKong, Fair, FreshWarm.
     */
    SHUINEN("assets:/beauty/lut/shuinen.mslut"),     //水嫩
    RIZA("assets:/beauty/lut/riza.mslut"),     //日杂
    QINGJIAOPIAN("assets:/beauty/lut/qjp.mslut"),     //青胶片
    QIEERXI("assets:/beauty/lut/chelsea.mslut"),     //切尔西
    MOLANDI("assets:/beauty/lut/morandi.mslut"),     //莫兰迪
    MITAO("assets:/beauty/lut/honey_peach.mslut"),     //蜜桃
    MEISHI("assets:/beauty/lut/food.mslut"),     //美食
    LEIYESI("assets:/beauty/lut/reyes.mslut"),     //雷耶斯
    HUIDIAO("assets:/beauty/lut/ash.mslut"),     //灰调
    GANGFENG("assets:/beauty/lut/HongKong.mslut"),     //港风
    FEIYAN("assets:/beauty/lut/feiyan.mslut"),     //飞盐
    DONGMAN("assets:/beauty/lut/comic.mslut"),     //动漫
    BINGJILIN("assets:/beauty/lut/icecream.mslut"),     //冰激凌
    BAIXI("assets:/beauty/lut/Fair.mslut"),     //白皙
    ZIRAN("assets:/beauty/lut/nature.mslut"),     //自然
    ZHUDI("assets:/beauty/lut/zhudi.mslut"),     //竹迪
    YINSE("assets:/beauty/lut/silver.mslut"),     //银色
    YANGGUANG("assets:/beauty/lut/sunshine.mslut"),     //阳光
    XIANNUAN("assets:/beauty/lut/FreshWarm.mslut"); //鲜暖
}
