/*
 * Manages foreground layers on an LSOCameraLive, each found through the index of the
 * ForegroundLayerEntity stored in its userObject. setFgLayerContent picks one of three cases. With
 * no layer, it creates one asynchronously; the creation callback adds it to mLayers and loads its
 * path. With a layer and an empty path, it releases the layer. With a layer and a path, it updates
 * the entity and switches the path on the main thread. Each content load reports back to
 * onSuccess, which applies first-load settings guarded by the shared mIsInitLayer flag and then
 * repositions the layer. Release callbacks remove layers from mLayers and set that flag back to
 * true.
 */
package com.valdenor.stream.controller

import android.app.Activity

import com.ObdeTix.box.LSOGreenMattingType
import com.ObdeTix.box.LSOScaleType
import com.ObdeTix.box.OnAddForeGroundLayerListener
import com.ObdeTix.box.OnReleaseCompletedListener
import com.ObdeTix.box.ZSLayer
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.stream.controller.base.BaseController
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages foreground layers, addressed by the index of the entity in each layer's userObject. It is
 * also the callback passed to switchPath, so the onSuccess and onError below report content loads.
 */
class FgLayerController(mActivity: Activity?, mCameraLive: LSOCameraLive?, mLsoLayerTouchView: LSOLayerTouchView?) :
    BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {
    companion object {
        private const val TAG = "FgLayerController"
        private const val LABEL = "前景图层："
    }

    /**
     * Holds only layers whose creation succeeded. Entries leave through release success callbacks
     * or updateLayerList, and lookups use the entity index rather than the position in this list.
     */
    private val mLayers = mutableListOf<ZSLayer>()

    /** The layer whose entity carries this index, or null. */
    private fun findLayer(index: Int) = mLayers.firstOrNull { (it.userObject as? ForegroundLayerEntity)?.index == index }


    /**
     * Returns the layer's placement in stored units: the position is divided by mRatioW and
     * mRatioH, and the scale is the scaled width over the screen width. An index that no layer
     * carries gives null.
     */
    override fun getLayerPosition(index: Int): LayerPositionEntity? {
        val layer = findLayer(index) ?: return null
        val position = LayerPositionEntity()
        position.setX( layer.getPositionX() / mRatioW)
        position.setY( layer.getPositionY() / mRatioH)
        position.setRotation(layer.getRotation())
        position.scale = layer.scaleWidth / mScreenW
        if(position.scale<=0f){//说明用户没有操作时，默认
            position.scale = 1.0f
        }
        printLog(TAG, "${LABEL}scale=${position.scale}，获取位置信息=${position.toString()}")
        return position
    }

    /** 设置前景内容
     */
    override fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {
        if (mCameraLive == null || layerEntity == null) return
        printLog(TAG, "${LABEL}setFgLayerContent，mLayers=${mLayers.size}")
        val layer = findLayer(layerEntity.index)
        printLog(TAG, "${LABEL}setFgLayerContent>>>layerEntity=$layerEntity")
        // An empty path releases an existing layer. With no layer, an empty path does nothing,
        // because addForeGroundLayer returns early.
        if (layer != null && layerEntity.path.isNullOrEmpty()) {
            removeLayer(layer)
            return
        }

        if (layer == null) {//添加图层
            // Creation is asynchronous and the new layer is appended at the end. It is found later
            // by the entity index stored in its userObject, not by its position in the list.
            addForeGroundLayer(layerEntity)
        } else {//切换素材数据
            // The new entity replaces the old one first, so initLayerPosition and the later
            // content callback read the new values.
            layer.userObject = layerEntity
            if (layerEntity.setPosition) {
                mLsoLayerTouchView?.clearAllLayers()
                initLayerPosition(layer)
            }
            switchFile(layerEntity.path, layer)
        }
    }


    /**
     * 创建前景图层
     * @param layerEntity ForegroundLayerEntity
     */
    private fun addForeGroundLayer(layerEntity: ForegroundLayerEntity) {
        // No layer is requested without a path to load into it.
        if (layerEntity.path.isNullOrEmpty()) return
        mCameraLive?.addForeGroundLayer(object : OnAddForeGroundLayerListener {
            override fun onSuccess(layer: ZSLayer) {
                printLog(
                    TAG,
                    "前${LABEL}创建图层成功，path=${layerEntity.path}，layerEntity=${layerEntity.toString()}"
                )
                /*
                1.先设置用户数据
                2.设置图层位置和内容
                 */
                layer.userObject = layerEntity
                // The entity is set before the layer is listed, because findLayer matches on the
                // entity's index.
                mLayers.add(layer)
                setLayerPosition(layer)
                //再支持多媒体输入源
                switchFile(layerEntity.path, layer)
            }

            // On failure nothing is listed, so a later setFgLayerContent with the same index tries
            // creation again.
            override fun onError(err: String?) {
                printLog(TAG, "${LABEL}图层创建失败，err=$err")
            }
        })
    }

    /**
     * 切换素材数据
     * @param filePath String?
     * @param layer ZSLayer?
     */
    private fun switchFile(filePath: String?, layer: ZSLayer?) {
        // An empty path releases the layer instead of loading it. removeLayer ignores a null layer
        // or an empty list.
        if (filePath.isNullOrEmpty()) {
            removeLayer(layer)
            return
        }

        // 在主线程切换媒体文件
        CoroutineScope(Dispatchers.Main).launch {
            // Dispatchers.Main posts this call to the main thread, so switchPath runs after this
            // method returns. Its result arrives in this controller's onSuccess or onError.
            layer?.switchPath(filePath, this@FgLayerController)
        }
    }

    fun updateLayerList(layer: ZSLayer) {
        printLog(TAG, "${LABEL}updateLayerList")
        // Only drops the list entry. The layer itself is not released here.
        mLayers.remove(layer)
    }

    fun showLayer(index: Int, show: Boolean?) {
        printLog(TAG, "前景->showLayer，isVisibility=$show mLayers.size=${mLayers.size}")
        // Indices no layer carries are ignored.
        val layer = findLayer(index) ?: return
        if (show != null) {
            layer.setVisibility(show)
            if (!show) {
                mLsoLayerTouchView?.clearAllLayers()
            } else {
                // findLayer only returns layers whose userObject is a ForegroundLayerEntity, so
                // this cast matches. Showing reloads the path, which places the layer again in
                // onSuccess.
                val entity = layer.userObject as ForegroundLayerEntity?
                if (entity?.path.isNullOrEmpty()) return
                switchFile(entity?.path, layer)
            }
        }
    }

    /**
     * 初始化图层位置信息
     * @param layer ZSLayer
     */
    private fun initLayerPosition(layer: ZSLayer) {
        // Returns without change when the layer carries no entity or the entity's setPosition is
        // false.
        if (layer.userObject == null) return
        val entity = layer.userObject as ForegroundLayerEntity
        printLog(
            TAG, "${LABEL}【上游】初始化图层位置" +
                    "entity=${entity}"
        )
        if (entity.setPosition == false) {
            return
        }
        var scale = entity.scale
        // compWidth 1080 and scale 0.5 give a width of 540, and a scaled size of 1080x1920 makes
        // the height 540*1920/1080 = 960.
        var layerScaleW = layer.compWidth * scale
        var layerScaleH = layerScaleW * layer.scaleHeight / layer.scaleWidth
        printLog(TAG, "${LABEL}initLayerPosition>setPosition=${entity.setPosition}")
        var pointX = entity.x * mRatioW
        var pointY = entity.y * mRatioH
        if (!entity.setPosition) { //未设置过位置时使用默认位置
            pointX = (layer.compWidth / 2).toFloat()
            pointY = layer.originalHeight * scale / 2
        }

        printLog(
            TAG, "${LABEL}初始化图层位置" +
                    ">>>pointX=${pointX} pointY=$pointY rotation=${entity.rotation} calcScaleW=$layerScaleW calcScaleH=$layerScaleH scale=$scale mRatioW=$mRatioW setPosition=${entity.setPosition}"
        )
        layer.setPosition(pointX, pointY)
        layer.rotation = entity.rotation
        layer.setScaledValue(layerScaleW, layerScaleH)

    }

    /**
     * 图层设置内容成功
     * @param layer ZSLayer?
     * @param width Int
     * @param height Int
     */
    override fun onSuccess(layer: ZSLayer?, width: Int, height: Int) {
        printLog(TAG, "${LABEL}首次：图层设置内容成功")
        // mIsInitLayer is one flag shared by all layers, so only the first successful load after
        // it becomes true gets these settings.
        if (mIsInitLayer) {//第一次设置图层内容时，关闭绿幕抠图并使用原始缩放
            mIsInitLayer = false
            layer?.run {
                setGreenMattingType(LSOGreenMattingType.NONE)
                setScaleType(LSOScaleType.ORIGINAL)
            }
        }

        // The placement is applied again after every successful load, using the entity currently
        // on the layer.
        layer?.let {
            //图层设置成功后重新设置图层位置
            initLayerPosition(it)
        }
    }

    override fun onError(err: String?) {
        printLog(TAG, "${LABEL}图层设置内容失败，err=$err")
    }

    /**
     *  释放所有的图层
     */
    override fun releaseLayer() {
        super.releaseLayer()
        val live = mCameraLive
        // Returns early without a live instance or when no layers are listed.
        if (live == null || mLayers.isEmpty()) return
        printLog(TAG, "${LABEL}图层释放>>>releaseLayer")
        mLayers.forEach {
            // Each layer is released with its own listener. Success sets mIsInitLayer, removes the
            // layer from mLayers and posts clearAllLayers to the touch view's thread; failure only
            // logs and leaves the layer listed.
            live.releaseLayer(it, object : OnReleaseCompletedListener {
                override fun onSuccess() {
                    mIsInitLayer = true
                    mLayers.remove(it)
                    mLsoLayerTouchView?.run {
                        this.post {
                            mLsoLayerTouchView?.clearAllLayers()
                        }
                    }
                    printLog(
                        TAG,
                        "${LABEL}图层" + it.name + "释放成功"
                    )
                }

                override fun onError(err: String?) {
                    printLog(
                        TAG,
                        "${LABEL}图层" + it.name + "释放失败" + ">>>err=" + err
                    )
                }
            })
        }

    }

    /**
     * 释放图层
     * @param layer ZSLayer?
     */
    private fun removeLayer(layer: ZSLayer?) {
        val live = mCameraLive
        if (live == null || mLayers.isEmpty() || layer == null) return
        printLog(TAG, "${LABEL}图层释放>>>removeLayer")
        // On success the layer leaves mLayers and mIsInitLayer becomes true again, so the next
        // first load reapplies the no-matting, original-scale settings. On failure the layer stays
        // listed.
        live.releaseLayer(layer, object : OnReleaseCompletedListener {
            override fun onSuccess() {
                mIsInitLayer = true
                mLayers.remove(layer)
                mLsoLayerTouchView?.run {
                    this.post {
                        mLsoLayerTouchView?.clearAllLayers()
                    }
                }
                printLog(
                    TAG,
                    "${LABEL}图层" + layer.name + "释放成功"
                )
            }

            override fun onError(err: String?) {
                printLog(
                    TAG,
                    "${LABEL}图层" + layer.name + "释放失败" + ">>>err=" + err
                )
            }
        })
    }

}
