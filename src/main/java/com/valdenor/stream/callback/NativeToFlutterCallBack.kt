/*
 * Declares callbacks for tiling, pendant, art-text and foreground layers, assist-video layer
 * events, camera-layer regrouping, goods scene-type changes and finishing the page; nothing here
 * implements them.
 */
package com.valdenor.stream.callback

interface NativeToFlutterCallBack {
    fun setBeforeLayerTileWidth(index: Int, tiled: Boolean)
    fun finishPage()
    fun layerDoubleClick(foregroundType: String)

    fun reGroupCameraLayer()

    fun changeGoodsSceneType(sceneType: Int)
    fun hideAssistVideoLayer()
    fun assistVideoLayerMoveEnd()
    fun editPendant(index: Int)
    fun deletePendant(index: Int)
    fun deleteArtTextLayer()

    /**
     * 删除前景图层
     */
    fun deleteForegroundLayer(index: Int)
}
