/*
 * Builds the full catalogue of selectable beauty items on each call, grouped by BeautyType into
 * skin, shape and filter lists. Every list begins with an entry whose effect is null, followed by
 * entries that each carry a new BeautyEffect whose value starts equal to its defaultValue. Skin
 * and filter effects give a 0.0 to 1.0 range. Shape effects give no range, but they point at an
 * asset package file and its license file. Because BeautyInfo.effect and BeautyEffect.value are
 * mutable, each returned map is a separate set of objects that a caller can edit without touching
 * the result of another call.
 */
package com.valdenor.meishe.util

import com.valdenor.meishe.R
import com.valdenor.meishe.model.BeautyEffect
import com.valdenor.meishe.model.BeautyInfo
import com.valdenor.meishe.model.BeautyType
import com.valdenor.meishe.model.SharpenBeautyEffect
import com.valdenor.meishe.model.ValueRange

/**
 * Holds no fields, and initBeautyData reads and writes no shared state, so repeated calls each get
 * an independent HashMap with three keys: BEAUTY_SKIN, BEAUTY_SHAPE and LUT. Since it is a
 * HashMap, iterating its keys does not follow insertion order. Each ArrayList keeps the order its
 * entries were added, so index 0 of every list is the null-effect entry. BeautyEffect does not
 * override equals, so BeautyInfo entries from two separate calls compare unequal even when their
 * fields look identical.
 */
object BeautyHelper {

    // Initialize beauty data
    fun initBeautyData(): Map<BeautyType, List<BeautyInfo>> {
        // Initialize with predefined beauty data
        val beautyMap = HashMap<BeautyType, List<BeautyInfo>>()

        // 1. Beauty effects
        val beautyList = ArrayList<BeautyInfo>()
        // No beauty effect
        beautyList.add(
            BeautyInfo(
                "无",
                R.mipmap.none,
                R.mipmap.select_none,
                R.mipmap.none, BeautyType.BEAUTY_SKIN, null
            )
        )

        // Skin smoothing effect
        beautyList.add(
            BeautyInfo(
                "磨皮", R.mipmap.ic_strength, R.mipmap.ic_strength_blue,
                R.mipmap.ic_strength_disable, BeautyType.BEAUTY_SKIN,
                BeautyEffect("Advanced Beauty Intensity", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Whitening effect
        beautyList.add(
            BeautyInfo(
                "美白",
                R.mipmap.whitening,
                R.mipmap.whitening_blue,
                R.mipmap.whitening_disable, BeautyType.BEAUTY_SKIN,
                BeautyEffect("Beauty Whitening", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )
        // Warm skin tone effect
        beautyList.add(
            BeautyInfo(
                "红润",
                R.mipmap.reddening,
                R.mipmap.reddening_blue,
                R.mipmap.reddening_disable, BeautyType.BEAUTY_SKIN,
                BeautyEffect("Beauty Reddening", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )
        // Sharpen image effect
        beautyList.add(
            BeautyInfo(
                "清晰度",
                R.mipmap.beauty_sharpen,
                R.mipmap.beauty_sharpen_blue,
                R.mipmap.beauty_sharpen_disable, BeautyType.BEAUTY_SKIN,
                SharpenBeautyEffect()
            )
        )
        // The skin list now holds five entries: the null-effect one, three plain effects at 0.5
        // within 0.0 to 1.0, and the SharpenBeautyEffect. The sharpen effect sits at value 0.0
        // with sharpenEnable false, and code that reads valueRange for it gets null.
        beautyMap.put(BeautyType.BEAUTY_SKIN, beautyList)


        // 2. Beauty shape
        val shapeList = ArrayList<BeautyInfo>()
        // No beauty shape
        shapeList.add(
            BeautyInfo(
                "无",
                R.mipmap.none,
                R.mipmap.select_none,
                R.mipmap.none,BeautyType.BEAUTY_SHAPE,null
            )
        )

        // Shape entries pass all eight constructor arguments. The effect carries an
        // effectPackageId beside its name. The last two strings are the package file under
        // assets:/beauty/shape and its license under assets:/beauty/lic, and the two share one
        // base name. This entry alone uses a .warp package, while every later shape entry uses
        // .facemesh.
        shapeList.add(
            BeautyInfo(
                "额头",
                R.mipmap.icon_forehead,
                R.mipmap.icon_forehead_blue,
                R.mipmap.icon_forehead_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Forehead Height Warp Degree", 0.0, 0.0,null, "Warp Forehead Height Custom Package Id"),
                "assets:/beauty/shape/A351D77A-740D-4A39-B0EA-393643159D99.1.warp",
                "assets:/beauty/lic/A351D77A-740D-4A39-B0EA-393643159D99.lic"
            )
        )
        // Value and defaultValue are both 0.4 here, so resetting to the default lands on 0.4
        // rather than zero.
        shapeList.add(
            BeautyInfo(
                "小脸",
                R.mipmap.icon_little_face,
                R.mipmap.icon_little_face_blue,
                R.mipmap.icon_little_face_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Face Length Degree", 0.4, 0.4,null, "Face Mesh Face Length Custom Package Id"),
                "assets:/beauty/shape/B85D1520-C60F-4B24-A7B7-6FEB0E737F15.3.facemesh",
                "assets:/beauty/lic/B85D1520-C60F-4B24-A7B7-6FEB0E737F15.lic"
            )
        )
        // Like every shape entry, its package and license strings must be edited together, because
        // the two files share the same base name.
        shapeList.add(
            BeautyInfo(
                "窄脸",
                R.mipmap.icon_narrow_face,
                R.mipmap.icon_narrow_face_blue,
                R.mipmap.icon_narrow_face_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Face Width Degree", 0.0, 0.0,null, "Face Mesh Face Width Custom Package Id"),
                "assets:/beauty/shape/96550C89-A5B8-42F0-9865-E07263D0B20C.3.facemesh",
                "assets:/beauty/lic/96550C89-A5B8-42F0-9865-E07263D0B20C.lic"
            )
        )
        // This is the highest starting degree in the shape list, 0.9. With valueRange null,
        // nothing in this data limits how far value may be moved.
        shapeList.add(
            BeautyInfo(
                "瘦脸",
                R.mipmap.icon_thin_face,
                R.mipmap.icon_thin_face_blue,
                R.mipmap.icon_thin_face_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Face Size Degree", 0.9, 0.9,null, "Face Mesh Face Size Custom Package Id"),
                "assets:/beauty/shape/63BD3F32-D01B-4755-92D5-0DE361E4045A.3.facemesh",
                "assets:/beauty/lic/63BD3F32-D01B-4755-92D5-0DE361E4045A.lic"
            )
        )
        // Starts at 0.0, as do forehead height, face width, nose length, mouth size and mouth
        // corner lift. Only face length (0.4), face size (0.9), eye size (0.6) and nose width
        // (0.5) start at other values.
        shapeList.add(
            BeautyInfo(
                "下巴",
                R.mipmap.icon_chin,
                R.mipmap.icon_chin_blue,
                R.mipmap.icon_chin_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Chin Length Degree", 0.0, 0.0,null, "Face Mesh Chin Length Custom Package Id"),
                "assets:/beauty/shape/FF2D36C5-6C91-4750-9648-BD119967FE66.3.facemesh",
                "assets:/beauty/lic/FF2D36C5-6C91-4750-9648-BD119967FE66.lic"
            )
        )
        // Each effectPackageId follows the effect name with "Degree" replaced by "Custom Package
        // Id". In this file it is only a string key, and nothing here links it to the package
        // path.
        shapeList.add(
            BeautyInfo(
                "大眼",
                R.mipmap.icon_big_eye,
                R.mipmap.icon_big_eye_blue,
                R.mipmap.icon_big_eye_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Eye Size Degree", 0.6, 0.6,null, "Face Mesh Eye Size Custom Package Id"),
                "assets:/beauty/shape/71C4CF51-09D7-4CB0-9C24-5DE9375220AE.3.facemesh",
                "assets:/beauty/lic/71C4CF51-09D7-4CB0-9C24-5DE9375220AE.lic"
            )
        )
        // The null range applies here too, so any bounds for this degree must be set by whatever
        // code reads the entry.
        shapeList.add(
            BeautyInfo(
                "长鼻",
                R.mipmap.icon_long_nose,
                R.mipmap.icon_long_nose_blue,
                R.mipmap.icon_long_nose_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Nose Length Degree", 0.0, 0.0,null, "Face Mesh Nose Length Custom Package Id"),
                "assets:/beauty/shape/3632E2FF-8760-4D90-A2B6-FFF09C117F5D.3.facemesh",
                "assets:/beauty/lic/3632E2FF-8760-4D90-A2B6-FFF09C117F5D.lic"
            )
        )
        // Starts at 0.5, the midpoint between the 0.0 and 0.9 extremes used by other shape
        // entries.
        shapeList.add(
            BeautyInfo(
                "瘦鼻",
                R.mipmap.icon_thin_nose,
                R.mipmap.icon_thin_nose_blue,
                R.mipmap.icon_thin_nose_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Nose Width Degree", 0.5, 0.5,null, "Face Mesh Nose Width Custom Package Id"),
                "assets:/beauty/shape/8D676A5F-73BD-472B-9312-B6E1EF313A4C.3.facemesh",
                "assets:/beauty/lic/8D676A5F-73BD-472B-9312-B6E1EF313A4C.lic"
            )
        )
        // Follows the same eight-argument pattern. The package file has the .3.facemesh suffix,
        // which is shared by all shape entries after the forehead one.
        shapeList.add(
            BeautyInfo(
                "嘴型",
                R.mipmap.icon_mouth,
                R.mipmap.icon_mouth_blue,
                R.mipmap.icon_mouth_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Mouth Size Degree", 0.0, 0.0,null, "Face Mesh Mouth Size Custom Package Id"),
                "assets:/beauty/shape/A80CC861-A773-4B8F-9CFA-EE63DB23EEC2.3.facemesh",
                "assets:/beauty/lic/A80CC861-A773-4B8F-9CFA-EE63DB23EEC2.lic"
            )
        )
        // This is the last shape entry. After it the list holds eleven items.
        shapeList.add(
            BeautyInfo(
                "嘴角",
                R.mipmap.icon_mouth_corner,
                R.mipmap.icon_mouth_corner_blue,
                R.mipmap.icon_mouth_corner_disable,BeautyType.BEAUTY_SHAPE,
                BeautyEffect("Face Mesh Mouth Corner Lift Degree", 0.0, 0.0,null, "Face Mesh Mouth Corner Lift Custom Package Id"),
                "assets:/beauty/shape/CD69D158-9023-4042-AEAD-F8E9602FADE9.3.facemesh",
                "assets:/beauty/lic/CD69D158-9023-4042-AEAD-F8E9602FADE9.lic"
            )
        )
        // Stores the shape list under BEAUTY_SHAPE. Because put replaces any earlier list for the
        // same key, each of the three keys is written exactly once in this method.
        beautyMap.put(BeautyType.BEAUTY_SHAPE, shapeList)

        // Filter type; the effect name is the LUT file path
        val lutList = ArrayList<BeautyInfo>()
        // Original
        lutList.add(
            BeautyInfo(
                "无",
                R.mipmap.none,
                R.mipmap.select_none,
                R.mipmap.none,BeautyType.LUT,null
            )
        )

        // Filter entries pass the same drawable three times, so the icon stays the same whether
        // the item is unselected, selected or disabled. The effectName is the .mslut file path.
        // Package id, package path and license are left null.
        lutList.add(
            BeautyInfo(
                "水嫩",
                R.mipmap.shuinen,
                R.mipmap.shuinen,
                R.mipmap.shuinen,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/shuinen.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Like every filter, value and defaultValue are 0.5 within 0.0 to 1.0, so a reset puts the
        // filter at the midpoint of its range.
        lutList.add(
            BeautyInfo(
                "日杂",
                R.mipmap.riza,
                R.mipmap.riza,
                R.mipmap.riza,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/riza.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // The file base name here is qjp while the drawable is qingjiaopian, so the asset and
        // drawable names do not need to match.
        lutList.add(
            BeautyInfo(
                "轻胶片",
                R.mipmap.qingjiaopian,
                R.mipmap.qingjiaopian,
                R.mipmap.qingjiaopian,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/qjp.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Only the effectName path identifies which filter file is loaded. The display name and
        // drawable play no part in that.
        lutList.add(
            BeautyInfo(
                "切尔西",
                R.mipmap.qieerxi,
                R.mipmap.qieerxi,
                R.mipmap.qieerxi,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/chelsea.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        lutList.add(
            BeautyInfo(
                "莫兰迪",
                R.mipmap.molandi,
                R.mipmap.molandi,
                R.mipmap.molandi,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/morandi.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Peach
        lutList.add(
            BeautyInfo(
                "蜜桃",
                R.mipmap.mitao,
                R.mipmap.mitao,
                R.mipmap.mitao,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/honey_peach.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Two entries must not share one path string, because that string is the only field that
        // tells their filters apart.
        lutList.add(
            BeautyInfo(
                "美食",
                R.mipmap.meishi,
                R.mipmap.meishi,
                R.mipmap.meishi,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/food.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        lutList.add(
            BeautyInfo(
                "雷耶斯",
                R.mipmap.leiyesi,
                R.mipmap.leiyesi,
                R.mipmap.leiyesi,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/reyes.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Adding a filter means appending a BeautyInfo with type LUT and a BeautyEffect built the
        // same way. The list order is the order in which items are added.
        lutList.add(
            BeautyInfo(
                "灰调",
                R.mipmap.huidiao,
                R.mipmap.huidiao,
                R.mipmap.huidiao,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/ash.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Hong Kong style
        lutList.add(
            BeautyInfo(
                "港风",
                R.mipmap.gangfeng,
                R.mipmap.gangfeng,
                R.mipmap.gangfeng,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/HongKong.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Asset file names mix case: HongKong.mslut above, and Fair.mslut and FreshWarm.mslut
        // below. Each string must match the stored file name exactly, including case.
        lutList.add(
            BeautyInfo(
                "霏颜",
                R.mipmap.feiyan,
                R.mipmap.feiyan,
                R.mipmap.feiyan,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/feiyan.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Cartoon
        lutList.add(
            BeautyInfo(
                "动漫",
                R.mipmap.dongman,
                R.mipmap.dongman,
                R.mipmap.dongman,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/comic.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Ice cream
        lutList.add(
            BeautyInfo(
                "冰淇淋",
                R.mipmap.bingjilin,
                R.mipmap.bingjilin,
                R.mipmap.bingjilin,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/icecream.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // The base name Fair starts with a capital, unlike most filter paths.
        lutList.add(
            BeautyInfo(
                "白皙",
                R.mipmap.baixi,
                R.mipmap.baixi,
                R.mipmap.baixi,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/Fair.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Nature
        lutList.add(
            BeautyInfo(
                "自然",
                R.mipmap.ziran,
                R.mipmap.ziran,
                R.mipmap.ziran,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/nature.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // After this entry three filters remain, ending with FreshWarm.mslut.
        lutList.add(
            BeautyInfo(
                "筑地",
                R.mipmap.zhudi,
                R.mipmap.zhudi,
                R.mipmap.zhudi,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/zhudi.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Silver
        lutList.add(
            BeautyInfo(
                "银色",
                R.mipmap.yinse,
                R.mipmap.yinse,
                R.mipmap.yinse,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/silver.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Sunlight
        lutList.add(
            BeautyInfo(
                "阳光",
                R.mipmap.yangguang,
                R.mipmap.yangguang,
                R.mipmap.yangguang,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/sunshine.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // Fresh and warm
        lutList.add(
            BeautyInfo(
                "仙暖",
                R.mipmap.xiannuan,
                R.mipmap.xiannuan,
                R.mipmap.xiannuan,BeautyType.LUT,
                BeautyEffect("assets:/beauty/lut/FreshWarm.mslut", 0.5, 0.5, ValueRange(0.0, 1.0))
            )
        )

        // The filter list ends with twenty entries, the null-effect one plus nineteen .mslut
        // filters, and is stored under LUT. The method returns the map typed as a read-only Map,
        // although the HashMap and ArrayLists behind it are still mutable objects.
        beautyMap.put(BeautyType.LUT, lutList)

        // Return the initialized data
        return beautyMap
    }

}
