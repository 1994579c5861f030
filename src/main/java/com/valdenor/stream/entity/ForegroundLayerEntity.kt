/*
 * Describes a foreground layer: its identity, type, file path, volume, matting settings and flags,
 * plus the x, y, scale and rotation inherited from LayerPositionEntity. getLayerPosition and
 * setLayerEntity move only that transform, and setPosition, between objects.
 */
package com.valdenor.stream.entity

import com.valdenor.stream.entity.base.LayerPositionEntity

/**
 * Unless overridden, goodsMattingType starts at 3, greenMattingLevel at 0.4, and the green range
 * spans 0.0 to 1.0.
 */
open class ForegroundLayerEntity(
    var id: String? = null,
    var foregroundType: String? = null,
    var pendantType: Int =0,
    var editable: Boolean = false,
   val fileType:String? = null,
    var path: String? =null,
    val playVolume: Double? = null,
    var setPosition: Boolean =false,
    var index: Int = 0,
    var firstRender: Boolean = true,
    var positionIsInit: Boolean = false,
    val goodsMattingType: Int = 3,
    var sceneMattingType: Int = 0,
    var switchable: Boolean = false,
    val greenMattingLevel: Double = 0.4,
    val mattingGreenMin: Double = 0.0,
    val mattingGreenMax: Double = 1.0,
):LayerPositionEntity() {
    /**
     * The returned object is new, so later changes to it do not alter this layer.
     */
    fun getLayerPosition() : LayerPositionEntity{
        val layer = LayerPositionEntity()
        layer.x = this.x
        layer.y = this.y
        layer.scale = this.scale
        layer.rotation = this.rotation
        return layer
    }

    /**
     * A null argument changes nothing; otherwise id, path, index and the other fields stay as they
     * were.
     */
    fun setLayerEntity(data: ForegroundLayerEntity?){
        data?.let {
            this.setPosition = it.setPosition
            this.x = it.x
            this.y = it.y
            this.scale = it.scale
            this.rotation = it.rotation
        }
    }

    /**
     * id, fileType, pendantType and switchable are not included in this text.
     */
    override fun toString(): String {
        return "ForegroundLayerEntity(foregroundType=$foregroundType, index=$index, editable=$editable, positionIsInit=$positionIsInit, setPosition=$setPosition," +
                " firstRender=$firstRender, playVolume=$playVolume, goodsMattingType=$goodsMattingType, sceneMattingType=$sceneMattingType, " +
                "greenMattingLevel=$greenMattingLevel, mattingGreenMin=$mattingGreenMin, mattingGreenMax=$mattingGreenMax, " +
                "rotation=$rotation, scale=$scale, x=$x, y=$y, " +
                "path=$path)"
    }
}
