/*
 * Controls the camera layer of an LSOCameraLive: showing or hiding it, placing it from a stored
 * ForegroundLayerEntity, reading its placement back, and releasing it. setCameraLayerPosition
 * multiplies the stored x and y by mRatioW and mRatioH, and getCameraLayerPosition divides by
 * them, so reading a placement and setting it again keeps the same point. Hiding, placing and
 * releasing each clear the touch view's layers, and the layer release finishes asynchronously
 * through a listener.
 */
package com.valdenor.stream.controller

import android.app.Activity

import com.ObdeTix.box.OnReleaseCompletedListener
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.stream.controller.base.BaseController
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity

class CameraLayerController(mActivity: Activity?, mCameraLive: LSOCameraLive?, mLsoLayerTouchView: LSOLayerTouchView?) :
    BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {

    companion object {
        private const val TAG = "CameraLayerController"
        private const val LABEL = "摄像头："
    }

    private var mLayerIsShow = true

    override fun showLayer(show: Boolean?) {
        printLog(TAG, "摄像头->showLayer>>>show=$show")
        // A null show changes neither the visibility nor the preview.
        if (show == null) return
        mLayerIsShow = show
        mCameraLive?.cameraLayer?.setVisibility(show)
        //当摄像头图层不显示时，需手动将设备预览停止，否则手机屏幕会一直显示摄像头预览
        if (!mLayerIsShow) {
            // Hiding pauses the camera, starts the background layer's video controller and drops
            // the touch view's layers.
            mCameraLive?.onPause()
            mCameraLive?.backGroundLayer?.videoController?.start()
            mLsoLayerTouchView?.clearAllLayers()
        } else {
            // Showing resumes the camera asynchronously, and the callback only logs, so nothing is
            // added back to the touch view here.
            mCameraLive?.onResumeAsync {
                printLog(TAG, "摄像头显示->重新添加图层 isRunning=${mCameraLive?.isRunning()}")
            }
        }
    }

    /**
     * 设置摄像头图层位置
     * @param entity ForegroundLayerEntity？
     */
    fun setCameraLayerPosition(entity: ForegroundLayerEntity?) {
        if (mCameraLive == null || entity == null) return
        val layer = mCameraLive?.cameraLayer ?: return

        var scale = entity.scale
        val rotation = entity.rotation
        // Width is the composition width times the stored scale, and height keeps the layer's
        // scaled aspect: compWidth 1080, scale 0.5 and a scaled size of 1080x1920 give 540x960.
        var layerScaleW = layer.compWidth * scale
        var layerScaleH = layerScaleW * layer.scaleHeight / layer.scaleWidth
        printLog(TAG, "${LABEL} 初始化图层位置>>>entity=$entity compWidth=${layer.compWidth} layerWidth=${layer.layerWidth} scaleWidth=${layer.scaleWidth}")
        /*
        1.先设置用户数据
        2.绑定图层控制位置 & 旋转角度 & 缩放
         */
        entity.foregroundType = "CAMERA"
        layer.userObject = entity
        mLsoLayerTouchView?.clearAllLayers()

        var pointX = entity.x * mRatioW
        var pointY = entity.y * mRatioH
        //如果是待初始化的状态
        if (pointX == 0f) {
            // Only x is checked, so any zero x counts as unset. The layer then spans the full
            // screen height including the status and navigation bars: 2200+80+120 gives 2400 high,
            // 2400*1080/1920 gives 1350 wide, centred at (675, 1200).
            layerScaleH = (mScreenH + statusBarHgt() + navigationBarHgt()).toFloat()
            layerScaleW = layerScaleH * layer.scaleWidth / layer.scaleHeight
            pointX = layerScaleW / 2
            pointY = layerScaleH / 2
            printLog(
                TAG,
                "${LABEL} 初始化图层位置【本地】>>>pointX=$pointX pointY=$pointY targetScaleW=$layerScaleW targetScaleH=$layerScaleH"
            )
        } else {
            printLog(
                TAG,
                "${LABEL} 初始化图层位置【云端】>>>pointX=$pointX pointY=$pointY rotation=$rotation targetScaleW=$layerScaleW targetScaleH=$layerScaleH"
            )
        }
        layer.setPosition(pointX, pointY)
        layer.rotation = rotation
        layer.setScaledValue(layerScaleW, layerScaleH)
    }

    override fun releaseLayer() {
        super.releaseLayer()
        // super.releaseLayer runs first. The touch view is cleared before the asynchronous
        // release, and both listener results only log.
        val live = mCameraLive ?: return
        if (live.cameraLayer != null) {
            mLsoLayerTouchView?.clearAllLayers()
            val camLayer = live.cameraLayer
            printLog(TAG, "${LABEL} 图层释放>>>releaseLayer thread=${Thread.currentThread().name}")
            live.releaseLayer(camLayer, object : OnReleaseCompletedListener {
                override fun onSuccess() {
                    printLog(TAG, "${LABEL} 图层释放成功")
                }

                override fun onError(err: String?) {
                    printLog(TAG, "${LABEL} 图层释放失败")
                }
            })
        }
    }

    /**
     * 获取摄像头图层信息
     * @return LayerPositionEntity?
     */
    fun getCameraLayerPosition(): LayerPositionEntity? {
        val layer = mCameraLive?.cameraLayer ?: return null
        val position = LayerPositionEntity()
        // Dividing by the ratios reverses the multiplication in setCameraLayerPosition.
        position.setX( layer.getPositionX() / mRatioW)
        position.setY( layer.getPositionY() / mRatioH)
        position.setRotation(layer.getRotation())
        // Scale is measured against the screen width, so a scaled width of 540 on a 1080-wide
        // screen gives 0.5.
        position.scale = layer.scaleWidth / mScreenW
        if(position.scale<=0f){//说明用户没有操作时，默认
            position.scale = 1.0f
        }
        printLog(TAG, "${LABEL} 保存=>获取位置信息=${position.toString()}")
        return position
    }


}
