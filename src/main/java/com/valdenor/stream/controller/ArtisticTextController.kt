/*
 * Shows an art-text bitmap as one foreground layer on a live camera composition and keeps its
 * position, rotation and scale in step with a stored entity. setFgLayerContent fetches or creates
 * the layer through a mutex-guarded suspend call, then pushes RGBA data. The library answers
 * through onSuccess or onError, and the first successful content sets matting, scale type and
 * starting position. getLayerPosition turns pixel values back into relative values for saving.
 * After a confirmed release, mLayer is cleared and first-time setup is armed again.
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
import com.valdenor.stream.entity.BmpLayerEntity
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity
import com.valdenor.stream.extensions.getDp

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 艺术字 控制类
 */
class ArtisticTextController(mActivity: Activity, mCameraLive: LSOCameraLive?, mLsoLayerTouchView: LSOLayerTouchView?) :
    BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {
    companion object {
        private const val TAG = "ArtisticTextController"
    }

    private var mEntity: BmpLayerEntity? = null

    /**
     * 艺术字图层
     */
    val layer: ZSLayer?
        get() = mLayer

    /**
     * Ignores non-BmpLayerEntity input and a missing camera live. A null bitmapArray hides and
     * releases the layer instead of updating it.
     */
    override fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {
        val live = mCameraLive ?: return
        val pEntity: BmpLayerEntity = (layerEntity as? BmpLayerEntity) ?: return
        mEntity = pEntity
        MainScope().launch {
            val layer = continuationLayer(live)
            if (pEntity.bitmapArray == null) {
                showLayer(false)
                releaseLayer()
                return@launch
            }
            showLayer(true)
            // This controller is the listener, so the outcome arrives in onSuccess or onError
            // below.
            layer?.switchRgbaData(
                pEntity.bitmapArray,
                pEntity.bitmapWidth,
                pEntity.bitmapHeight,
                this@ArtisticTextController
            )
        }
    }

    override fun showLayer(show: Boolean?) {
        if (show != null) {
            mLayer?.setVisibility(show)
            // Hiding also clears all layers from the touch view; a null argument changes nothing.
            if (!show) mLsoLayerTouchView?.clearAllLayers()
        }
    }

    override fun getLayerPosition(): LayerPositionEntity? {
        if (null == mLayer) return null
        val layerPositionEntity: LayerPositionEntity = LayerPositionEntity()
        // Dividing by the ratios gives the relative x and y that initLayerPosition multiplies
        // back.
        layerPositionEntity.x = mLayer!!.positionX / mRatioW
        layerPositionEntity.y = mLayer!!.positionY / mRatioH
        layerPositionEntity.rotation = mLayer!!.rotation
        layerPositionEntity.scale = mLayer!!.scaleWidth / mScreenW
        // A zero or negative width would save scale 0, so it falls back to 1.
        if (layerPositionEntity.scale <= 0.0f) layerPositionEntity.scale = 1.0f
        printLog(TAG,"艺术字：保存位置=>scale=" + layerPositionEntity.scale + " 获取位置信息=" + layerPositionEntity)
        return layerPositionEntity
    }

    override fun initLayerPosition() {
        val layer = mLayer ?: return
        val entity = mEntity ?: return
        val scale = entity.scale
        val setPosition = entity.setPosition
        val calcScaleW = layer.compWidth * scale
        // Height keeps the layer's current aspect ratio: with compWidth 1080 and scale 0.5, width
        // is 540, and a scaled size of 200x100 gives height 270.
        val calcScaleH = (calcScaleW * layer.getScaleHeight()) / layer.getScaleWidth()
        var pointX = entity.x * mRatioW
        var pointY = entity.y * mRatioH
        // Without a saved position, x is half the composition width (540 for 1080) and y is half
        // the scaled height plus 70 dp.
        if (!setPosition) {
            pointX = (layer.compWidth / 2).toFloat()
            pointY = calcScaleH / 2 + getDp(70)
        }
        printLog(TAG,"艺术字->初始化图层位置>>>scale=$scale setPosition=$setPosition pointX=$pointX pointY=$pointY rotation=${entity.rotation} calcScaleW=$calcScaleW calcScaleH=$calcScaleH")
        layer.setPosition(pointX, pointY)
        layer.setRotation(entity.rotation)
        layer.setScaledValue(calcScaleW, calcScaleH)
    }

    /**
     * 重置图层
     */
    fun resetLayer() {
        printLog(TAG,"艺术字->resetLayer>>>isReleased=${mLayer?.isReleased} compWidth=${mLayer?.compWidth}")
        // Only drops the reference, so the next continuationLayer call creates a new layer and its
        // first onSuccess redoes the initial setup.
        mLayer = null
        mIsInitLayer = true
    }

    override fun releaseLayer() {
        super.releaseLayer()
        val live = mCameraLive
        val layer = mLayer
        if (live == null || layer == null) return
        printLog(TAG,"艺术字->图层释放>>>releaseLayer")
        // resetLayer runs only after a successful release; on error mLayer stays set and is
        // reused.
        live.releaseLayer(layer, object : OnReleaseCompletedListener {
            override fun onSuccess() {
                resetLayer()
                printLog(TAG,"艺术字->图层释放成功")

            }

            override fun onError(err: String?) {
                printLog(TAG,"艺术字->图层释放失败>>>err=${err}")
            }
        })
    }


    override fun onSuccess(layer: ZSLayer?, nwidth: Int, nheight: Int) {
        printLog(TAG,"艺术字->图层设置内容成功 mIsInitLayer=$mIsInitLayer")
        // The first content after creation or resetLayer runs the one-time setup; the touch-view
        // clear is posted, so it runs later on the view's thread.
        if (mIsInitLayer) {
            mIsInitLayer = false
            mLayer?.apply {
                setGreenMattingType(LSOGreenMattingType.NONE)
                setScaleType(LSOScaleType.ORIGINAL)
            }
            initLayerPosition()
            mLsoLayerTouchView?.run {
                post { clearAllLayers() }
            }
            return
        }
        printLog(TAG,"艺术字->图层设置内容成功 mLayer?.positionX=${mLayer?.positionX} mEntity?.x=${mEntity?.x} mLayer?.positionY=${mLayer?.positionY} mEntity?.y=${mEntity?.y}")
        // Reapplies the saved position when either x or y differs from the entity's values.
        if (mEntity?.setPosition == true && (mLayer?.positionX != mEntity?.x || mLayer?.positionY != mEntity?.y)) {
            printLog(TAG,"艺术字->图层设置内容成功 坐标位置发生变化，需要重置图层坐标")
            initLayerPosition()
        }
    }

    override fun onError(err: String?) {
        printLog(TAG,"艺术字->图层设置内容失败，err=${err}")
    }

    /**
     * The lock is held until the library answers, so concurrent updates cannot each add a layer
     * while mLayer is still null.
     */
    private val mLayerMutex = Mutex()

    /**
     * Resumes with the new layer once it is named, given mEntity and positioned; resumes with null
     * on failure, or at once with the existing layer. If neither callback fires, the caller stays
     * suspended and the lock stays held.
     */
    private suspend fun continuationLayer(cameraLive: LSOCameraLive): ZSLayer? = mLayerMutex.withLock { suspendCoroutine { cont ->
        if (null == mLayer) {
            printLog(TAG,"艺术字->图层为空，准备创建图层")
            cameraLive.addForeGroundLayer(object : OnAddForeGroundLayerListener {
                override fun onSuccess(pLayer: ZSLayer) {
                    printLog(TAG,"创建艺术字成功>>>图层数=${cameraLive.foreGroundLayerList.size}")
                    mLayer = pLayer
                    pLayer.setName("艺术字图层")
                    pLayer.setUserObject(mEntity)
                    setLayerPosition(pLayer)
                    cont.resume(pLayer)
                }

                override fun onError(err: String?) {
                    printLog(TAG,"艺术字->图层创建失败，err=${err}")
                    cont.resume(null)
                }
            })
        }else{
            printLog(TAG,"艺术字->图层创建成功，更新内容>>posX=${mLayer?.positionX}>>>posY=${mLayer?.positionY}")
            cont.resume(mLayer)
        }
    } }
}
