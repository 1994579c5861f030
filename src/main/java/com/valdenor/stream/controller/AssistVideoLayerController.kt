/*
 * Drives one foreground video layer on an LSOCameraLive for the assist stream. It builds the layer
 * from a ForegroundLayerEntity, switches its content path, places it, applies green-screen
 * matting, and keeps the layer's local volume and the ASSIST_VIDEO push volume in step.
 * setFgLayerContent is the entry point. With no layer it asks the camera for one and switches the
 * path once the layer exists; with a layer it goes through switchLayerZdy. switchPath is handed
 * this controller, so onSuccess here either replays the newest queued entity or, when the queue is
 * empty, finishes setup: placement, matting, volumes, audio start and looping playback. The
 * creating and releasing flags, plus the queue, decide whether a call creates, switches, rebuilds
 * or waits, and releaseLayer leaves the controller ready to build a fresh layer.
 */
package com.valdenor.stream.controller

import android.app.Activity
import com.ObdeTix.box.LSOGreenMattingType
import com.ObdeTix.box.LSOScaleType
import com.ObdeTix.box.OnAddForeGroundLayerListener
import com.ObdeTix.box.OnReleaseCompletedListener
import com.ObdeTix.box.OnVideoControllerListener
import com.ObdeTix.box.ZSLayer
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.stream.StreamFlutterPlugin
import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.controller.base.BaseController
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AssistVideoLayerController(mActivity: Activity, mCameraLive: LSOCameraLive?, mLsoLayerTouchView: LSOLayerTouchView?) : BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {
    /**
     * Set when a release is requested and cleared by either release callback; while true,
     * switchLayerZdy rebuilds the layer through setFgLayerContent instead of switching its path.
     */
    private var mLayerIsReleasing: Boolean = false//图层是否正在释放
    /**
     * Every entity passed to setFgLayerContent is appended here. onSuccess treats the last one as
     * the newest request that arrived while a switch ran. It is cleared by switchLayerZdy and by a
     * successful release, and trimmed when creation succeeds.
     */
    private var mQueueEntity = mutableListOf<ForegroundLayerEntity>()//图层回调队列
    /**
     * Set before addForeGroundLayer and cleared in both of its callbacks, so calls made during
     * creation only queue their entity instead of adding a second layer.
     */
    private var mLayerIsCreating: Boolean = false//图层是否正在创建


    private var mCurrPlayVolume = 0.0 //当前浮层视频的远端播放音量
    private var mLocalLayerVolume = 0.0//当前浮层视频的本地的音量
    /**
     * Push volume as an integer percent: a playVolume of 0.5 becomes 50, and 0 mutes the
     * ASSIST_VIDEO stream.
     */
    private var mPublishVolume = 0//当前浮层视频的推流音量

    /**
     * Without a camera or with a null entity nothing happens; otherwise the entity becomes
     * mLayerEntity at once, even when creation is then skipped.
     */
    override fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {
        val cameraLive = mCameraLive ?: return
        if (layerEntity != null) {
            mQueueEntity.add(layerEntity)
            mLayerEntity = layerEntity
            if (mLayer == null) {
                // An empty path gives nothing to create. A creation already in flight means this
                // entity just waits in the queue for the content callback.
                if (layerEntity.path.isNullOrEmpty() || mLayerIsCreating) {
                    return
                }
                mLayerIsCreating = true
                printLog(TAG, "${LABEL}图层为空，准备创建图层 mLayerEntity=$mLayerEntity")
                cameraLive.addForeGroundLayer(object : OnAddForeGroundLayerListener {
                    override fun onSuccess(layer: ZSLayer) {
                        printLog(TAG, "${LABEL}创建图层成功>>>id=${layerEntity.id}，layerEntity=$layerEntity")
                        mLayerIsCreating = false
                        layer.userObject = layerEntity
                        mLayer = layer
                        // Entities queued up to this one are dropped; newer ones stay queued for the
                        // content callback. The path set just below comes from the entity captured here.
                        mQueueEntity.subList(0, mQueueEntity.indexOfLast { it === layerEntity } + 1).clear()
                        setLayerPosition(mLayer)
                        //1、顺序：创建图层之后再设置图层内容
                        layer.switchPath(layerEntity.path, this@AssistVideoLayerController)
                    }

                    // mLayer stays null and the flag is cleared, so the next setFgLayerContent
                    // call tries creation again.
                    override fun onError(err: String) {
                        mLayerIsCreating = false
                        printLog(TAG, "${LABEL}图层创建失败，err=$err")
                    }
                })
            } else {
                printLog(TAG, "${LABEL}图层内容更新 isSwitching=${mLayer?.isSwitching} path=${layerEntity.path}")
                switchLayerZdy()
            }
        }
    }


    /**
     * Applies mLayerEntity to the existing layer. An empty path releases the layer. A switch still
     * running defers to onSuccess, which picks up the newest queued entity. A pending release
     * turns the call into a rebuild.
     */
    private fun switchLayerZdy() {
        if (mLayerEntity?.path.isNullOrEmpty()) {
            releaseLayer()
            return
        }
        if (mLayer?.isSwitching == true) {
            printLog(TAG, "${LABEL}图层内容设置中...")
            return
        }
        //上次图层被释放了 再次进来的重新创建图层取值
        if (mLayerIsReleasing && !mLayerEntity?.path.isNullOrEmpty()) {
            printLog(TAG, "${LABEL}图层内容更新->重建图层，mLayerEntity=$mLayerEntity")
            mLayerIsReleasing = false
            // Dropping the reference sends the recursive setFgLayerContent down its creation
            // branch, and mIsInitLayer makes the first-time setup run again; that call also
            // re-appends mLayerEntity to the queue.
            mLayer = null
            mIsInitLayer = true
            setFgLayerContent(mLayerEntity)
            return
        }
        //清空集合数据
        mQueueEntity.clear()
        // When the entity carries its own position, the layer is re-placed before the new content
        // is switched in. The handle clearing is posted to the main thread, so it may run after
        // initLayerPosition.
        if (mLayerEntity?.setPosition == true) {
            CoroutineScope(Dispatchers.Main).launch {
                mLsoLayerTouchView?.clearAllLayers()
            }
            initLayerPosition()
        }
        mLayer?.switchPath(mLayerEntity?.path, this)
    }

    /**
     * 同步设置推流音量
     * */
    fun syncSetPublishVolume() {
        // Push volume comes from playVolume, defaulting to 1.0 (100). Silent mode keeps the
        // playVolume percent even with the mic on. Otherwise mic use forces 0. For example,
        // playVolume 0.5 with the mic on and silent off gives 0.
        val isUseMic = EngineProxy.getInstance().isUseMic
        val isOpenSilent = EngineProxy.getInstance().isOpenSilent
        mPublishVolume = if (isOpenSilent) {
            (((mLayerEntity?.playVolume?.toFloat() ?: 1.0f)) * 100).toInt()
        } else if (isUseMic) {
            0
        } else {
            ((mLayerEntity?.playVolume?.toFloat() ?: 1.0f) * 100).toInt()
        }
    }

    /**
     * 显示或隐藏图层
     * */
    override fun showLayer(show: Boolean?) {
        val visible = show ?: return
        // Visibility has to be set first, because videoPlayController only starts playback on a
        // layer that is already visible.
        mLayer?.isVisibility = visible
        videoPlayController(visible)
        if (!visible) {
            mLsoLayerTouchView?.clearAllLayers()
            //图层不可见 关闭音频
            pausePlayMusic(PushFileStreamId.ASSIST_VIDEO)
        } else {
            // Recomputed before resuming so that a mic or silent-mode change made while the layer
            // was hidden takes effect.
            syncSetPublishVolume()
            //图层可见 开启音频
            resumePlayMusic(PushFileStreamId.ASSIST_VIDEO, mPublishVolume)
        }
    }

    /**
     * 获取图层位置
     * */
    override fun getLayerPosition(): LayerPositionEntity? {
        // Converts the layer's screen placement back into entity units: position is divided by
        // mRatioW and mRatioH, and scale is scaleWidth over mScreenW. For example, scaleWidth 540
        // on an mScreenW of 1080 gives 0.5. A missing layer, or one not yet sized, yields null.
        val layer = mLayer ?: return null
        if (layer.scaleWidth <= 0) {
            return null
        }
        val position = LayerPositionEntity()
        position.x = layer.positionX / mRatioW
        position.y = layer.positionY / mRatioH
        position.rotation = layer.rotation
        position.scale = layer.scaleWidth / mScreenW
        if (position.scale <= 0) {
            position.scale = 1f
        }
        printLog(TAG, "${LABEL}保存=>scaleWidth=${layer.scaleWidth},scale=${position.scale}，获取位置信息=$position")
        return position
    }

    /**
     * 视频播放控制
     * */
    override fun videoPlayController(isPlay: Boolean?) {
        if (isPlay == null) return
        // Only a play request on a visible layer starts playback; any other non-null request,
        // including play on a hidden layer, pauses.
        if (isPlay && mLayer?.isVisibility == true) {
            mLayer?.videoController?.start()
        } else {
            mLayer?.videoController?.pause()
        }
    }


    /**
     * 初始化图层位置
     * */
    override fun initLayerPosition() {
        val layer = mLayer ?: return
        val layerEntity = mLayerEntity ?: return

        val scale = layerEntity.scale
        // Width is compWidth times the entity scale, and height keeps the layer's current
        // scaleHeight/scaleWidth aspect. For example, compWidth 1080 and scale 0.5 give 540; with
        // scaleWidth 1920 and scaleHeight 1080 the height is 303.75.
        var calcScaleW = layer.compWidth * scale
        var calcScaleH = calcScaleW * layer.scaleHeight / layer.scaleWidth

        printLog(TAG, "${LABEL}初始化图层位置>>>entity=$layerEntity，scaleWidth=${layer.scaleWidth}")

        //图层中心位置
        var pointX: Float
        var pointY: Float
        // An x of 0, or an entity without setPosition, centres the layer at half the composition
        // size and halves the computed size, so 540 becomes 270. Otherwise x and y are multiplied
        // by the same ratios that getLayerPosition divides by.
        if (layerEntity.x == 0.0f || !layerEntity.setPosition) {
            pointX = layer.compWidth / 2f
            pointY = layer.compHeight / 2f

            calcScaleW /= 2f
            calcScaleH /= 2f
            printLog(TAG, "${LABEL}初始化图层位置【本地】>>>pointX=$pointX pointY=$pointY rotation=${layerEntity.rotation} calcScaleW=$calcScaleW calcScaleH=$calcScaleH")
        } else {
            pointX = layerEntity.x * mRatioW
            pointY = layerEntity.y * mRatioH
            printLog(TAG, "${LABEL}初始化图层位置【云端】>>>pointX=$pointX pointY=$pointY rotation=${layerEntity.rotation} calcScaleW=$calcScaleW calcScaleH=$calcScaleH scale=$scale")
        }
        layer.setPosition(pointX, pointY)
        layer.rotation = layerEntity.rotation
        layer.setScaledValue(calcScaleW, calcScaleH)

    }

    /**
     * 初始图层业务
     * */
    private fun initLayerBusiness() {
        //首次处理
        if (mIsInitLayer) {
            // Runs on the first completed switch after creation or rebuild: the PIP scale type and
            // initial placement are applied once. mIsInitLayer then stays false until a release or
            // rebuild sets it again.
            printLog(TAG, "${LABEL}首次=>图层设置内容成功")
            mIsInitLayer = false
            mLayer?.scaleType = LSOScaleType.PIP_TYPE
            initLayerPosition()
        }
        //设置主播抠图设置
        if (mLayer != null) {
            mLayerEntity?.let {
                setLayerMattingType(it.sceneMattingType)
                var level = it.greenMattingLevel
                // Levels at or below 1 are read as fractions and turned into a percent: 0.6
                // becomes 60, which setGreenMattingLevel then reduces to 42.
                if (level <= 1) level *= 100
                setGreenMattingLevel(level.toInt())//设置浮层 抠图等级
                setMattingGreenMin(it.mattingGreenMin.toFloat())
                setMattingGreenMax(it.mattingGreenMax.toFloat())
            }
        }
    }

    /**
     * 设置抠图开关
     * mattingType：抠图开关状态，1是开启，其他为关闭
     * */
    fun setLayerMattingType(mattingType: Int) {
        mLayer?.greenMattingType = if (mattingType == 1) LSOGreenMattingType.GREEN_MATTING else LSOGreenMattingType.NONE
    }


    /**
     * 图层用内容设置成功
     * */
    override fun onSuccess(layer: ZSLayer?, width: Int, height: Int) {
        // Completion callback for switchPath. If entities arrived during the switch, the newest
        // becomes mLayerEntity and is applied right away. Setup only runs once a switch finishes
        // with an empty queue.
        printLog(TAG, "${LABEL}图层回调=>是否主线程flutter:${currThreadName()} 音量：${mLayerEntity?.playVolume} mQueueEntity=${mQueueEntity.size}")
        if (mQueueEntity.isNotEmpty()) {
            printLog(TAG, "${LABEL}图层内容更新 设置最新的图层数据")
            mLayerEntity = mQueueEntity[mQueueEntity.size - 1]
            switchLayerZdy()
            return
        }
        initLayerBusiness()
        mLsoLayerTouchView?.clearAllLayers()
        CoroutineScope(Dispatchers.Main).launch {
            this.cancel()
            try{
                // 获取音量  设置推流音量 mPublishVolume
                val playVolume = (mLayerEntity?.playVolume?.toFloat() ?: 1.0f)
                val soundVolume = (mLayerEntity?.playVolume?.toFloat() ?: 1.0f)
                val isOpenSilent = EngineProxy.getInstance().isOpenSilent
                val isUseMic = EngineProxy.getInstance().isUseMic

                var localVolume = soundVolume
                var publishVolume = playVolume
                // Silent mode mutes only the local layer sound and keeps the push volume.
                // Otherwise mic use mutes only the push volume. For example, playVolume 0.8 with
                // the mic on gives local 0.8 and push 0.
                if (isOpenSilent) {
                    localVolume = 0f
                } else if(isUseMic){
                    publishVolume = 0f
                }

                mLocalLayerVolume = localVolume.toDouble()
                mCurrPlayVolume = localVolume.toDouble()
                mPublishVolume = (publishVolume * 100).toInt()

                //1、资源声音
                mLayer?.videoController?.volume = localVolume
                printLog(TAG, "${LABEL} onSuccess->isOpenSilent=$isOpenSilent localVolume：$localVolume playVolume=${mLayerEntity?.playVolume?.toFloat()} mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume")
            }catch (e:Exception){
                printLog(TAG, "${LABEL} onSuccess->异常=${e.printStackTrace()}")
                e.printStackTrace()
            }

            //2、打开麦克风\\播放本地声音
            startPlayAudio()

            //3、视频播放控制
            mLayer?.let { layer ->
                layer.videoController?.let { controller ->
                    controller.looping = true
                    controller.setOnVideoControllerListener(object : OnVideoControllerListener {
                        override fun onPlayProgress(zsLayer: ZSLayer, ptsUs: Long, percent: Int) {
                            // Progress percent reported by the player is kept in the shared
                            // mCurrPercent.
                            mCurrPercent = percent
                        }

                        override fun onCompleted(zsLayer: ZSLayer) {
                            printLog(TAG, "${LABEL} 播放器=>播放完成")
                            // Progress returns to 0 and the assist audio restarts at the end of each loop.
                            mCurrPercent = 0
                            startPlayAudio()
                        }
                    })
                }
            }
        }
    }

    /**
     * 图层用内容设置失败
     * */
    override fun onError(err: String?) {
        // Only logs, with no retry; any queue was already cleared or trimmed before the switch
        // started, so a later setFgLayerContent call is needed to try again.
        printLog(TAG, "${LABEL}图层设置内容失败，err=$err")
    }

    /**
     * 通用音量调整
     * */
    fun volumeController(volume: Double, voiceImpactRange: String?, openSilent: Boolean = false) {
        // Splits volume, in the 0–1 range as used here, into a local layer volume and a push
        // percent. With a null range only the local volume changes, and the push volume is
        // re-applied as it is. Both results are applied at the end: local to the video controller,
        // push through adjustAudioVolume.
        mLocalLayerVolume = volume
        if (voiceImpactRange != null) {
            // Push range: the local sound is muted and the push volume becomes volume as a
            // percent; 0.3 gives 30, and 0 gives 0.
            if (voiceImpactRange == "VoiceImpactRange.push") {
                mLocalLayerVolume = 0.0
                mPublishVolume = if (mPublishVolume == 0) {
                    when {
                        volume <= 0 -> {
                            //修改音量为0 要关闭声音
                            printLog(TAG, "${LABEL} volumeController(VoiceImpactRange.push)：关闭原声")
                            0
                        }
                        volume > 0 -> {
                            //修改音量为>0 开启原来音量（开关按钮控制）
                            (volume * 100).toInt()
                        }

                        else -> {
                            val playVolume = (mLayerEntity?.playVolume) ?: 1.0
                            if (playVolume <= 0f) 100 else {
                                //开启原来音量（开关按钮控制）
                                (playVolume * 100).toInt()
                            }
                        }

                    }

                } else {
                    //控制音量调整
                    (volume * 100).toInt()
                }

            } else if (voiceImpactRange == "VoiceImpactRange.local") {
                // Local range with silent mode: local is muted and push takes the percent. Without
                // silent mode, local keeps volume and push is 0 while the mic is in use.
                if (openSilent) {//播放本地 推流不播放【合并只修改本地资源声音】
                    mLocalLayerVolume = 0.0
                    mPublishVolume = (volume * 100).toInt()
                } else {
                    mPublishVolume = if (EngineProxy.getInstance().isUseMic) 0 else (volume * 100).toInt()
                }

            } else {//播放都播放
                // Any other range also records volume as mCurrPlayVolume. It then follows the same
                // silent and mic rules, with push becoming volume as a percent under silent mode.
                mCurrPlayVolume = volume
                if (openSilent) {//播放本地 推流不播放【合并只修改本地资源声音】
                    mLocalLayerVolume = 0.0
                    mPublishVolume = if (mPublishVolume == 0) {
                        when {
                            //修改音量为0 要关闭声音
                            volume <= 0 -> {
                                printLog(TAG, "${LABEL} volumeController(VoiceImpactRange.all/local)：关闭原声")
                                0
                            }
                            volume > 0 -> {
                                //修改音量为>0 开启原来音量（开关按钮控制）
                                (volume * 100).toInt()
                            }
                            else -> {
                                val playVolume = (mLayerEntity?.playVolume) ?: 1.0
                                if (playVolume <= 0f) 100 else {
                                    //开启原来音量（开关按钮控制）
                                    (playVolume * 100).toInt()
                                }
                            }

                        }

                    } else {
                        //控制音量调整
                        (volume * 100).toInt()
                    }
                } else {
                    mPublishVolume = if (EngineProxy.getInstance().isUseMic) 0 else (volume * 100).toInt()
                }

            }
        }
        printLog(TAG, "${LABEL} volumeController=>openSilent=$openSilent voiceImpactRange=$voiceImpactRange volume=$volume mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume mLayerEntity?.playVolume=${mLayerEntity?.playVolume}")
        //1、设置图层资源对象播放音量，本地
        mLayer?.videoController?.volume = mLocalLayerVolume.toFloat()

        //2、设置推流音量，远端
        adjustAudioVolume(PushFileStreamId.ASSIST_VIDEO, mPublishVolume)
    }


    /**
     * 推流音量
     * */
    fun publishVolume() {
        printLog(TAG, "${LABEL} publishVolume=>mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume")
        // Recomputes the push volume from entity and engine state and applies only that; the local
        // layer volume is left untouched.
        syncSetPublishVolume()
        printLog(TAG, "${LABEL} publishVolume结尾=>mLocalLayerVolume=$mLocalLayerVolume mPublishVolume=$mPublishVolume")
        //设置推流音量，远端
        adjustAudioVolume(PushFileStreamId.ASSIST_VIDEO, mPublishVolume)
    }

    /**
     * 开启 播放音乐
     * */
    override fun startPlayAudio(isIntercept: Boolean) {
        // Restarts ASSIST_VIDEO audio. Nothing happens while previewing or when the layer has no
        // video controller. With isIntercept the push volume is recomputed first. The stream is
        // stopped before the visibility check, so a hidden layer ends up silent.
        printLog(TAG, "${LABEL} 麦克风=>startPlayAudio=>isIntercept=$isIntercept mCurrVolume=$mPublishVolume mPreview=$mPreview")
        if (mPreview) return //正在预览的时候
        //播放器开启失败
        if (mLayer?.videoController == null) return

        if (isIntercept) {
            //同步推流音量
            syncSetPublishVolume()
        }
        stopPlayMusic(PushFileStreamId.ASSIST_VIDEO)

        //图层不可见 不开启声音
        if (mLayer?.isVisibility == false) return
        printLog(TAG, "${LABEL} 麦克风结尾=>startPlayAudio=>isIntercept=$isIntercept mPublishVolume=$mPublishVolume")
        playAudio(PushFileStreamId.ASSIST_VIDEO, mPublishVolume, isIntercept)
    }

    //释放资源
    override fun releaseLayer() {
        // The base cleanup runs first, even when there is no layer to release.
        super.releaseLayer()
        printLog(TAG, "${LABEL}图层释放>>>releaseLayer isReleased=${mLayer?.isReleased}")
        // 引擎或图层不存在、图层已释放时不处理
        if (mCameraLive == null ||
            mLayer == null ||
            mLayer?.isReleased == true) return
        // Marks the release as pending, so switchLayerZdy rebuilds rather than switching a layer
        // that is being torn down.
        mLayerIsReleasing = true
        //图层释放了 清除控制图标显示
        mLsoLayerTouchView?.clearAllLayers()
        //图层释放 视频暂停
        mLayer?.videoController?.pause()
        // Kept so the callback can tell whether mLayer still refers to the layer being released.
        val releasingLayer = mLayer
        mCameraLive?.releaseLayer(mLayer, object : OnReleaseCompletedListener {
            override fun onSuccess() {
                // A layer rebuilt while this release was pending is kept as it is.
                if (mLayer != null && mLayer !== releasingLayer) return
                mLayer = null
                // Reset so that the next layer gets its first-time scale type and placement in
                // initLayerBusiness.
                mIsInitLayer = true
                mLayerIsReleasing = false
                mQueueEntity.clear()
                stopPlayMusic(PushFileStreamId.ASSIST_VIDEO)
                printLog(TAG, "${LABEL}图层释放成功")
            }

            override fun onError(err: String) {
                // mLayer is kept on failure, so a later releaseLayer can try again unless the
                // layer reports isReleased.
                mLayerIsReleasing = false
                stopPlayMusic(PushFileStreamId.ASSIST_VIDEO)
                printLog(TAG, "${LABEL}图层释放失败>>>err=$err")
            }
        })

    }

    /**
     * 设置绿幕等级
     * */
    fun setGreenMattingLevel(value: Int) {
        // The level is scaled to 70%: an input of 100 sets 70, and 60 sets 42.
        val level = (value * 0.7).toInt()
        mLayer?.greenMattingLevel = level
        StreamFlutterPlugin.printLog(TAG, "setGreenMattingLevel=>result=$value min=${mLayer?.mattingGreenMinThreshold} max=${mLayer?.mattingGreenMaxThreshold}")
    }

    /**
     * 设置绿幕最小值
     * */
    fun setMattingGreenMin(value: Float) {
        // Values at or below 1 are fractions of 150, so 0.4 gives 60; larger values are used as
        // the threshold itself.
        if (value <= 1) {
            mLayer?.mattingGreenMinThreshold = 150 * value
        } else {
            mLayer?.mattingGreenMinThreshold = value
        }
        StreamFlutterPlugin.printLog(TAG, "setMattingGreenMin=>result=$value max=${mLayer?.mattingGreenMaxThreshold}")
    }

    /**
     * 设置绿幕最大值
     * */
    fun setMattingGreenMax(value: Float) {
        if (value <= 1) {
            // Fractions map into 150–250, so 0.5 gives 200. For inputs from 0 to 1 the minimum
            // stays at or below 150 and the maximum at or above it.
            mLayer?.mattingGreenMaxThreshold = 150 + 100 * value
        } else {
            mLayer?.mattingGreenMaxThreshold = value
        }
        StreamFlutterPlugin.printLog(TAG, "setMattingGreenMax=>result=$value min=${mLayer?.mattingGreenMinThreshold}")
    }

    companion object {
        private const val LABEL = "助播人像："
        private const val TAG = "AssistVideoLayerController"
    }
}
