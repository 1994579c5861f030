/*
 * Holds a foreground layer backed by a raw bitmap byte array and its width and height, on top of
 * the shared layer fields inherited from ForegroundLayerEntity. mapToEntity builds one from an
 * untyped map: it fills the constructor values first, then assigns the inherited fields one by
 * one.
 */
package com.valdenor.stream.entity

data class BmpLayerEntity(
    val bitmapArray: ByteArray? = null,
    val bitmapWidth: Int = 0,
    val bitmapHeight: Int = 0,
) : ForegroundLayerEntity() {
    /**
     * Equality rests only on index, pendantType and path, so two layers with different bitmap
     * bytes, sizes or positions can still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BmpLayerEntity) return false

        if (index != other.index) return false
        if (pendantType != other.pendantType) return false
        if (path != other.path) return false

        return true
    }

    /**
     * Hashes the same three fields as equals, so equal layers hash alike; index 2, pendantType 1
     * and a null path give 31 * (31 * 2 + 1) + 0 = 1953.
     */
    override fun hashCode(): Int {
        var result = index
        result = 31 * result + pendantType
        result = 31 * result + (path?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BmpLayerEntity(foregroundType=$foregroundType, index=$index, firstRender=$firstRender, pendantType=$pendantType, editable=$editable," +
                " positionIsInit=$positionIsInit, setPosition=$setPosition, playVolume=$playVolume, goodsMattingType=$goodsMattingType " +
                "sceneMattingType=$sceneMattingType, " +
                "bitmapWidth=$bitmapWidth, bitmapHeight=$bitmapHeight, " +
                "rotation=$rotation, scale=$scale, x=$x, y=$y, " +
                "path=$path)"
    }

    companion object {
        fun mapToEntity(map: Map<*, *>) : BmpLayerEntity{
            // Values are cast to exact types; width and height fall back to 0 when their keys are
            // absent.
            val bitmapArray = map["bitmapArray"] as ByteArray?
            val bitmapWidth = map["bitmapWidth"] as Int? ?: 0
            val bitmapHeight = map["bitmapHeight"] as Int? ?: 0
            val bmpLayerEntity = BmpLayerEntity(
                bitmapArray = bitmapArray,
                bitmapWidth = bitmapWidth,
                bitmapHeight = bitmapHeight
            )
            bmpLayerEntity.id = map["id"] as String?
            bmpLayerEntity.foregroundType = map["foregroundType"] as String?
            bmpLayerEntity.setPosition = map["setPosition"] as Boolean
            bmpLayerEntity.editable = map.get("editable") as Boolean? ?: false
            bmpLayerEntity.switchable = map.get("switchable") as Boolean? ?: false
            // firstRender falls back to true, matching the constructor default.
            bmpLayerEntity.firstRender = map["firstRender"] as Boolean? ?: true
            // Keys that are absent or hold null leave the inherited defaults in place.
            map.get("index")?.let { bmpLayerEntity.index = it as Int }
            map.get("path")?.let { bmpLayerEntity.path = it as String }
            map["pendantType"]?.let { bmpLayerEntity.pendantType = it as Int }
            // 初始化位置，位置偏移量
            map.get("rotation")?.let { bmpLayerEntity.rotation = (it as Double).toFloat() }
            // Like rotation, scale, x and y must arrive as Double before being narrowed to Float;
            // an Int value fails the cast.
            map.get("scale")?.let { bmpLayerEntity.scale = (it as Double).toFloat() }
            map.get("x")?.let { bmpLayerEntity.x = (it as Double).toFloat() }
            map.get("y")?.let { bmpLayerEntity.y = (it as Double).toFloat() }
           return bmpLayerEntity
        }
    }

}
