/*
 * Drives one goods-video foreground layer on an LSOCameraLive composition: it creates or switches
 * the layer's video, places it, sets green-screen keying and mixes its audio into local playback
 * and the pushed stream. setFgLayerContent queues each request and either asks mCameraLive for a
 * new layer or hands off to switchLayerZdy. The controller is the switch listener, so its
 * onSuccess takes the newest queued entity before running first-time placement, matting, volume
 * and audio setup. mLayer, mLayerEntity, mIsInitLayer, the queue and the creating/releasing flags
 * are shared by these paths, and releaseLayer and switchLayerZdy use mLayerIsReleasing to rebuild
 * a layer while a release is pending. Volume lives in two fields, a local player level and a
 * publish percentage, derived from the EngineProxy silent and mic flags.
 */
package com.valdenor.stream.controller

import android.annotation.SuppressLint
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
import com.valdenor.stream.tools.AudioExtractTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class GoodsVideoLayerController(mActivity: Activity, mCameraLive: LSOCameraLive?, mLsoLayerTouchView: LSOLayerTouchView?) : BaseController(mActivity, mCameraLive, mLsoLayerTouchView) {
    companion object {
        private const val LABEL = "商品视频："
        private const val TAG = "GoodsVideoLayerController"
    }

    /**
     * Requests that arrive while a create or switch is running; only the last one is acted on when
     * that operation finishes.
     */
    private var mQueueEntity: MutableList<ForegroundLayerEntity> = mutableListOf()
    private var mLayerIsReleasing = false
    /**
     * Set from the addForeGroundLayer call until its callback, so repeated requests do not create
     * a second layer.
     */
    private var mLayerIsCreating = false
    /**
     * Volume passed to the layer's video controller, taken straight from playVolume, so 1.0 is
     * playVolume 1.
     */
    private var mLocalLayerVolume : Double = 0.0
    /**
     * Push-stream volume in percent, e.g. playVolume 0.6 gives 60.
     */
    private var mPublishVolume : Int = 0

    override fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {
        if (mCameraLive != null && layerEntity != null) {
            // 将内容存入队列
            mQueueEntity.add(layerEntity)
            // mLayerEntity always follows the newest request, even while a create or switch is
            // still running.
            mLayerEntity = layerEntity
            if (mLayer == null) {
                // With no layer and an empty path there is nothing to create, but the entity stays
                // queued.
                if (layerEntity.path.isNullOrEmpty()) return
                // A layer is already being created; the queued entity is picked up after its first switch.
                if (mLayerIsCreating) return
                printLog(TAG, "${LABEL} 图层为空，准备创建图层 mLayerEntity=${mLayerEntity}")
                // 先检查音频是否存在，不存在则提取
                checkAudioAndExtract()
                mLayerIsCreating = true
                mCameraLive?.addForeGroundLayer(object : OnAddForeGroundLayerListener {
                    @SuppressLint("LongLogTag")
                    override fun onSuccess(layer: ZSLayer) {
                        printLog(TAG, "${LABEL} 创建图层成功>>>id=${layerEntity.id}，layerEntity=${layerEntity}")
                        // 将对象绑定图层
                        layer.setUserObject(layerEntity)
                        mLayer = layer
                        mLayerIsCreating = false
                        // 从队列移除本次及更早的内容
                        mQueueEntity.subList(0, mQueueEntity.indexOfLast { it === layerEntity } + 1).clear()
                        setLayerPosition(mLayer)
                        // Passing this controller as the listener sends the switch result to the
                        // onSuccess and onError overrides below.
                        layer.switchPath(layerEntity.path, this@GoodsVideoLayerController)
                    }

                    override fun onError(err: String?) {
                        // The queue is kept, so the next setFgLayerContent call retries creation.
                        mLayerIsCreating = false
                        printLog(TAG, "${LABEL} 图层创建失败，err=${err}")
                    }
                })
            } else {
                // 切换图层内容
                printLog(TAG, "${LABEL} 图层内容更新 isSwitching=${mLayer?.isSwitching} path=${layerEntity.path}")
                switchLayerZdy()
            }
        }
    }

    /**
     * 自定义切换内容
     */
    private fun switchLayerZdy(){
        // An empty path means the content was removed, so the layer is released rather than
        // switched.
        if (mLayerEntity?.path.isNullOrEmpty()){
            releaseLayer()
            return
        }
        // The newest entity stays in mQueueEntity, and onSuccess for the running switch switches
        // to it afterwards.
        if (mLayer?.isSwitching == true){
            printLog(TAG, "${LABEL} 图层内容设置中...")
            return
        }
        var isCheck = false
        // 图层正在释放且有新内容时，重建图层
        if (mLayerIsReleasing && mLayerEntity != null && (mLayerEntity?.path?.length ?: 0 > 0)){
            isCheck = true
        }
        if (isCheck){
            printLog(TAG, "${LABEL} 图层内容更新->重建图层，mLayerEntity=${mLayerEntity}")
            mLayerIsReleasing = false
            mLayer = null
            // Marks the rebuilt layer for first-time setup, so initLayerBusiness applies scale
            // type and position again.
            mIsInitLayer = true
            // Re-entering adds mLayerEntity to the queue again; the add-layer success removes it.
            setFgLayerContent(mLayerEntity)
            return
        }
        // 先检查音频是否存在，不存在则提取
        checkAudioAndExtract()
        // mLayerEntity is already the newest request; leftover entries would make onSuccess switch
        // a second time.
        mQueueEntity.clear()
        mLayer?.switchPath(mLayerEntity?.path,this@GoodsVideoLayerController)
    }

    @SuppressLint("LongLogTag")
    override fun showLayer(show: Boolean?) {
        show?.let {
            // Showing only sets visibility; playback is not resumed here.
            mLayer?.isVisibility = show
            // 隐藏则不能拖动了，需清除手势回调监听
            if (!show) {
                videoPlayController(false)
                // Removing the touch layers stops a hidden layer from being dragged.
                mLsoLayerTouchView?.clearAllLayers()
            }
        }
    }

    @SuppressLint("LongLogTag")
    override fun getLayerPosition(): LayerPositionEntity? {
        val layer = mLayer ?: return null
        // A non-positive width means the layer has no size yet, so no position is reported.
        if (layer.scaleWidth <= 0) return null
        val result = LayerPositionEntity()
        // Inverse of initLayerPosition, which multiplies x by mRatioW; the result is a ratio, not
        // pixels.
        result.x = layer.positionX / mRatioW
        result.y = layer.positionY / mRatioH
        result.rotation = layer.rotation
        // Scale is layer width over screen width, e.g. 360 / 720 gives 0.5; a non-positive result
        // falls back to 1.
        result.scale = layer.scaleWidth / mScreenW
        if (result.scale <= 0) result.scale = 1f
        printLog(TAG, "${LABEL} 保存=>scaleWidth=${layer.scaleWidth},scale=${result.scale}，获取位置信息=${result}")
        return result
    }

    override fun videoPlayController(isPlay: Boolean?) {
        isPlay?.let {
            // Playback starts only on an existing visible layer; any other case, including isPlay
            // true on a hidden layer, pauses.
            if (isPlay && (mLayer != null && mLayer?.isVisibility == true)) {
                mLayer?.videoController?.start()
            } else {
                mLayer?.videoController?.pause()
            }
        }
    }

    @SuppressLint("LongLogTag")
    override fun initLayerPosition() {
        val layer = mLayer ?: return
        val layerEntity = mLayerEntity ?: return
        val scale =
            layerEntity.scale // 图层缩放比例，乘以画布宽度得到图层宽度
        var calcScaleW = layer.compWidth * scale
        // The height keeps the layer's current aspect ratio, e.g. width 360 and scale size 360 x
        // 640 give 640.
        var calcScaleH = calcScaleW * layer.scaleHeight / layer.scaleWidth
        printLog(TAG, "${LABEL} 初始化图层位置>>>entity=${layerEntity}，scaleWidth=${layer.scaleWidth}")
        //  0f代表本地标志位，并不代表真实x坐标的值
        val pointX: Float
        val pointY: Float
        // Saved coordinates are used only when x is non-zero and setPosition is set; otherwise the
        // layer is centered.
        if (layerEntity.x != 0f && layerEntity.setPosition) {
            pointX = layerEntity.x * mRatioW
            pointY = layerEntity.y * mRatioH
            printLog(TAG, "${LABEL} 初始化图层位置【云端】>>>pointX=${pointX}" +
                    " pointY=${pointY}" +
                    " rotation=${layerEntity.rotation}" +
                    " calcScaleW=${calcScaleW}" +
                    " calcScaleH=${calcScaleH}" +
                    " scale=${scale}")
        }else{
            pointX = layer.compWidth / 2f
            pointY = layer.compHeight / 2f
            // The default placement is half the entity scale, e.g. 360 x 640 becomes 180 x 320 at
            // the composition center.
            calcScaleW /= 2f
            calcScaleH /= 2f
            printLog(TAG, "${LABEL} 初始化图层位置【本地】>>>pointX=${pointX}" +
                    " pointY=${pointY}" +
                    " rotation=${layerEntity.rotation}" +
                    " calcScaleW=${calcScaleW}" +
                    " calcScaleH=${calcScaleH}")
        }
        layer.setPosition(pointX, pointY)
        layer.rotation = layerEntity.rotation
        layer.setScaledValue(calcScaleW, calcScaleH)
    }

    /**
     * 检查音频是否存在，不存在则提取
     */
    @SuppressLint("LongLogTag")
    private fun checkAudioAndExtract(){
        if (mLayerEntity == null || mLayerEntity?.path.isNullOrEmpty()) return
        // Extraction runs on the IO dispatcher, off the caller's thread, and reads mLayerEntity's
        // path when the coroutine runs.
        CoroutineScope(Dispatchers.IO).launch() {
            AudioExtractTools.instance.executeSingleAudioExtractFrmVideo(mLayerEntity?.path)
            cancel()
        }
    }

    /**
     * 首次添加图层触发事件
     */
    @SuppressLint("LongLogTag")
    private fun initLayerBusiness() {
        // mIsInitLayer is raised only when a layer is rebuilt or released, so later switches keep
        // the layer where the user moved it.
        if (mIsInitLayer) {
            printLog(TAG, "${LABEL} 首次：图层设置内容成功")
            mIsInitLayer = false
            mLayer?.setScaleType(LSOScaleType.PIP_TYPE)
            initLayerPosition()
        }
        // 设置绿幕
        setSceneMattingType(mLayer, mLayerEntity)
    }

    /**
     * 根据类型设置绿幕技术
     */
    fun setLayerMattingType(mattingType: Int) {
        mLayer?.let {
            // Type 1 always keys green; type 4 keys only when the entity's goodsMattingType is 1;
            // every other value turns keying off.
            val type = when (mattingType) {
                1 -> LSOGreenMattingType.GREEN_MATTING // 绿色图
                4 -> {
                    // 跟着图层走
                    when (mLayerEntity?.goodsMattingType) {
                        1 -> LSOGreenMattingType.GREEN_MATTING // 绿色图
                        else -> LSOGreenMattingType.NONE // 无绿幕技术
                    }
                }
                else -> { // 默认情况
                    LSOGreenMattingType.NONE // 无绿幕技术
                }
            }
            it.setGreenMattingType(type)
        }
    }

    /**
     * 图层设置内容设置绿幕
     */
    @SuppressLint("LongLogTag")
    fun setSceneMattingType(layer: ZSLayer?, layerEntity: ForegroundLayerEntity?) {
        if (layer == null || layerEntity == null) {
            return
        }

        // Scene type 1 uses default level and thresholds; type 4 defers to goodsMattingType; any
        // other value disables keying.
        when(layerEntity.sceneMattingType){
            1 -> {
                // 绿幕，默认强度和阈值
                layer.setGreenMattingType(LSOGreenMattingType.GREEN_MATTING)
                layer.setGreenMattingLevel(layer.greenMattingDefaultLevel)
                // The defaults 80 and 170 are also restored in both branches that turn keying off.
                layer.mattingGreenMinThreshold = 80f
                layer.mattingGreenMaxThreshold = 170f
            }
            4 -> {
                // 根据商品抠像类型设置绿幕
                when (layerEntity.goodsMattingType){
                    1 -> {
                        // 绿幕技术
                        layer.setGreenMattingType(LSOGreenMattingType.GREEN_MATTING)
                        // 绿幕强度
                        var greenMattingLevel = layerEntity.greenMattingLevel
                        // Levels up to 1 are fractions and are scaled to 0–100, e.g. 0.5 becomes
                        // 50; larger values are used as they are.
                        if (greenMattingLevel <= 1f){
                            greenMattingLevel *= 100f
                        }
                        // These three helpers write to mLayer, not to the layer argument; the two
                        // are the same object when called from initLayerBusiness.
                        setGreenMattingLevel(greenMattingLevel.toInt())
                        // 设置绿幕阈值
                        setMattingGreenMin(layerEntity.mattingGreenMin.toFloat())
                        setMattingGreenMax(layerEntity.mattingGreenMax.toFloat())
                    }
                    else -> {
                        // 无绿幕技术，不抠像
                        layer.setGreenMattingType(LSOGreenMattingType.NONE)
                        // 绿幕强度
                        layer.setGreenMattingLevel(layer.greenMattingDefaultLevel)
                        // 绿幕最小最大阈值
                        layer.mattingGreenMinThreshold = 80f
                        layer.mattingGreenMaxThreshold = 170f
                    }
                }
            }
            else -> {
                // 默认：不抠像
                layer.setGreenMattingType(LSOGreenMattingType.NONE)
                layer.setGreenMattingLevel(layer.greenMattingDefaultLevel)
                layer.mattingGreenMinThreshold = 80f
                layer.mattingGreenMaxThreshold = 170f
            }
        }
    }

    @SuppressLint("LongLogTag")
    override fun onSuccess(layer: ZSLayer?, width: Int, height: Int) {
        printLog(TAG, "${LABEL} 图层回调：是否主线程flutter:${currThreadName()} 音量：${mLayerEntity?.playVolume}")
        // Requests arrived during this switch, so the newest wins, the older ones are skipped, and
        // setup waits for the final switch.
        if (mQueueEntity.isNotEmpty()) {
            // 取队列中最新的赋值
            printLog(TAG, "${LABEL} 图层内容更新 设置最新的图层数据")
            mLayerEntity = mQueueEntity[mQueueEntity.size - 1]
            switchLayerZdy()
            return
        }
        initLayerBusiness()
        // 清除手势回调事件
        mLsoLayerTouchView?.clearAllLayers()
        CoroutineScope(Dispatchers.Main).launch {
            cancel()
            try {
                // 未设置音量时默认为1
                var localVolume = mLayerEntity?.playVolume?.toFloat() ?: 1f
                var publishVolume = mLayerEntity?.playVolume?.toFloat() ?: 1f
                val isOpenSilent = EngineProxy.getInstance().isOpenSilent
                val isUseMic = EngineProxy.getInstance().isUseMic
                if (isOpenSilent){
                    // 静音：本地静音
                    localVolume = 0f
                }else if (isUseMic){
                    // 使用麦克风：推流静音
                    publishVolume = 0f
                }
                mLocalLayerVolume = localVolume.toDouble()
                // Converted to percent, e.g. 0.6 gives 60; truncation drops fractions of a
                // percent.
                mPublishVolume = (publishVolume * 100).toInt()
                mLayer?.videoController?.setVolume(localVolume)
                printLog(TAG, "${LABEL} onSuccess->isOpenSilent=${isOpenSilent} isUseMic=${isUseMic} 本地音量localVolume：${localVolume} playVolume=${mLayerEntity?.playVolume?.toFloat()} mLocalLayerVolume=${mLocalLayerVolume} mPublishVolume=${mPublishVolume}")
            } catch (e: Exception) {
                printLog(TAG, "${LABEL} onSuccess->异常=${e.message}")
                e.printStackTrace()
            }
            // 播放器初始化成功，才去设置
            startPlayAudio()
            mLayer?.videoController?.let {
                it.setLooping(true) // 是否循环播放
                it.setOnVideoControllerListener(object : OnVideoControllerListener {
                    /**
                     * 当本图层视频播放一次完毕的时候回调。
                     */
                    override fun onCompleted(zsLayer: ZSLayer) {
                        printLog(TAG, "${LABEL} 播放器=>播放完成")
                        // Looping is on, so this fires at the end of every pass. Progress resets
                        // and the goods audio stream restarts each time.
                        mCurrPercent = 0
                        // 视频播放完成，重新开始商品音频
                        startPlayAudio()
                    }

                    /**
                     * 播放进度回调，记录当前播放百分比
                     */
                    override fun onPlayProgress(zsLayer: ZSLayer, ptsUs: Long, percent: Int) {
                        // mCurrPercent is reset to 0 in onCompleted and updated here on every
                        // progress callback.
                        mCurrPercent = percent
                    }
                })
            }
        }
    }

    override fun onError(err: String?) {
        printLog(TAG, "${LABEL} 图层设置内容失败，err=$err")
    }

    /**
     * 音量控制器
     */
    @SuppressLint("LongLogTag")
    fun volumeController(type: String, volume: Double?, voiceImpactRange: String?, openSilent: Boolean = false){
        // A null volume leaves both levels and the layer unchanged.
        volume?:return
        if (type == "video") {
            // 商品视频音量
            mLocalLayerVolume = volume
            // Only type "video" takes the new volume, e.g. 0.8 gives local 0.8 and publish 80;
            // other types only reapply the range rules.
            mPublishVolume = (volume * 100).toInt()
        }
        // 声音影响范围：VoiceImpactRange.push 影响推流，其他影响本地
        if (voiceImpactRange != null) {
            // For the push range only silence matters and it zeroes local playback; any other
            // non-null range also lets mic use zero the push. A null range applies no adjustment.
            if (voiceImpactRange == "VoiceImpactRange.push") { // 影响推流
                if (openSilent) {
                    mLocalLayerVolume = 0.0
                }
            } else { // 影响本地
                val isUseMic = EngineProxy.getInstance().isUseMic
                if (openSilent) { // 静音：本地静音
                    mLocalLayerVolume = 0.0
                } else {
                    if (isUseMic) { // 使用麦克风：推流静音
                        mPublishVolume = 0
                    }
                }
            }
        }
        printLog(TAG, "${LABEL} volumeController=>type=${type} openSilent=${openSilent} voiceImpactRange=${voiceImpactRange} volume=${volume} mLocalLayerVolume=${mLocalLayerVolume} mPublishVolume=${mPublishVolume} mLayerEntity?.playVolume=${mLayerEntity?.playVolume}")
        // 设置本地播放音量
        mLayer?.videoController?.setVolume(mLocalLayerVolume.toFloat())
        // Both levels are applied each call, so the player and the push stream stay in step with
        // the two fields.
        adjustAudioVolume(PushFileStreamId.GOODS_VIDEO, mPublishVolume)
    }

    /**
     * 更新推流音量
     */
    @SuppressLint("LongLogTag")
    fun publishVolume() {
        val isUseMic = EngineProxy.getInstance().isUseMic
        val isOpenSilent = EngineProxy.getInstance().isOpenSilent
        printLog(TAG, "${LABEL} publishVolume=>isUseMic=$isUseMic isOpenSilent=$isOpenSilent mPublishVolume=$mPublishVolume mLocalLayerVolume=$mLocalLayerVolume")

        // Same rule as startPlayAudio with interception: mic use gives 0, otherwise playVolume
        // times 100 with 1 as default; when silent, mPublishVolume is left unchanged.
        if (!isOpenSilent){
            val newVolume = if (isUseMic){ // 使用麦克风：推流静音
                0
            }else{ // 推流按图层音量播放
                ((mLayerEntity?.playVolume?.toFloat() ?: 1f) * 100).toInt()
            }
            mPublishVolume = newVolume
        }else{ // 静音：推流音量保持不变
            mLayerEntity?.playVolume
        }

        printLog(TAG, "${LABEL} publishVolume结尾=>mPublishVolume=$mPublishVolume mLocalLayerVolume=$mLocalLayerVolume")
        adjustAudioVolume(PushFileStreamId.GOODS_VIDEO, mPublishVolume)
    }

    @SuppressLint("LongLogTag")
    override fun startPlayAudio(isIntercept: Boolean){
        printLog(TAG, "${LABEL} 麦克风=>startPlayAudio=>isIntercept=${isIntercept} mPublishVolume=${mPublishVolume} mPreview=${mPreview}")
        // Nothing is played in preview or before the layer has a video controller.
        if (mPreview) return
        if (mLayer?.videoController == null) return

        // Without interception the stream reuses the stored mPublishVolume.
        if (isIntercept) {
            // 拦截时重新计算推流音量
            val isUseMic = EngineProxy.getInstance().isUseMic
            val isOpenSilent = EngineProxy.getInstance().isOpenSilent
            if (!isOpenSilent){
                val newVolume = if (isUseMic){ // 使用麦克风：推流静音
                    0
                }else{ // 推流按图层音量播放
                    ((mLayerEntity?.playVolume?.toFloat() ?: 1f) * 100).toInt()
                }
                mPublishVolume = newVolume
            }else{ // 静音：推流音量保持不变
                mLayerEntity?.playVolume
            }
        }
        printLog(TAG, "${LABEL} 麦克风结尾=>startPlayAudio=>isIntercept=${isIntercept} mPublishVolume=${mPublishVolume}")
        // Any running goods-video stream is stopped before it is started again at mPublishVolume.
        stopPlayMusic(PushFileStreamId.GOODS_VIDEO)
        playAudio(PushFileStreamId.GOODS_VIDEO, mPublishVolume, isIntercept)
    }

    @SuppressLint("LongLogTag")
    override fun releaseLayer() {
        super.releaseLayer()
        printLog(TAG, "${LABEL} 图层释放>>>releaseLayer isReleased=${mLayer?.isReleased}")
        // Skips release when there is no engine or layer, or the layer is already released.
        if (mCameraLive == null || mLayer == null || mLayer?.isReleased == true) return
        // Lets switchLayerZdy see a pending release and create a new layer instead of switching
        // this one.
        mLayerIsReleasing = true
        mLsoLayerTouchView?.clearAllLayers()
        mLayer?.videoController?.pause()
        // Keeps the layer being released, so the callback can tell whether mLayer was replaced in
        // the meantime.
        val releasingLayer = mLayer
        mCameraLive?.releaseLayer(mLayer, object : OnReleaseCompletedListener{
            override fun onSuccess() {
                // A layer rebuilt while this release was pending is kept as it is.
                if (mLayer != null && mLayer !== releasingLayer) return
                // Reached when mLayer is null or still the released layer; the next content
                // creates a fresh layer with first-time setup.
                mLayer = null
                mIsInitLayer = true
                mLayerIsReleasing = false
                mQueueEntity.clear()
                stopPlayMusic(PushFileStreamId.GOODS_VIDEO)
                printLog(TAG, "${LABEL} 图层释放成功，麦克风商品音频停止")
            }

            override fun onError(err: String?) {
                // On failure mLayer is kept and only the flag is cleared, so later switches target
                // the same layer again.
                mLayerIsReleasing = false
                stopPlayMusic(PushFileStreamId.GOODS_VIDEO)
                printLog(TAG, "${LABEL} 图层释放失败>>>err=$err")
            }
        })
    }

    /**
     * 设置绿幕强度
     */
    fun setGreenMattingLevel(value: Int){
        // The level is scaled by 0.7 and truncated, e.g. 50 becomes 35.
        val greenMattingLevel = (value * 0.7).toInt()
        mLayer?.setGreenMattingLevel(greenMattingLevel)

        StreamFlutterPlugin.printLog("GoodsVideoLayerController", "setGreenMattingLevel=> result=${value} min=${mLayer?.mattingGreenMinThreshold} max=${mLayer?.mattingGreenMaxThreshold}")
    }

    /**
     * 设置绿幕最小阈值
     */
    fun setMattingGreenMin(value: Float){
        // Values up to 1 are fractions of 150, e.g. 0.4 gives 60; larger values are used directly.
        if (value <= 1){
            mLayer?.setMattingGreenMinThreshold(150 * value)
        }else{
            mLayer?.setMattingGreenMinThreshold(value)
        }
        StreamFlutterPlugin.printLog("GoodsVideoLayerController", "setMattingGreenMin=> result=${mLayer?.mattingGreenMinThreshold} max=${mLayer?.mattingGreenMaxThreshold}")
    }

    /**
     * 设置绿幕最大阈值
     */
    fun setMattingGreenMax(value: Float){
        if (value <= 1){
            // Values up to 1 map into 150–250, e.g. 0.4 gives 190; larger values are used
            // directly.
            mLayer?.setMattingGreenMaxThreshold((150 + 100 * value))
        }else{
            mLayer?.setMattingGreenMaxThreshold(value)
        }
        StreamFlutterPlugin.printLog("GoodsVideoLayerController", "setMattingGreenMax=> result=${mLayer?.mattingGreenMaxThreshold} min=${mLayer?.mattingGreenMinThreshold}")
    }
}
