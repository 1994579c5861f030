/*
 * Maps each filter name the Flutter side may send to the .mslut asset path that BeautyProcess
 * passes to the renderer as the filter effect name.
 */
package io.flutter.plugins.beauty;

enum BeautyLut {
    SHUINEN("assets:/beauty/lut/shuinen.mslut"),
    RIZA("assets:/beauty/lut/riza.mslut"),
    QINGJIAOPIAN("assets:/beauty/lut/qjp.mslut"),
    QIEERXI("assets:/beauty/lut/chelsea.mslut"),
    MOLANDI("assets:/beauty/lut/morandi.mslut"),
    MITAO("assets:/beauty/lut/honey_peach.mslut"),
    MEISHI("assets:/beauty/lut/food.mslut"),
    LEIYESI("assets:/beauty/lut/reyes.mslut"),
    HUIDIAO("assets:/beauty/lut/ash.mslut"),
    GANGFENG("assets:/beauty/lut/HongKong.mslut"),
    FEIYAN("assets:/beauty/lut/feiyan.mslut"),
    DONGMAN("assets:/beauty/lut/comic.mslut"),
    BINGJILIN("assets:/beauty/lut/icecream.mslut"),
    BAIXI("assets:/beauty/lut/Fair.mslut"),
    ZIRAN("assets:/beauty/lut/nature.mslut"),
    ZHUDI("assets:/beauty/lut/zhudi.mslut"),
    YINSE("assets:/beauty/lut/silver.mslut"),
    YANGGUANG("assets:/beauty/lut/sunshine.mslut"),
    XIANNUAN("assets:/beauty/lut/FreshWarm.mslut");


    private String value;

    BeautyLut(String value) {
        this.value = value;
    }

    /**
     * BeautyProcess reaches this through valueOf, which is case-sensitive and throws
     * IllegalArgumentException for unlisted names, so the caller upper-cases first, e.g. "riza"
     * becomes RIZA.
     */
    String getValue() {
        return value;
    }

}
