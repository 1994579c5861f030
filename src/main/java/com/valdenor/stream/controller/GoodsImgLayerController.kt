/*
 * Shows one image or GIF as a foreground layer over the camera live view and keeps its content,
 * visibility and position in step with a ForegroundLayerEntity. On the first setFgLayerContent
 * call the layer is created asynchronously. After that, switchFile loads the file with this
 * controller as the listener, so onSuccess and onError below receive every content result.
 * onSuccess applies the one-time defaults and initial position, then reapplies the visibility
 * stored in mLayerIsVis. getLayerPosition and initLayerPosition convert positions to and from a
 * saved form, and releaseLayer resets the flags so the next content call builds a fresh layer.
 */
package com.valdenor.stream.controller

import android.app.Activity
import android.text.TextUtils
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
import com.valdenor.stream.extensions.getDp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GoodsImgLayerController(
    mActivity: Activity, mCameraLive: LSOCameraLive?,
    mLsoLayerTouchView: LSOLayerTouchView?
) : BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {

    companion object {
        private const val TAG = "GoodsImgLayerController"
        private const val LABEL = "商品图片："
    }

    /**
     * Written by showLayer and the release callback, and read in content callbacks. A null value
     * makes onSuccess leave the layer's visibility untouched.
     */
    @Volatile
    var mLayerIsVis: Boolean? = true
    /**
     * The entity the layer was created with. showLayer copies it back into mLayerEntity before
     * reloading.
     */
    var mCreateLayerEntity: ForegroundLayerEntity? = null
    override fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {
        if (mCameraLive != null && layerEntity != null) {
            mLayerEntity = layerEntity
            if (mLayer == null) {
                printLog(TAG, "${LABEL}图层为空，准备创建图层")
                mCreateLayerEntity = layerEntity
                mCameraLive!!.addForeGroundLayer(object : OnAddForeGroundLayerListener {
                    override fun onSuccess(layer: ZSLayer?) {
                        // The layer name holds the content path, which showLayer compares against
                        // the entity path to decide whether a reload is needed.
                        layer?.name = layerEntity.path
                        layer?.userObject = layerEntity
                        mLayer = layer
                        printLog(TAG, "${LABEL}创建图层成功>>>layerEntity=${layerEntity}")
                        setLayerPosition(mLayer)
                        // With a nonzero saved x, the position is applied as soon as the layer
                        // exists. Clearing mIsInitLayer stops onSuccess from applying it a second
                        // time. Otherwise positioning waits until the content has loaded.
                        if (mIsInitLayer) {
                            if (mLayerEntity?.x != 0F) {
                                mIsInitLayer = false
                                //这里默认设置一下
                                mLayer?.apply {
                                    setGreenMattingType(LSOGreenMattingType.NONE)
                                    setScaleType(LSOScaleType.ORIGINAL)
                                }
                                initLayerPosition()
                            }
                        }

                        // isManual only changes the log output.
                        switchFile(layerEntity.path, false)
                    }

                    override fun onError(err: String) {
                        printLog(TAG, "${LABEL}图层创建失败，err=$err")
                    }
                })
            } else {
                printLog(TAG, "${LABEL}图层内容更新>>>posX=${mLayer?.positionX}，posY=${mLayer?.positionY}，layerEntity=$layerEntity")
                mLayer?.name = layerEntity.path
                switchFile(layerEntity.path, false)
            }
        }
    }

    private fun switchFile(filePath: String?, isManual: Boolean) {
        printLog(
            TAG,
            "${LABEL}switchFile>>>isManual=${isManual}，mLayerIsVis=${mLayerIsVis}，filePath=$filePath"
        )
        // A null or empty path releases the whole layer instead of loading empty content.
        if (filePath.isNullOrEmpty()) {
            printLog(TAG, "${LABEL}path==null 手动")
            releaseLayer()
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            // The suffix check is case-sensitive, so a file ending in ".GIF" goes through the
            // bitmap branch.
            if (filePath.endsWith(".gif")) {
                mLayer?.switchPath(filePath, this@GoodsImgLayerController)
            } else {
                val bitmap = getBitmapFromPath(filePath)
                // Both branches pass this controller as the listener, so the outcome arrives in
                // onSuccess or onError.
                mLayer?.switchBitmap(bitmap, true, this@GoodsImgLayerController)
            }
        }

    }

    override fun showLayer(isVisibility: Boolean?) {
        printLog(TAG, "${LABEL}showLayer>>>isVisibility=$isVisibility，mLayer为空=${mLayer == null}")
        mLayerIsVis = isVisibility
        if (mLayer == null) {
            return
        }
        // A null argument changes nothing on the layer, but it is still stored. That stops
        // onSuccess from forcing visibility later.
        if (isVisibility != null) {
            if (!isVisibility) {
                mLayer?.setVisibility(false)
                // Hiding also removes all layers from the touch view.
                mLsoLayerTouchView?.clearAllLayers()
            } else {
                if (mLayerEntity?.path.isNullOrEmpty()) {
                    return
                }
                printLog(
                    TAG,
                    "${LABEL}showLayer>>>layerName=${mLayer?.name}，path=${mLayerEntity?.path}"
                )
                val isSame = TextUtils.equals(mLayer?.name, mLayerEntity?.path)
                // Content that is already visible and matches the entity path is not loaded again.
                if (mLayer?.isVisibility == true && isSame) {
                    printLog(TAG, "${LABEL}showLayer>>>isVisibility=$isVisibility，同一个图层显示出来")
                    return
                }
                mLayer?.setVisibility(true)
                // Restores the entity to its creation-time values before the file is reloaded.
                mLayerEntity?.setLayerEntity(mCreateLayerEntity)
                switchFile(mLayerEntity?.path, true)
            }
        }
    }

    override fun getLayerPosition(): LayerPositionEntity? {
        if (mLayer == null) {
            return null
        }
        val positionEntity = LayerPositionEntity()
        // Positions are divided by the ratios. For example, positionX 540 with mRatioW 1.5 is
        // saved as 360.
        positionEntity.x = mLayer!!.positionX / mRatioW
        positionEntity.y = mLayer!!.positionY / mRatioH
        positionEntity.rotation = mLayer!!.rotation
        // Scale is stored relative to compWidth / 2.5. With compWidth 1080, wh is 432, so
        // scaleWidth 216 saves as 0.5. A non-positive result falls back to 1.
        val wh = mLayer!!.compWidth / 2.5f
        positionEntity.scale = mLayer!!.scaleWidth / wh
        if (positionEntity.scale <= 0) {
            positionEntity.scale = 1f
        }
        printLog(TAG, "${LABEL}保存位置>>>positionEntity=$positionEntity")
        return positionEntity
    }

    /**
     * 释放图层资源
     */
    override fun releaseLayer() {
        super.releaseLayer()

        if (mCameraLive != null && mLayer != null) {
            printLog(TAG, "${LABEL}图层释放>>>releaseLayer")
            // mLayer is cleared only when release succeeds. On error the reference is kept.
            mCameraLive!!.releaseLayer(mLayer, object : OnReleaseCompletedListener {
                override fun onSuccess() {
                    mLayer = null
                    // Resetting these flags makes the next created layer get its defaults again
                    // and start out visible.
                    mIsInitLayer = true
                    mLayerIsVis = true
                    printLog(TAG, "${LABEL}图层释放成功")
                }

                override fun onError(err: String) {
                    printLog(TAG, "${LABEL}图层释放失败>>>err=$err")
                }
            })

        }
    }

    /**
     * 初始化图层位置
     */
    override fun initLayerPosition() {
        if (mLayer == null) {
            return
        }

        val positionEntity = mLayerEntity ?: return
        printLog(TAG, "${LABEL}初始化图层位置mLayerEntity=$mLayerEntity")
        var scale = positionEntity.scale
        val rotation = positionEntity.rotation
        var pointX: Float
        var pointY: Float
        // The saved form is used only when x and scale are nonzero and setPosition is true. For
        // example, x 360 with mRatioW 1.5 gives 540, and scale 0.5 with compWidth 1080 becomes
        // 216.
        if ((positionEntity.x != 0F && scale != 0F && positionEntity.setPosition)) {
            pointX = positionEntity.x * mRatioW
            pointY = positionEntity.y * mRatioH
            // The saved scale is a ratio of compWidth / 2.5, as written by getLayerPosition.
            scale *= mLayer!!.compWidth / 2.5f
            printLog(
                TAG,
                "${LABEL}初始化图层位置【云端】>>>pointX=$pointX pointY=$pointY rotation=$rotation scaleWH=$scale"
            )
        } else {
            // The default placement centres the layer horizontally and lifts it off the bottom.
            // With compWidth 1080 and compHeight 1920, wh is 432 and pointY is 1920 − 216 −
            // getDp(5).
            val wh = mLayer!!.compWidth / 2.5f
            pointX = mLayer!!.compWidth / 2f
            pointY = mLayer!!.compHeight - (wh / 2f) - getDp(5)
            // A stored scale of 1 or less is replaced by compWidth / 2.5. A larger value is used
            // as the size unchanged.
            if (scale <= 1) {
                scale = mLayer!!.compWidth / 2.5f
            }
            printLog(
                TAG,
                "${LABEL}初始化图层位置【本地】>>>pointX=$pointX pointY=$pointY rotation=$rotation scaleWH=$scale"
            )
        }

        mLayer?.setPosition(pointX, pointY)
        mLayer?.rotation = rotation
        // The same value is passed for both axes.
        mLayer?.setScaledValue(scale, scale)
    }

    override fun onSuccess(imageLayer: ZSLayer?, width: Int, height: Int) {
        printLog(TAG, "${LABEL}图层设置内容成功>>>mIsInitLayer=$mIsInitLayer mLayerIsVis=$mLayerIsVis")

        // Only the first successful load after creation or release applies the defaults and the
        // initial position.
        if (mIsInitLayer) {
            mIsInitLayer = false
            //这里默认设置一下
            mLayer?.setGreenMattingType(LSOGreenMattingType.NONE)
            mLayer?.setScaleType(LSOScaleType.ORIGINAL)
            initLayerPosition()
        }
        mLayerIsVis?.let {
            mLayer?.setVisibility(it)
        }
    }

    override fun onError(err: String?) {
        printLog(TAG, "${LABEL}图层设置内容失败setPosition=${mLayerEntity?.setPosition}，err=$err")
        // Re-arms the first-load setup so that the next successful load positions the layer again,
        // but only when the entity asks for a set position.
        if (mLayerEntity?.setPosition == true) {
            mIsInitLayer = true
        }
    }
}
