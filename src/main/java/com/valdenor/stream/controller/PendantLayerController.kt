/*
 * Keeps a list of decorative foreground layers on a camera live view and updates them from
 * ForegroundLayerEntity data. Each entity is matched to a layer by its index, which is the layer's
 * position in mLayers. Type 0 entities load an image or GIF from a file path. Other types push raw
 * RGBA bytes into the layer. An entity with neither a path nor bitmap bytes releases its layer.
 * After content is swapped, the entity's stored x, y, rotation and scale are applied, converted by
 * the base class ratios, and getLayerPosition converts them back.
 */
package com.valdenor.stream.controller

import android.app.Activity
import android.view.View
import com.ObdeTix.box.LSOGreenMattingType
import com.ObdeTix.box.LSOScaleType
import com.ObdeTix.box.OnAddForeGroundLayerListener
import com.ObdeTix.box.OnReleaseCompletedListener
import com.ObdeTix.box.OnSwitchStatusListener
import com.ObdeTix.box.ZSLayer
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.stream.controller.base.BaseController
import com.valdenor.stream.entity.BmpLayerEntity
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PendantLayerController(
    mActivity: Activity?,
    mCameraLive: LSOCameraLive?,
    mLsoLayerTouchView: LSOLayerTouchView?
) : BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {
    /**
     * Created layers in creation order; a layer's list position is used as its entity index, and
     * updateLayerList renumbers entities after a removal so the two stay equal.
     */
    private val mLayers: MutableList<ZSLayer> = mutableListOf()

    /**
     * Entities that are not BmpLayerEntity, and any call made while there is no camera, are
     * ignored without logging.
     */
    override fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {
        if (mCameraLive == null || layerEntity == null) return
        if (layerEntity !is BmpLayerEntity) return
        handleSetFgLayerContent(layerEntity)
    }

    private fun handleSetFgLayerContent(layerEntity: ForegroundLayerEntity) {
        if (layerEntity !is BmpLayerEntity) return
        // A null result means no layer exists yet at this position, so the handlers below create
        // one instead of updating.
        val layer = mLayers.getOrNull(layerEntity.index)
        printLog(tag = TAG, msg = LABEL + "设置图层 index=${layerEntity.index} pendantType=${if (layerEntity.pendantType == 1) "时钟挂件" else "图片挂件"}")
        // path 与 bitmapArray 都为空的情况下，释放图层
        if (!layerEntity.path.isNullOrEmpty() || layerEntity.bitmapArray != null) {
            // Only 0 takes the file-path route; every other pendantType value goes through the
            // RGBA-bytes route.
            when (layerEntity.pendantType) {
                0 -> {
                    // 图片
                    handleLayerPicContent(layer, layerEntity)
                }

                else -> {
                    // 时钟
                    handleLayerBmpContent(layer, layerEntity)
                }
            }
        } else {
            releasePendantLayer(layerEntity)
        }
    }

    /**
     * 释放图层
     */
    private fun releasePendantLayer(layerEntity: ForegroundLayerEntity) {
        // Matching uses the entity index stored on each layer, not the list position. If several
        // layers carry the same index, the last one is chosen.
        val zsLayer = mLayers.findLast { index ->
            index.userObject is ForegroundLayerEntity && (index.userObject as ForegroundLayerEntity).index == layerEntity.index
        }
        printLog(tag = TAG, msg = LABEL + "开始释放图层，index=${layerEntity.index} zsLayer=${zsLayer}")
        if (zsLayer == null) return
        // On success the touch view is cleared on its own thread, then the layer is dropped from
        // mLayers. onError does nothing, so a layer that fails to release stays in the list.
        mCameraLive?.releaseLayer(zsLayer, object : OnReleaseCompletedListener {
            override fun onSuccess() {
                mLsoLayerTouchView?.post {
                    mLsoLayerTouchView?.clearAllLayers()
                }
                val name = zsLayer.name
                updateLayerList(zsLayer)
                printLog(tag = TAG, msg = "图片挂件：图层${name}释放成功，集合大小：${mLayers.size}")
            }

            override fun onError(err: String?) {
            }

        })
    }

    /**
     * 处理图片图层内容
     */
    private fun handleLayerPicContent(layer: ZSLayer?, layerEntity: BmpLayerEntity) {
        // Layer creation is asynchronous, so the file is only switched in once the listener has
        // the new layer.
        if (layer == null) {
            printLog(tag = TAG, msg = "图片挂件：图层为空，准备创建图层")
            mCameraLive?.addForeGroundLayer(object : OnAddForeGroundLayerListener {
                override fun onSuccess(layer: ZSLayer) {
                    layer.name = "图片挂件"
                    layer.userObject = layerEntity
                    mLayers.add(layer)
                    printLog(
                        tag = TAG,
                        msg = "图片挂件：创建图层成功，index=${layerEntity.index} foregroundType=${layerEntity.foregroundType} path=${layerEntity.path} layerEntity=${layerEntity}"
                    )
                    // No green-screen keying and original scaling, so the image shows as loaded
                    // before any stored position or scale is applied.
                    layer.greenMattingType = LSOGreenMattingType.NONE
                    layer.scaleType = LSOScaleType.ORIGINAL
                    // 设置图层起始位置
                    setLayerPosition(layer)
                    switchFile(layerEntity.path, layer)
                }

                override fun onError(err: String?) {
                    printLog(tag = TAG, msg = "图片挂件：图层创建失败，err=${err}")
                }
            })
        } else {
            // 更新图层时 把标记 重新赋值
            layer.userObject = layerEntity
            switchFile(layerEntity.path, layer)
        }
    }

    /**
     * Runs on the main thread and waits for continuationLayer to produce a layer, either new or
     * reused. A null result, from failed creation or a missing camera, skips the content update.
     */
    private fun handleLayerBmpContent(zsLayer: ZSLayer?, layerEntity: BmpLayerEntity) {
        MainScope().launch {
            val layer = continuationLayer(zsLayer, layerEntity)
            if (layer != null) {
                // The RGBA bytes are read using the entity's bitmapWidth and bitmapHeight. On
                // success the stored position is applied; errors are ignored.
                layer.switchRgbaData(
                    layerEntity.bitmapArray,
                    layerEntity.bitmapWidth,
                    layerEntity.bitmapHeight,
                    object : OnSwitchStatusListener {
                        override fun onSuccess(switchedLayer: ZSLayer?, w: Int, h: Int) {
                            printLog(tag = TAG, msg = LABEL + "图层${layer.name}设置内容成功，layerEntity=${layerEntity}")
                            initLayerPosition(layer)
                        }

                        override fun onError(err: String?) {
                        }

                    })
            }
        }
    }

    /**
     * 初始化图层位置
     */
    private fun initLayerPosition(layer: ZSLayer) {
        // Returns early when the layer carries no entity or the entity's setPosition is false. In
        // that case the layer keeps whatever position it already has.
        if (layer.userObject == null) return
        val layerEntity = layer.userObject as ForegroundLayerEntity
        printLog(tag = TAG, msg = LABEL + "【上游】初始化图层位置entity=$layerEntity")
        if (!layerEntity.setPosition) return
        // 图层位置
        var scale = layerEntity.scale
        var rotation = layerEntity.rotation
        // Height keeps the layer's current aspect ratio. With compWidth 720 and scale 0.5 the
        // width is 360. If scaleWidth is 200 and scaleHeight is 100, the height is 360 × 100 / 200
        // = 180.
        var calcScaleWidth: Float = layer.compWidth * scale
        var calcScaleHeight = calcScaleWidth * layer.scaleHeight / layer.scaleWidth
        var pointX = layerEntity.x * mRatioW
        var pointY = layerEntity.y * mRatioH
        printLog(
            tag = TAG,
            msg = LABEL + "【处理后】初始化图层位置>>>pointX=$pointX pointY=$pointY rotation=$rotation calcScaleW=$calcScaleWidth calcScaleH=$calcScaleHeight setPosition=${layerEntity.setPosition}"
        )
        layer.setPosition(pointX, pointY)
        layer.rotation = rotation
        layer.setScaledValue(calcScaleWidth, calcScaleHeight)
        layerEntity.positionIsInit = true
    }

    /**
     * Turns the asynchronous layer creation into a suspend call. It resumes with the new layer,
     * with null on creation error, or straight away with the existing layer. If mCameraLive is
     * null when creating, it never resumes.
     */
    private suspend fun continuationLayer(
        layer: ZSLayer?,
        layerEntity: BmpLayerEntity
    ): ZSLayer? =
        suspendCoroutine { continuation ->
            if (layer == null) {
                printLog(tag = TAG, msg = "挂件->图层为空，准备创建图层")
                mCameraLive?.addForeGroundLayer(object : OnAddForeGroundLayerListener {
                    override fun onSuccess(layer: ZSLayer) {
                        layer.name = "时钟挂件-${layerEntity.index}"
                        layer.userObject = layerEntity
                        // Before the new layer is listed, any earlier layer tagged with the same
                        // entity index is released. This avoids keeping two layers for one index.
                        if (mLayers.isNotEmpty()) {
                            releasePendantLayer(layerEntity)
                        }
                        mLayers.add(layer)
                        printLog(
                            tag = TAG,
                            msg = "时钟挂件：图层创建成功>>>图层数=${mCameraLive?.foreGroundLayerList?.size}"
                        )
                        setLayerPosition(layer)
                        continuation.resume(layer)
                    }

                    override fun onError(err: String?) {
                        printLog(tag = TAG, msg = "时钟挂件：图层创建失败，err=${err}")
                        continuation.resume(null)
                    }
                })
            } else {
                // Only reads positionIsInit when the stored tag is a ForegroundLayerEntity; any
                // other tag counts as not initialised.
                val isInit = when (layer.userObject) {
                    is ForegroundLayerEntity -> {
                        (layer.userObject as ForegroundLayerEntity).positionIsInit
                    }

                    else -> false
                }
                printLog(
                    tag = TAG,
                    msg = "时钟挂件：图层更新内容>>isInit=${isInit} posX=${layer.positionX} posY=${layer.positionY} firstRender=${layerEntity.firstRender}"
                )
                // 非首次渲染且位置已初始化时，不再重设位置
                if (!layerEntity.firstRender && isInit) layerEntity.setPosition = false
                layer.userObject = layerEntity
                continuation.resume(layer)
            }
        }


    /**
     * Does nothing for a null or empty path or a null layer. A path ending in ".gif" is played
     * from file; anything else is decoded to a bitmap first. Both report to this controller's
     * onSuccess and onError.
     */
    fun switchFile(filePath: String?, layer: ZSLayer?) {
        printLog(tag = TAG, msg = "图片挂件：switchFile，isMain=${currThreadName()} path=$filePath")
        if (!filePath.isNullOrEmpty() && layer != null) {
            CoroutineScope(Dispatchers.Main).launch {
                if (filePath.endsWith(".gif")) {
                    layer.switchPath(filePath, this@PendantLayerController)
                } else {
                    val bmp = getBitmapFromPath(filePath)
                    layer.switchBitmap(bmp, true, this@PendantLayerController)
                }
            }
        }
    }

    /**
     * 图层更新
     */
    override fun onSuccess(layer: ZSLayer?, w: Int, h: Int) {
        // Reached from switchFile once new content is in place; applies the entity's stored
        // position to the layer.
        layer ?: return
        printLog(tag = TAG, msg = LABEL + "图层${layer.name}设置内容成功")
        initLayerPosition(layer)
    }

    override fun onError(err: String?) {
        printLog(tag = TAG, msg = LABEL + "图层设置内容失败，err=${err}")
    }

    /**
     * Example: entities indexed 0, 1, 2; removing the second layer leaves two, whose entities
     * become 0 and 1. Entity indices therefore again equal list positions, which getOrNull lookups
     * rely on.
     */
    fun updateLayerList(layer: ZSLayer) {
        printLog(tag = TAG, msg = LABEL + "updateLayerList->前，mLayers=${mLayers.size}")
        mLayers.remove(layer)
        var i = 0
        val size = mLayers.size
        while (i < size) {
            val userObject = mLayers[i].userObject
            if (userObject is ForegroundLayerEntity) {
                userObject.index = i
            }
            i++
        }
        printLog(tag = TAG, msg = LABEL + "updateLayerList-后，mLayers=${mLayers.size}")
    }

    /**
     * 显示图层
     */
    fun showLayer(index: Int, show: Boolean) {
        // Indices past the end of the list are ignored. A hidden layer is set to GONE and stays in
        // mLayers.
        if (index > mLayers.size - 1) {
            return
        }
        mLayers[index].apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
        mLsoLayerTouchView?.clearAllLayers()
    }

    /**
     * Reverses initLayerPosition's mapping by dividing the layer position by the same ratios.
     * Scale is derived from scaleWidth over mScreenW rather than from compWidth.
     */
    override fun getLayerPosition(index: Int): LayerPositionEntity? {
        val zsLayer = mLayers.getOrNull(index) ?: return null
        val entity = LayerPositionEntity()
        entity.x = zsLayer.positionX / mRatioW
        entity.y = zsLayer.positionY / mRatioH
        entity.rotation = zsLayer.rotation
        entity.scale = zsLayer.scaleWidth / mScreenW
        // A zero or negative width ratio falls back to 1, so callers never get a non-positive
        // scale.
        if (entity.scale <= 0.0f) {
            entity.scale = 1f
        }
        printLog(tag = TAG, msg = LABEL + "scale=${entity.scale}，获取位置信息=${entity}")
        return entity
    }

    /**
     * 释放图层
     */
    override fun releaseLayer() {
        // Asks the camera to release every listed layer. Each success clears the touch view, and
        // each failure is only logged.
        super.releaseLayer()
        if (mCameraLive != null && mLayers.isNotEmpty()) {
            printLog(tag = TAG, msg = LABEL + "图层释放>>>releaseLayer")
            for (layer in mLayers) {
                mCameraLive?.releaseLayer(layer, object : OnReleaseCompletedListener {
                    override fun onSuccess() {
                        mLsoLayerTouchView?.let { it.post { it.clearAllLayers() } }
                        printLog(tag = TAG, msg = LABEL + "图层${layer.name}释放成功")
                    }

                    override fun onError(err: String?) {
                        printLog(tag = TAG, msg = LABEL + "图层${layer.name}释放失败>>>err=${err}")
                    }

                })
            }
        }
    }

    companion object {
        private const val LABEL = "挂件："
        private const val TAG = "PendantLayerController"
    }
}
