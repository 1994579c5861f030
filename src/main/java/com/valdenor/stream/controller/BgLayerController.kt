/*
 * Manages the background layer of a camera live session: setBgLayerContent passes a path and
 * volume to the camera, and once a video (non-bitmap) layer is created it attaches a playback
 * listener and starts the BACKGROUND push audio stream. Two volumes are kept apart: a local
 * playback volume applied to the layer's video controller, and a publish volume on a 0–100 scale
 * sent to the push stream. EngineProxy's silent and mic flags decide which of the two is zeroed.
 * setBgLayerContent, volumeController, publishVolume and startPlayAudio all read and rewrite these
 * shared fields, so the order of calls changes what the stream carries.
 */
package com.valdenor.stream.controller

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.ObdeTix.box.LSOCamLayer
import com.ObdeTix.box.OnAddLayerResultListener
import com.ObdeTix.box.OnIVideoControllerListener
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.controller.base.BaseController
import com.valdenor.stream.entity.ForegroundLayerEntity

import kotlinx.coroutines.launch

/**
 * @Description: 背景层控制器
 */
class BgLayerController(mActivity: Activity?, mCameraLive: LSOCameraLive?, mLsoLayerTouchView: LSOLayerTouchView?) :
    BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {

    /**
     * Volume applied to the layer's video controller for local playback; forced to 0.0 in silent
     * mode and for the push-only range.
     */
    private var mLocalLayerVolume = 0.0

    /**
     * Last requested background volume, kept even while local playback is muted so publishVolume
     * and startPlayAudio can rebuild the push volume from it.
     */
    private var mCurrPlayVolume = 0.0

    /**
     * Push-stream volume, the requested volume times 100 truncated (0.55 becomes 55); 0 when the
     * mic is in use outside silent mode.
     */
    private var mPublishVolume = 0

    var defBgPlaceHolder: ImageView? = null

    companion object {
        private const val TAG = "BgLayerController"
        private const val LABEL = "背景："
    }

    /**
     * 初始化背景层
     * @param path String?
     */
    override fun setBgLayerContent(path: String?, playVolume: Double?) {
        printLog(TAG, "$LABEL setBgLayerContent->path=$path playVolume=$playVolume")
        // A null or empty path clears the background: the placeholder is hidden and the layer is
        // released instead of being replaced.
        if (path.isNullOrEmpty()) {
            defBgPlaceHolder?.visibility = View.GONE
            releaseLayer()
            return
        }

        // A missing volume defaults to 1.0; the value passes through Float, so it is stored with
        // float precision rather than the exact Double given.
        mLocalLayerVolume = (playVolume?.toFloat() ?: 1.0F).toDouble()
        mCurrPlayVolume = mLocalLayerVolume
        // Silent mode mutes only local playback and leaves mCurrPlayVolume intact; the push volume
        // is 0 only when the mic is used without silent mode, otherwise 0.8 gives 80.
        val openSilent = EngineProxy.getInstance().isOpenSilent()
        if (openSilent) mLocalLayerVolume = 0.0
        if (!openSilent && EngineProxy.getInstance().isUseMic()) mPublishVolume = 0
        else mPublishVolume = (mCurrPlayVolume * 100).toInt()

        printLog(TAG, "$LABEL 准备创建图层")
        // The entity is created once and reused, so later calls update only its path.
        if (mLayerEntity == null) mLayerEntity = ForegroundLayerEntity()
        mLayerEntity?.path = path
        // The camera receives the local volume, so in silent mode the layer starts muted.
        mCameraLive?.setBackGroundPath(path, mLocalLayerVolume.toFloat(), object :
            OnAddLayerResultListener {
            override fun onSuccess(backgroundLayer: LSOCamLayer?) {
                printLog(TAG, "$LABEL 设置背景成功")
                // Only video layers get the listener and audio; any running BACKGROUND stream is
                // stopped before the new one starts with isIntercept false.
                if (backgroundLayer != null && !backgroundLayer.isBitmapLayer) {
                    //设置播放器监听
                    setPlayListener()
                    stopPlayMusic(PushFileStreamId.BACKGROUND)
                    startPlayAudio(false)
                }
            }

            override fun onError(err: String?) {
                printLog(TAG, "$LABEL 图层创建失败>>>err=$err")
            }
        })
    }

    /**
     * 设置播放器监听
     */
    private fun setPlayListener() {
        // The listener is registered inside the coroutine scope, so it is attached after this call
        // returns, not synchronously.
        coroutineScope.launch {
            printLog(
                TAG,
                "${LABEL} 麦克风=>设置播放器监听=${mCameraLive?.backGroundLayer?.videoController}"
            )
            mCameraLive?.backGroundLayer?.videoController?.setOnIVideoControllerListener(object :
                OnIVideoControllerListener {
                // The percent is kept in the shared field mCurrPercent.
                override fun onPlayProgress(layer: LSOCamLayer?, position: Long, percent: Int) {
                    mCurrPercent = percent
                }

                override fun onCompleted(layer: LSOCamLayer?) {
                    printLog(TAG, "$LABEL 麦克风=>播放器=>播放完成")
                    // Progress resets to 0 and the stream's background audio restarts at the end
                    // of each loop.
                    mCurrPercent = 0
                    startPlayAudio(false)
                }
            })
        }
    }

    override fun videoPlayController(isPlay: Boolean?) {
        val backgroundLayer = mCameraLive?.backGroundLayer
        // A null isPlay, a missing layer or a bitmap layer makes this a no-op.
        if (backgroundLayer != null && !backgroundLayer.isBitmapLayer && isPlay != null) {
            if (isPlay) {
                backgroundLayer.videoController?.start()
            } else {
                backgroundLayer.videoController?.pause()
            }
        }
    }

    /**
     * 音量控制
     * @param volume Double?
     * @param voiceImpactRange String 控制范围[VoiceImpactRange.local]仅本地、[VoiceImpactRange.push]仅推流中、[VoiceImpactRange.all]都有
     */
    fun volumeController(volume: Double?, voiceImpactRange: String?,openSilent: Boolean = false) {
        // 首先转换音量
        if (volume != null) {
            // The requested volume becomes the local volume first; the branches below may override
            // it.
            mLocalLayerVolume = volume
            printLog(
                TAG,
                "${LABEL} openSilent(前)=${openSilent} volumeController=>volume=$volume voiceImpactRange=$voiceImpactRange mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume"
            )
            if (voiceImpactRange != null) {
                when (voiceImpactRange) {
                    "VoiceImpactRange.push" -> {
                        // Push-only range: local playback is muted and the push gets volume*100
                        // either way (0.3 gives 30, 0 or less gives 0). The final branch is
                        // reached only for NaN, where the entity's playVolume, or 1.0 when it is
                        // absent or not positive, is used.
                        mLocalLayerVolume = 0.0
                        mPublishVolume = if (mPublishVolume == 0) {
                            when {
                                volume <= 0.0 -> {
                                    printLog(TAG, "${LABEL} volumeController(VoiceImpactRange.push)：关闭原声")
                                    0
                                }

                                volume > 0 -> {
                                    (volume * 100).toInt()
                                }

                                else -> {
                                    // 当前音量
                                    val entityPlayerVolume =
                                        if (mLayerEntity?.playVolume == null || mLayerEntity?.playVolume ?: 0.0 <= 0) 1.0
                                        else mLayerEntity?.playVolume
                                    (entityPlayerVolume!! * 100).toInt()
                                }
                            }
                        } else {
                            (volume * 100).toInt()
                        }
                    }

                    "VoiceImpactRange.local" -> {
                        // Local range: in silent mode local playback is muted but the push still
                        // gets volume*100. Otherwise local plays at volume and the push is 0 while
                        // the mic is in use. mCurrPlayVolume is not updated here.
                        if (openSilent) {
                            mLocalLayerVolume = 0.0
                            mPublishVolume = (volume * 100).toInt()
                        } else {
                            mPublishVolume = if (EngineProxy.getInstance().isUseMic()) {
                                0
                            } else {
                                (volume * 100).toInt()
                            }
                        }
                    }

                    else -> {
                        // Any other range string updates mCurrPlayVolume, which publishVolume and
                        // startPlayAudio later reuse; the silent-mode branch repeats the push-only
                        // calculation.
                        mCurrPlayVolume = volume
                        if (openSilent) {
                            mLocalLayerVolume = 0.0
                            mPublishVolume = if (mPublishVolume == 0) {
                                when {
                                    volume <= 0.0 -> {
                                        printLog(TAG, "${LABEL} volumeController(VoiceImpactRange.all/local)：关闭原声")
                                        0
                                    }

                                    volume > 0 -> {
                                        (volume * 100).toInt()
                                    }

                                    else -> {
                                        // 当前音量
                                        val entityPlayerVolume =
                                            if (mLayerEntity?.playVolume == null || mLayerEntity?.playVolume ?: 0.0 <= 0) 1.0
                                            else mLayerEntity?.playVolume
                                        (entityPlayerVolume!! * 100).toInt()
                                    }
                                }
                            } else {
                                (volume * 100).toInt()
                            }
                        } else {
                            // Without silent mode, mic use zeroes the push volume while local
                            // playback keeps the requested volume.
                            mPublishVolume = if (EngineProxy.getInstance().isUseMic()) {
                                0
                            } else {
                                (volume * 100).toInt()
                            }
                        }
                    }
                }
            }
            // Both volumes are applied after this log even when voiceImpactRange is null; in that
            // case only the local volume changed, and the push stream gets the previous
            // mPublishVolume.
            printLog(
                TAG,
                "${LABEL} openSilent(后)=${openSilent} volumeController=>volume=$volume voiceImpactRange=$voiceImpactRange mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume mLayerEntity?.playVolume=${mLayerEntity?.playVolume}"
            )
            // 调节播放
            mCameraLive?.backGroundLayer?.videoController?.setVolume(mLocalLayerVolume.toFloat())
            // 调节背景音量
            adjustAudioVolume(PushFileStreamId.BACKGROUND, mPublishVolume)
        }
    }

    /**
     * 按麦克风和静音状态调节推流中的背景音量
     */
    fun publishVolume() {
        printLog(TAG, "${LABEL} publishVolume=>mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume")
        // 调节背景音量
        adjustAudioVolume(
            PushFileStreamId.BACKGROUND, if (EngineProxy.getInstance().isUseMic()) {
                // With the mic on, the stored publish volume is sent only in silent mode,
                // otherwise 0. With the mic off, the value is rebuilt from mCurrPlayVolume (0.6
                // gives 60). mPublishVolume itself is not rewritten.
                if (EngineProxy.getInstance().isOpenSilent()) mPublishVolume else 0
            } else {
                (mCurrPlayVolume * 100).toInt()
            }
        )
    }

    /**
     * 播放背景音频
     * @param isIntercept Boolean
     */
    override fun startPlayAudio(isIntercept: Boolean) {
        printLog(
            TAG,
            "${LABEL} startPlayAudio=>isIntercept=$isIntercept mPublishVolume=$mPublishVolume mCurrPlayVolume=$mCurrPlayVolume mp=${mPreview}"
        )
        // In preview mode no push audio is started and the publish volume is left untouched.
        if (mPreview) return
        // An intercepted start with no publish volume restores it: to 100 in silent mode, or from
        // mCurrPlayVolume when the mic is off. With the mic on and silent mode off, it stays 0.
        if (mPublishVolume <= 0 && isIntercept) {
            // 当前音量
            if (EngineProxy.getInstance().isOpenSilent()) {
                mPublishVolume = 100
            } else {
                if (!EngineProxy.getInstance().isUseMic()){
                    mPublishVolume = (mCurrPlayVolume * 100).toInt()
                }
            }
        }
        printLog(TAG, "${LABEL} startPlayAudio=>mPublishVolume=$mPublishVolume")
        playAudio(PushFileStreamId.BACKGROUND, mPublishVolume, isIntercept)
    }

    override fun releaseLayer() {
        // The base class releases its state first, then the layer is removed from the camera.
        super.releaseLayer()
        printLog(TAG, "${LABEL} releaseLayer")
        mCameraLive?.removeBackGroundLayer()
    }
}
