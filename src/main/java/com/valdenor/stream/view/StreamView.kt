/*
 * Hosts a green-screen camera preview with editable layers as a Flutter platform view.
 * Construction inflates a layout holding the camera view, a touch overlay and a default background
 * image. It then asks the camera to start preview once its full-screen setup is done, and builds
 * the camera, background and six foreground layer controllers, all sharing that camera and
 * overlay. startPreview configures and starts the camera, gives touch handling to the overlay and
 * then runs the callbacks set through the invoke methods. A callback set after a start has run is
 * not invoked for that start. The overlay's listener uses each layer's ForegroundLayerEntity type
 * to choose which edit icons to show, and forwards deletes, edits, ordering and matting changes to
 * Flutter.
 */
package com.valdenor.stream.view

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.ObdeTix.box.LSOAIMattingType
import com.ObdeTix.box.LSOCameraSizeType
import com.ObdeTix.box.OnReleaseCompletedListener
import com.ObdeTix.box.ZSLayer
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.stream.R
import com.valdenor.stream.StreamFlutterPlugin.Companion.printLog
import com.valdenor.stream.callback.NativeToFlutterCallBack
import com.valdenor.stream.controller.ArtisticTextController
import com.valdenor.stream.controller.AssistVideoLayerController
import com.valdenor.stream.controller.BgLayerController
import com.valdenor.stream.controller.CameraLayerController
import com.valdenor.stream.controller.FgLayerController
import com.valdenor.stream.controller.GoodsImgLayerController
import com.valdenor.stream.controller.GoodsVideoLayerController
import com.valdenor.stream.controller.PendantLayerController
import com.valdenor.stream.controller.base.BaseController
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.login.dialog.ConfirmDialog
import io.flutter.plugin.platform.PlatformView
import java.util.Locale

/**
 * id is only logged. controllerId is only compared with "456" to decide mPreview.
 */
class StreamView(private val mActivity: Activity, id: Int, controllerId: String):PlatformView {
    companion object{
        private const val TAG = "StreamView"
    }

    /**
     * Because the root is null, attachToRoot has no effect, so this is simply the inflated layout
     * and getView returns it.
     */
    private val mRootView: View = LayoutInflater.from(mActivity).inflate(R.layout.live_stream_layout, null, true)
    val mDefBgPlaceHolder: ImageView? = mRootView.findViewById(R.id.ivDefBg)
    /**
     * Nullable because findViewById may not find it; every use below guards against null, and
     * isRunning reports false in that case.
     */
    val mCameraLive: LSOCameraLive? = mRootView.findViewById(R.id.lsoCameraLive)
    private val mLsoTouchView: LSOLayerTouchView = mRootView.findViewById(R.id.lsoTouchView)
    /**
     * Assigned in initManager during init, so these are set once construction finishes.
     */
    lateinit var mCameraLayerController: CameraLayerController
        private set
    lateinit var mBgLayerController: BgLayerController
        private set
    /**
     * Keys are the upper-case type strings that ForegroundLayerEntity.foregroundType is compared
     * against after uppercase(). Lookups below cast by key, so each key must keep its matching
     * controller class.
     */
    val fgControllers = mutableMapOf<String, BaseController>()
    /**
     * These three run in this order after each successful camera start, and dispose clears them.
     */
    private var mCallBack: (() -> Unit)? = null
    private var mLanSongCallBack: (() -> Unit)? = null
    private var mBeautyCallBack: (() -> Unit)? = null
    private var mNativeToFlutterCallBack: NativeToFlutterCallBack? = null
    /**
     * Passed to LSOCameraLive.start; set to true only when controllerId is "456".
     */
    var mPreview = false

    init {
        if (controllerId == "456") mPreview = true
        printLog(TAG,"StreamView初始化>>>id=${id}>>>mCameraLive=${mCameraLive} controllerId=${controllerId}")
        // Only registers the full-screen callback here; preview starts from inside that callback.
        initCameraLive()
        initManager()
    }

    override fun getView(): View = mRootView

    override fun onFlutterViewAttached(flutterView: View) {
        printLog(TAG, "StreamView>>>onFlutterViewAttached")
    }

    override fun onFlutterViewDetached() {
        printLog(TAG, "StreamView>>>onFlutterViewDetached")
    }

    /**
     * Clearing the post-start callbacks means a later startPreview will not invoke them. The
     * Flutter callback is kept.
     */
    override fun dispose() {
        printLog(TAG, "StreamView>>>dispose")
        mCallBack = null
        mLanSongCallBack = null
        mBeautyCallBack = null
    }

    fun isRunning() = mCameraLive?.isRunning ?: false

    /**
     * Every controller gets the same activity, camera view and touch overlay, so they all act on
     * one shared layer stack.
     */
    private fun initManager(){
        mCameraLayerController = CameraLayerController(mActivity, mCameraLive, mLsoTouchView)
        mBgLayerController = BgLayerController(mActivity, mCameraLive, mLsoTouchView).apply {
            defBgPlaceHolder = mDefBgPlaceHolder
        }
        //前景图初始化
        fgControllers["BASE"] = FgLayerController(mActivity, mCameraLive, mLsoTouchView)
        fgControllers["PRODUCT_IMAGE"] = GoodsImgLayerController(mActivity, mCameraLive, mLsoTouchView)
        fgControllers["PRODUCT_VIDEO"] = GoodsVideoLayerController(mActivity, mCameraLive, mLsoTouchView)
        fgControllers["ART_TEXT"] = ArtisticTextController(mActivity, mCameraLive, mLsoTouchView)
        fgControllers["PENDANT"] = PendantLayerController(mActivity, mCameraLive, mLsoTouchView)
        fgControllers["ASSIST_VIDEO"] = AssistVideoLayerController(mActivity, mCameraLive, mLsoTouchView)
    }

    /**
     * 初始化绿幕相机
     */
    private fun initCameraLive(){
        printLog(TAG, "StreamView>>>initCameraLive")
        // startPreview runs once the camera view reports its full-screen setup is done.
        mCameraLive?.onCreateFullScreen {
            printLog(TAG, "StreamView>>>initCameraLive>>>onCreateFullScreen")
            startPreview()
        }
    }

    /**
     * 打开绿幕相机
     */
    fun startPreview() {
        printLog(TAG,"CameraLive初始化>>>isRunning=${isRunning()} mPreview=${mPreview}")
        // Acts as a guard: if the camera already runs, nothing is reconfigured and the callbacks
        // are not fired again.
        if(!isRunning()){
            printLog(TAG, "CameraLive初始化>>>startPreview")
            var ret = false
            if(mCameraLive != null){
                // Size, frame rate and facing are set before start so the first session uses
                // 1080P, 25 fps and the front camera.
                mCameraLive.setCameraSize(LSOCameraSizeType.TYPE_1080P)
                mCameraLive.setFrameRate(25)
                mCameraLive.setFrontCamera(true)
                // Any reported error code shows the failure dialog. Code 1204 only swaps in a
                // different title and message.
                mCameraLive.setOnObdeTixErrorListener { what: Int ->
                    printLog(TAG, "执行错误：StreamView>>>setOnObdeTixErrorListener=${what}")
                    var mTitle = "相机初始化失败"
                    var mContent = "请检查摄像头权限是否开启并退出重进"
                    if(what == 1204) {
                        mTitle = "提示"
                        mContent = "证书过期，请联系客服解决"
                    }
                    showCameraStartFailDlg(mTitle, mContent)
                }
            }
            // ret stays false when the camera view is missing, so a missing view also leads to the
            // failure dialog below.
            if(mCameraLive != null) ret = mCameraLive.start(mPreview)
            // On failure the method returns before touch setup and callbacks, so the overlay stays
            // unconfigured and no callback fires.
            if(!ret){
                printLog(TAG, "绿幕相机开启失败：StreamView")
                showCameraStartFailDlg("相机初始化失败", "请检查摄像头权限是否开启并退出重进")
                return
            }
            if(mCameraLive != null){
                // AI matting is applied only after a successful start.
                mCameraLive.setAIMattingType(LSOAIMattingType.AI_MATTING)
            }
            printLog(TAG, "CameraLive初始化：StreamView>>>startPreview>>>isRunning=${isRunning()} mPreview=${mPreview}")
            // The listener is installed before touches move to the overlay, so the overlay never
            // handles touches without it.
            initTouchView()
            unLockTouchView()
            mCallBack?.invoke()
            mLanSongCallBack?.invoke()
            mBeautyCallBack?.invoke()
        }else{
            printLog(TAG, "CameraLive初始化>>>startPreview end")
        }
    }

    /**
     * flutter端的方法实现，从原生端回调出去
     */
    fun invokeNativeToFlutter(callBack: NativeToFlutterCallBack?) {
        // Stores the bridge used for every native-to-Flutter event below; when it is null those
        // events are silently dropped.
        mNativeToFlutterCallBack = callBack
    }

    /**
     * 相机预览启动后的回调
     */
    fun invokeStartPreview(callBack: (()->Unit)?) {
        mCallBack = callBack
    }

    fun invokeLanSong(callBack: (()->Unit)?) {
        mLanSongCallBack = callBack
    }

    fun invokeBeauty(callBack: (()->Unit)?) {
        mBeautyCallBack = callBack
    }

    /**
     * 摄像头开启失败，显示弹窗提示
     */
    private fun showCameraStartFailDlg(title: String = "提示", content: String){
        // The dialog has a single confirm button whose action asks Flutter to close the page; with
        // no bridge set, confirming just dismisses it.
        ConfirmDialog(mActivity,title, content, "确定", "", {
            mNativeToFlutterCallBack?.finishPage()
        }, null).show()
    }

    /**
     * 初始化图层编辑区域
     */
    private fun initTouchView() {
        // Without a camera view there is no player to bind the overlay to, so no listener is
        // installed.
        if(mCameraLive == null) return
        mLsoTouchView.setTouchPlayer(mCameraLive, false)
        //显示默认选中框
        mLsoTouchView.setDisableSelectLine(false)
        //设置选中tool触摸 回调函数
        mLsoTouchView.setOnLayerTouchListener(object : LSOLayerTouchView.OnLayerTouchListener {
            // Every branch first resets all icons and then enables only those for the selected
            // type. Layers without a ForegroundLayerEntity, or with an unknown or null type, end
            // up with no icons.
            override fun onLayerSelected(layer: ZSLayer) {
                val userObj = layer.userObject
                printLog(TAG, "LSOLayerTouchView>>>onLayerSelected>>>userObj=${userObj}")
                if (userObj is ForegroundLayerEntity) {
                    printLog(TAG, "LSOLayerTouchView>>>onLayerSelected>>>foregroundType=${userObj.foregroundType}")
                    // uppercase() makes the match case-insensitive; a null type falls through to
                    // else.
                    when (userObj.foregroundType?.uppercase()) {
                        "PENDANT", "ASSIST_VIDEO" -> {
                            resetLayerIcon()
                            mLsoTouchView.isShowDelIcon = true
                            // Both types get a delete icon, but only editable pendants also get
                            // the edit icon.
                            if(userObj.foregroundType?.uppercase() == "PENDANT"){
                                //设置编辑属性
                                if(userObj.editable){
                                    mLsoTouchView.isShowEdtIcon = true
                                }
                            }
                        }
                        "BASE" -> {
                            printLog(TAG, "onLayerSelected=>选中前景图层")
                            resetLayerIcon()
                            //设置显示一键全屏属性
                            mLsoTouchView.isShowFullscreenIcon = true
                            mLsoTouchView.isShowDelIcon = true
                        }
                        "CAMERA" -> {
                            printLog(TAG, "onLayerSelected=>选中摄像头图层")
                            resetLayerIcon()
                            //显示图层排序icon
                            mLsoTouchView.isShowOrderIcon = true
                        }
                        "PRODUCT_VIDEO" -> {
                            resetLayerIcon()
                            printLog(TAG, "onLayerSelected=>sceneMattingType=${userObj.sceneMattingType}")
                            // Defaults are REAL_SCENE and the layer's own green flag. Codes 1, 3
                            // and 4 map to MATTING, REAL_SCENE and GOODS, and any other code keeps
                            // the default. With code 4 the green flag comes from goodsMattingType,
                            // so code 4 with goodsMattingType 2 gives GOODS, not green.
                            var sceneMattingType = LSOLayerTouchView.SceneMattingType.REAL_SCENE
                            var isGreenMatting = layer.isGreenMatting
                            val colorExtractType = userObj.goodsMattingType
                            when (userObj.sceneMattingType) {
                                1 -> {
                                    sceneMattingType = LSOLayerTouchView.SceneMattingType.MATTING
                                }

                                3 -> {
                                    sceneMattingType = LSOLayerTouchView.SceneMattingType.REAL_SCENE
                                }

                                4 -> {
                                    sceneMattingType = LSOLayerTouchView.SceneMattingType.GOODS
                                    isGreenMatting = colorExtractType==1
                                }
                            }
                            // The matting switch icon appears only for entities marked switchable.
                            if(userObj.switchable) mLsoTouchView.setShowMattingIcon(sceneMattingType, colorExtractType, isGreenMatting)
                        }
                        "ART_TEXT" -> {
                            printLog(TAG, "onLayerSelected=>选中艺术字图层")
                            resetLayerIcon()
                            mLsoTouchView.setShowDelIcon(true)
                        }

                        else -> {
                            resetLayerIcon()
                        }
                    }
                } else {
                    resetLayerIcon()
                }
            }

            override fun onLayerScaleRotate(layer: ZSLayer, scaleWidth: Float, scaleHeight: Float, rotate: Float) {
            }

            override fun onLayerMove(layer: ZSLayer, x: Float, y: Float) {
            }

            // Uses the reverse of the mapping in onLayerSelected (GOODS 4, MATTING 1, anything
            // else 3). The code is stored on the entity, applied through the product-video
            // controller and reported to Flutter.
            override fun onMattingChange(
                layer: ZSLayer?,
                sceneMattingType: LSOLayerTouchView.SceneMattingType,
                isGreenMatting: Boolean
            ) {
                if (layer != null && layer.userObject is ForegroundLayerEntity) {
                    val userObj = layer.userObject as ForegroundLayerEntity
                    val type = when (sceneMattingType) {
                        LSOLayerTouchView.SceneMattingType.GOODS -> 4
                        LSOLayerTouchView.SceneMattingType.MATTING -> 1
                        else -> 3
                    }
                    userObj.sceneMattingType = type
                    (fgControllers["PRODUCT_VIDEO"] as? GoodsVideoLayerController)?.setSceneMattingType(layer, userObj)
                    mNativeToFlutterCallBack?.changeGoodsSceneType(type)
                }
            }

            // Type and index are read before release so the completion callback can still use them
            // after the layer is freed.
            override fun onLayerDeleted(layer: ZSLayer) {
                val userObj = layer.userObject
                if (userObj !is ForegroundLayerEntity) return
                val layerIndex = userObj.index
                val foregroundType = userObj.foregroundType
                printLog(TAG, "删除图层：index=${layerIndex} foregroundType=${foregroundType}")
                // Exceptions thrown by the Flutter notifications are only printed, and release
                // still goes ahead.
                try {
                    when (foregroundType?.uppercase()) {
                        "ART_TEXT" -> {
                            mNativeToFlutterCallBack?.deleteArtTextLayer()
                        }
                        "PENDANT" -> {
                            mNativeToFlutterCallBack?.deletePendant(layerIndex)
                        }
                        "ASSIST_VIDEO" -> {
                            // Returns early, so an assist-video layer is hidden on the Flutter
                            // side but not released here, and its delete icon stays shown.
                            mNativeToFlutterCallBack?.hideAssistVideoLayer()
                            return
                        }
                        else -> {
                            mNativeToFlutterCallBack?.deleteForegroundLayer(layerIndex)
                        }
                    }
                    mLsoTouchView.isShowDelIcon = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // On success the icons are reset and the owning controller's layer list is updated
                // (pendant, base) or its layer reset (art text). Other types get no controller
                // update.
                mCameraLive?.releaseLayer(layer, object : OnReleaseCompletedListener {
                    override fun onSuccess() {
                        resetLayerIcon()
                        when(foregroundType?.uppercase()){
                            "PENDANT" -> (fgControllers["PENDANT"] as? PendantLayerController)?.updateLayerList(layer)
                            "BASE" -> (fgControllers["BASE"] as? FgLayerController)?.updateLayerList(layer)
                            "ART_TEXT" -> (fgControllers["ART_TEXT"] as? ArtisticTextController)?.resetLayer()
                        }
                    }

                    override fun onError(error: String?) {

                    }
                })
            }

            override fun onLayerOrder(layer: ZSLayer?) {
                printLog(TAG, "onLayerOrder=>排序点击")
                mNativeToFlutterCallBack?.reGroupCameraLayer()
            }

            // Only BASE layers forward the full-screen toggle, passing their index and whether it
            // was a click.
            override fun onFullscreen(layer: ZSLayer?, isClk: Boolean) {
                val userObj = layer?.userObject
                printLog(TAG, "onFullscreen=>isClk=${isClk} userObj=${userObj.toString()} is=${userObj is ForegroundLayerEntity}")
                if (userObj is ForegroundLayerEntity && userObj.foregroundType?.uppercase() == "BASE"){
                    mNativeToFlutterCallBack?.setBeforeLayerTileWidth(userObj.index, isClk)
                }
            }

            override fun onLayerEdt(layer: ZSLayer?) {
                val userObj = layer?.userObject
                // Edit requests go to Flutter only for editable pendants; other editable types are
                // logged but not forwarded.
                if (userObj is ForegroundLayerEntity && userObj.editable) {
                    printLog(TAG, "onLayerEdt=>编辑图层 userObj=${userObj}")
                    if (userObj.foregroundType?.uppercase() == "PENDANT"){
                        mNativeToFlutterCallBack?.editPendant(userObj.index)
                    }
                }
            }

            override fun onLayerDoubleClick(layer: ZSLayer) {
                printLog(TAG, "onLayerDoubleClick=>双击图层")
                //双击图层进行编辑处理 目前只有挂件和艺术字图层
                val userObj = layer.userObject
                // A pendant double-click reuses onLayerEdt, so a non-editable pendant does
                // nothing.
                if (userObj is ForegroundLayerEntity && userObj.foregroundType?.uppercase() == "PENDANT") {
                    onLayerEdt(layer)
                    return
                }
                // Other layers are matched by reference against the art-text controller's current
                // layer, and a match is reported as "art_text".
                val artistTxtController = fgControllers["ART_TEXT"] as ArtisticTextController
                if (artistTxtController.layer != null && artistTxtController.layer == layer)
                    mNativeToFlutterCallBack?.layerDoubleClick("ART_TEXT".lowercase())
            }

            override fun onTouchOutSide() {
                printLog(TAG, "LSOLayerTouchView>>>onTouchOutSide")
                resetLayerIcon()
            }

            // Only the end of an assist-video drag is reported to Flutter.
            override fun onLayerTouchUp(layer: ZSLayer) {
                printLog(TAG, "LSOLayerTouchView>>>onLayerTouchUp")
                val userObj = layer.userObject
                if (userObj is ForegroundLayerEntity) {
                    when (userObj.foregroundType?.uppercase()) {
                        "ASSIST_VIDEO" -> {
                            printLog(TAG, "LSOLayerTouchView>>>onLayerTouchUp->助播人像")
                            mNativeToFlutterCallBack?.assistVideoLayerMoveEnd()
                        }
                    }
                }
            }

            override fun onLayerMirror(layer: ZSLayer) {
            }
        })
    }

    fun cleanAllLayer(){
        mLsoTouchView.clearAllLayers()
    }

    /**
     * Internal so that code elsewhere in the module can reset the overlay's icons as well.
     */
    internal fun resetLayerIcon(){
        mLsoTouchView.resetLayerIcon()
    }

    /**
     * The camera's own touch handling is switched off so that drags, scaling and icon taps reach
     * the layer overlay only.
     */
    private fun unLockTouchView(){
        //关闭相机自身触摸，由图层触摸视图处理触摸
        if(mCameraLive != null) mCameraLive.isTouchEnable = false
        mLsoTouchView.isTouchEnable = true
    }
}
