/*
 * Serves as the Flutter platform-view factory for the streaming screen and as a facade that
 * forwards Flutter-side commands to the single current StreamView, its camera live object and its
 * layer controllers. bindActivity must run before create, because create builds the view with the
 * stored activity. The preview, LanSong and beauty init calls run their callback at once when a
 * running view exists; otherwise they store it, and create passes it to the next view. Layer
 * commands look up controllers by uppercase keys in the view's fgControllers map and quietly do
 * nothing when the view or the controller is missing.
 */
package com.valdenor.stream.view

import android.app.Activity
import android.content.Context
import com.ObdeTix.box.LSOAIMattingType
import com.ObdeTix.box.LSOGreenMattingType
import com.lansosdk.box.LSOCameraLive
import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.stream.StreamFlutterPlugin
import com.valdenor.stream.StreamFlutterPlugin.Companion.printLog
import com.valdenor.stream.bridge.PushStreamBridge
import com.valdenor.stream.callback.NativeToFlutterCallBack
import com.valdenor.stream.constants.LayerPos
import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.controller.AssistVideoLayerController
import com.valdenor.stream.controller.FgLayerController
import com.valdenor.stream.controller.GoodsVideoLayerController
import com.valdenor.stream.controller.PendantLayerController
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.Locale

class StreamViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Assigned only by create and null until then, so every forwarding method uses safe calls and
     * does nothing before the first view exists; a later create replaces the reference.
     */
    var streamView: StreamView? = null
        private set
    /**
     * Read only by create; if bindActivity was never called, create throws because this lateinit
     * property is uninitialized.
     */
    private lateinit var mActivity: Activity
    /**
     * Pending callbacks: each is stored when its init method finds no running view, and holds only
     * the latest one. create passes them to the new view, and releaseLayer clears them.
     */
    private var mCallBack: (() -> Unit)? = null
    private var mLanSongCallBack: (() -> Unit)? = null
    private var mBeautyCallBack: (() -> Unit)? = null
    private var mNativeToFlutterCallBack : NativeToFlutterCallBack? = null
    /**
     * Set by initLanSong and pushed into the background and foreground controllers just before
     * their content is set, so it affects only content loaded after that call.
     */
    private var mPreview = false


    fun bindActivity(act: Activity) {
        printLog(TAG,"bindActivity...")
        this.mActivity = act
    }


    /**
     * args must be a Map holding a String under "id"; any other shape, including null, makes the
     * casts throw before a view is built. The four stored callbacks are then handed to the new
     * view in this order.
     */
    override fun create(context: Context, viewId: Int, args: Any?): StreamView {
        printLog(TAG,"StreamViewFactory=>create... id=$viewId args=$args")
        val id = (args as Map<*, *>)["id"] as String
        streamView = StreamView(mActivity,viewId, id)
        streamView?.invokeStartPreview(mCallBack)
        streamView?.invokeLanSong(mLanSongCallBack)
        streamView?.invokeBeauty(mBeautyCallBack)
        streamView?.invokeNativeToFlutter(mNativeToFlutterCallBack)
        return streamView!!
    }

    fun invokeNativeToFlutter(callBack:NativeToFlutterCallBack?){
        mNativeToFlutterCallBack = callBack
    }


    /**
     * isRunning is null when no view exists, and that counts as not running. The callback is then
     * kept for create, replacing any earlier pending one rather than queueing both.
     */
    fun invokeStartPreview(callBack: () -> Unit = {}) {
        val isRunning = streamView?.isRunning()
        printLog(TAG, "invokeStartPreview=>CameraLive初始化>>>isRunning=$isRunning")
        if (isRunning == true) {
            callBack.invoke()
        } else {
            mCallBack = callBack
        }
    }

    /**
     * The preview flag is recorded before the running check, so it applies even when the callback
     * is deferred.
     */
    fun initLanSong(preview: Boolean, callBack: () -> Unit) {
        mPreview = preview
        val isRunning = streamView?.isRunning()
        printLog(TAG, "lanSongInit=>CameraLive初始化>>>isRunning=$isRunning")
        if (isRunning == true) {
            callBack.invoke()
        } else {
            mLanSongCallBack = callBack
        }
    }

    /**
     * Uses the same run-now-or-defer pattern as invokeStartPreview, with its own pending slot.
     */
    fun beautyInit(callBack: () -> Unit) {
        val isRunning = streamView?.isRunning()
        printLog(TAG, "beautyInit=>CameraLive初始化>>>isRunning=$isRunning")
        if (isRunning == true) {
            callBack.invoke()
        } else {
            mBeautyCallBack = callBack
        }
    }


    fun getCameraLive() : LSOCameraLive? {
        return streamView?.mCameraLive
    }

    /**
     * Pauses the camera live object; releaseLayer also calls this before destroying it.
     */
    fun pauseCameraLive(){
        getCameraLive()?.onPause()
    }

    /**
     * Resumes asynchronously and restarts the view's preview only in the completion callback, not
     * at once.
     */
    fun resumeCameraLive(){
        getCameraLive()?.onResumeAsync {
            streamView?.startPreview()
        }
    }


    /**
     * Both matting kinds are set on every call, so at most one is active: 0 or any unknown value
     * turns both off, 1 turns on green matting only and 2 turns on AI matting only.
     */
    fun setMattingType(mattingType: Int) {
        val cameraLive = getCameraLive()
        when (mattingType) {
            0 -> {
                cameraLive?.setGreenMattingType(LSOGreenMattingType.NONE)
                cameraLive?.setAIMattingType(LSOAIMattingType.NONE)
            }

            1 -> {
                cameraLive?.setGreenMattingType(LSOGreenMattingType.GREEN_MATTING)
                cameraLive?.setAIMattingType(LSOAIMattingType.NONE)
            }

            2 -> {
                cameraLive?.setGreenMattingType(LSOGreenMattingType.NONE)
                cameraLive?.setAIMattingType(LSOAIMattingType.AI_MATTING)
            }

            else -> {
                cameraLive?.setGreenMattingType(LSOGreenMattingType.NONE)
                cameraLive?.setAIMattingType(LSOAIMattingType.NONE)
            }
        }
    }

    /**
     * Maps the lowercase Flutter names to the uppercase controller keys. If the stored controller
     * is not the expected class, the safe cast skips it, and any other layer type is only logged.
     */
    fun setLayerMattingType(layerType:String?,mattingType: Int) {
        if(layerType == "product_video") {
            val layerController = streamView?.fgControllers?.get("PRODUCT_VIDEO")
            (layerController as? GoodsVideoLayerController)?.setLayerMattingType(mattingType)
        }else if(layerType == "assist_video"){
            val layerController = streamView?.fgControllers?.get("ASSIST_VIDEO")
            (layerController as? AssistVideoLayerController)?.setLayerMattingType(mattingType)
        }else{
            printLog(TAG,"setLayerMattingType=>mattingType=$mattingType layerType=$layerType")
        }
    }

    /**
     * The level is result times 100, truncated toward zero, so 0.456 becomes 45. "preview" targets
     * the camera layer, the video types target their controllers, and any other type is only
     * logged.
     */
    fun setGreenMattingLevel(result: Double,type:String) {
        val mValue = (result * 100).toInt()
        when(type) {
            "preview" -> {
                getCameraLive()?.cameraLayer?.setGreenMattingLevel(mValue)
                printLog(TAG,"setGreenMattingLevel=>result=$mValue" +
                        " min=${getCameraLive()?.cameraLayer?.mattingGreenMinThreshold}" +
                        " max=${getCameraLive()?.cameraLayer?.mattingGreenMaxThreshold}" )
            }
            "product_video" -> {
                val layerController = streamView?.fgControllers?.get("PRODUCT_VIDEO")
                (layerController as? GoodsVideoLayerController)?.setGreenMattingLevel(mValue)
            }
            "assist_video" -> {
                val layerController = streamView?.fgControllers?.get("ASSIST_VIDEO")
                (layerController as? AssistVideoLayerController)?.setGreenMattingLevel(mValue)
            }
            else -> {
                printLog(TAG,"setGreenMattingLevel=>result=$mValue type=$type")
            }
        }
    }

    /**
     * The minimum threshold is result times 150, so 0.5 becomes 75.0. For results from 0 to 1 this
     * spans 0 to 150, which lies just below the range setMattingGreenMax produces.
     */
    fun setMattingGreenMin(result: Double,type:String) {
        val mValue = (result * 150).toFloat()
        when(type) {
            "preview" -> {
                getCameraLive()?.cameraLayer?.mattingGreenMinThreshold = mValue
                printLog(TAG,"setMattingGreenMin=>result=$mValue" +
                        " max=${getCameraLive()?.cameraLayer?.mattingGreenMaxThreshold}" )
            }
            "product_video" -> {
                val layerController = streamView?.fgControllers?.get("PRODUCT_VIDEO")
                (layerController as? GoodsVideoLayerController)?.setMattingGreenMin(mValue)
            }
            "assist_video" -> {
                val layerController = streamView?.fgControllers?.get("ASSIST_VIDEO")
                (layerController as? AssistVideoLayerController)?.setMattingGreenMin(mValue)
            }
            else -> {
                printLog(TAG,"setMattingGreenMin=>result=$mValue type=$type")
            }
        }
    }

    /**
     * The maximum threshold is result times 100 plus 150, so 0.5 becomes 200.0 and results from 0
     * to 1 map to 150 to 250. The ranges are logged before the type is checked, so the log appears
     * even for unknown types.
     */
    fun setMattingGreenMax(result: Double,type:String) {
        val mValue = (result * 100 + 150).toFloat()
        printLog(TAG,"setMattingGreenMax=>mappedValue=$mValue" +
                " minRange=${getCameraLive()?.cameraLayer?.mattingGreenMinThresholdRange}" +
                " maxRange=${getCameraLive()?.cameraLayer?.mattingGreenMaxThresholdRange}" )
        when(type) {
            "preview" -> {
                getCameraLive()?.cameraLayer?.mattingGreenMaxThreshold = mValue
            }
            "product_video" -> {
                val layerController = streamView?.fgControllers?.get("PRODUCT_VIDEO")
                (layerController as? GoodsVideoLayerController)?.setMattingGreenMax(mValue)
            }
            "assist_video" -> {
                val layerController = streamView?.fgControllers?.get("ASSIST_VIDEO")
                (layerController as? AssistVideoLayerController)?.setMattingGreenMax(mValue)
            }
            else -> {
                printLog(TAG,"setMattingGreenMax=>result=$mValue type=$type}")
            }
        }
    }

    /**
     * 清除所有图层
     */
    fun cleanAllLayer(){
        streamView?.cleanAllLayer()
    }

    /**
     * 设置镜像
     */
    fun setCameraLayerMirror(result: Boolean) {
        getCameraLive()?.cameraLayer?.setLayerMirror(result, false)
    }

    fun setCameraLayerPosition(layerEntity: ForegroundLayerEntity?){
        streamView?.mCameraLayerController?.setCameraLayerPosition(layerEntity)
    }

    /**
     * Does nothing until the camera live object exists. The camera entry is removed first so the
     * list never holds it twice, then inserted at index: [a, CAMERA, b] with index 2 becomes [a,
     * b, CAMERA]. An index greater than the shortened list's size makes add throw.
     */
    fun setCameraLayerIndex(index: Int){
        val cameraLive = streamView?.mCameraLive
        if (cameraLive != null) {
            val indexList = StreamFlutterPlugin.indexList
            printLog(TAG,"setCameraLayerIndex=>修改前indexList=$indexList  index=$index")
            indexList.removeIf { it == LayerPos.CAMERA.value }
            indexList.add(index,LayerPos.CAMERA.value)
            printLog(TAG,"setCameraLayerIndex=>修改后indexList=$indexList")
            StreamFlutterPlugin.indexList = indexList
            // Reapplies the camera layer's position once the order list has been updated.
            streamView?.mCameraLayerController?.setLayerPosition(cameraLive.cameraLayer)
        }

    }

    /**
     * 获取预览图层的位置
     */
    fun getCameraLayerPosition(): LayerPositionEntity?{
        return streamView?.mCameraLayerController?.getCameraLayerPosition()
    }



    /**
     * 显示预览图层
     */
    fun showPreviewLayer(show:Boolean?){
        // A null show is passed through unchanged to the controller.
        streamView?.mCameraLayerController?.showLayer(show)
    }


    /**
     * 显示前景图层
     * @param layerType 图层类型
     * @param show 是否显示
     * */
    fun showFgLayer(layerType : String?,index: Int?,show: Boolean?){
        // "BASE" is the only type shown by index, and only through an FgLayerController; a null
        // index there does nothing. Every other type uses the controller's single-layer showLayer.
        if(layerType.isNullOrEmpty()) return
        if(layerType == "BASE"){
            val controller = streamView?.fgControllers?.get("BASE")
            if (controller is FgLayerController) {
                index?.apply { controller.showLayer(index, show) }
            }
        }else {
            val controller = streamView?.fgControllers?.get(layerType)
            controller?.showLayer(show)
        }
    }

    // 获取图层位置
    fun getLayerPosition(layerType: String?, index: Int = 0): LayerPositionEntity? {
        // "PENDANT" and "BASE" hold several layers and are queried by index; every other type
        // ignores index. A null or empty type, or an unknown key, returns null.
        if (layerType.isNullOrEmpty()) return null
        val layerController = streamView?.fgControllers?.get(layerType)
        return if(layerType == "PENDANT" || layerType == "BASE") layerController?.getLayerPosition(index)
            else layerController?.getLayerPosition() ?: null
    }

    // 设置背景视频
    fun setBgLayerContent(path: String?,playVolume:Double?) {
        // A null path skips the whole call, including the preview-flag update on the background
        // controller.
        path?.apply {
            streamView?.mBgLayerController?.setPreview(mPreview)
            streamView?.mBgLayerController?.setBgLayerContent(this,playVolume)
        }
    }

    // 设置背景图层音量
    fun setBgLayerVolume(volume: Double?,voiceImpactRange:String = "VoiceImpactRange.all",openSilent : Boolean = false) {
        streamView?.mBgLayerController?.volumeController(volume,voiceImpactRange,openSilent)
    }

    /**
     * 设置前景图层内容
     * [layerEntity]图层实体 为null时不处理
     * */
    fun setFgLayerContent(layerType: String?, layerEntity: ForegroundLayerEntity?) {
        // An unknown layerType finds no controller and does nothing. The preview flag is applied
        // before the content, matching setBgLayerContent.
        if(layerType.isNullOrEmpty() || layerEntity == null) return
        printLog(TAG,"setFgLayerContent=>layerType=$layerType mPreview=$mPreview")
        val layerController = streamView?.fgControllers?.get(layerType)
        layerController?.apply {
            setPreview(mPreview)
            setFgLayerContent(layerEntity)
        }

    }

    /**
     * 设置挂件
     * */
    fun setPendantLayerContent(layerEntity: ForegroundLayerEntity?) {
        if(layerEntity == null) return
        // Uppercasing an already uppercase constant leaves the key "PENDANT"; unlike
        // setFgLayerContent, the preview flag is not pushed here.
        val layerController = streamView?.fgControllers?.get("PENDANT".uppercase(Locale.ROOT))
        layerController?.apply { setFgLayerContent(layerEntity) }
    }

    /**
     * 显示挂件
     * */
    fun showPendantLayer(index: Int,show : Boolean) {
        // The index is used only when the stored controller really is a PendantLayerController;
        // otherwise the call is ignored.
        val controller = streamView?.fgControllers?.get("PENDANT")
        if (controller is PendantLayerController) {
            controller.showLayer(index, show)
        }
    }

    /**
     * 设置配音视频音量
     * @param volume 音量
     * @param voiceImpactRange 设置音量影响范围
     * @param openSilent 是否启用静音
     * **/
    fun setAssistVideoLayerVolume(volume: Double, voiceImpactRange: String = "VoiceImpactRange.all", openSilent: Boolean = false) {
        // Any other controller class under this key is ignored, so the call has no effect.
        val controller = streamView?.fgControllers?.get("ASSIST_VIDEO")
        if (controller is AssistVideoLayerController) {
            controller.volumeController(volume,voiceImpactRange,openSilent)
        }
    }

    fun setAssistVideoPlayOrPause(isPlay : Boolean){
        val controller = streamView?.fgControllers?.get("ASSIST_VIDEO")
        if (controller is AssistVideoLayerController) {
            controller.videoPlayController(isPlay)
        }
    }

    /**
     * 设置商品视频音量
     * @param volume 音量
     * **/
    fun setGoodsVideoLayerVolume(type : String, volume: Double?, voiceImpactRange: String = "VoiceImpactRange.all", openSilent: Boolean = false) {
        // type is passed through to the goods controller unchanged; this method does not interpret
        // it.
        val controller = streamView?.fgControllers?.get("PRODUCT_VIDEO")
        if (controller is GoodsVideoLayerController) {
            controller.volumeController(type,volume,voiceImpactRange,openSilent)
        }
    }


    fun setGoodsVideoPlayOrPause(isPlay : Boolean){
        val controller = streamView?.fgControllers?.get("PRODUCT_VIDEO")
        if (controller is GoodsVideoLayerController) {
            controller.videoPlayController(isPlay)
        }
    }

    // 同步各图层及推流的音量
    fun syncPublishVolumeByMicrophoneVolume(){
        // Each layer controller that exists publishes its own volume first, and only then does the
        // engine receive the two stream volumes held in PushStreamBridge.
        val goodsLayerController = streamView?.fgControllers?.get("PRODUCT_VIDEO")
        if (goodsLayerController is GoodsVideoLayerController) {
            goodsLayerController.publishVolume()
        }
        val assistLayerController = streamView?.fgControllers?.get("ASSIST_VIDEO")
        if (assistLayerController is AssistVideoLayerController) {
            assistLayerController.publishVolume()
        }

        streamView?.mBgLayerController?.publishVolume()

        // The record or AI stream receives PushStreamBridge.mAudioVolume unchanged. The music
        // stream receives PushStreamBridge.mMusicVolume times 100, truncated, so 0.8 becomes 80.
        EngineProxy.getInstance().setAudioVolume(PushFileStreamId.RECORD_OR_AI.value,PushStreamBridge.mAudioVolume)
        EngineProxy.getInstance().setAudioVolume(PushFileStreamId.LIVE_MUSIC.value,(PushStreamBridge.mMusicVolume * 100).toInt())
    }

    /**
     *设置背景视频在外部的事件播放
     * */
    fun setBgVideoPlayOrPause(isPlay : Boolean) {
        streamView?.mBgLayerController?.videoPlayController(isPlay)
    }

    /**
     * Passes true to every layer that exists: background, product video and assist video; missing
     * layers are skipped through the null checks.
     */
    fun startPlayAudioWhenPushConnection(){
        val bgLayerController = streamView?.mBgLayerController
        val goodsLayerController = streamView?.fgControllers?.get("PRODUCT_VIDEO")
        val assistLayerController = streamView?.fgControllers?.get("ASSIST_VIDEO")
        bgLayerController?.startPlayAudio(true)
        goodsLayerController?.startPlayAudio(true)
        assistLayerController?.startPlayAudio(true)
    }

    /**
     *释放所有图层
     * */
    fun releaseLayer(){
        // Releases the background, camera and every foreground controller and clears the pending
        // callbacks, but only when a view exists. The streamView reference itself is left set.
        streamView?.apply {
            mBgLayerController.releaseLayer()
            mCameraLayerController.releaseLayer()
            fgControllers.forEach { (_, controller) ->
                controller.releaseLayer()
            }
            this@StreamViewFactory.mCallBack = null
            this@StreamViewFactory.mLanSongCallBack = null
            this@StreamViewFactory.mBeautyCallBack = null
        }
        // Pauses before destroying, and both steps run even when no view exists, through the
        // null-safe camera lookup.
        pauseCameraLive()
        getCameraLive()?.onDestroy()
    }



    /**
     * TAG labels every printLog call in this class.
     */
    companion object{
        private const val TAG = "StreamViewFactory"
    }
}
