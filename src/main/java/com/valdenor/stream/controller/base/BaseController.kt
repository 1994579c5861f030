/*
 * Base for layer controllers on an LSOCameraLive stream. It measures the screen once when built
 * and keeps shared state for subclasses: the current foreground layer entity, the play progress
 * percent and a main-thread coroutine scope. Most hooks are empty and left to subclasses.
 * setLayerPosition reorders every foreground layer by ranking its type against
 * StreamFlutterPlugin.indexList, using getOrderIndex and getLayerKeyType. The audio helpers go
 * through EngineProxy. In preview mode every audio method except adjustAudioVolume returns at
 * once.
 */
package com.valdenor.stream.controller.base

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.DisplayMetrics
import android.view.WindowManager
import com.ObdeTix.box.OnSwitchStatusListener
import com.ObdeTix.box.ZSLayer
import com.lansosdk.box.LSOCameraLive
import com.lansosdk.box.LSOLayerTouchView
import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.stream.StreamFlutterPlugin
import com.valdenor.stream.constants.LayerPos
import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.entity.AudioEntity
import com.valdenor.stream.entity.ForegroundLayerEntity
import com.valdenor.stream.entity.base.LayerPositionEntity
import com.valdenor.stream.tools.AudioExtractTools
import com.valdenor.stream.tools.AudioPlayTools
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BaseController(
        internal val mActivity: Activity?,
        internal val mCameraLive: LSOCameraLive?,
        internal val mLsoLayerTouchView: LSOLayerTouchView?
) : OnSwitchStatusListener {
    companion object {
        private const val TAG = "BaseController"
        const val SUFFIX_GIF = ".gif"
    }

    /**
     * When true, playAudio, stopPlayMusic, pausePlayMusic and resumePlayMusic return without
     * touching the engine.
     */
    protected var mPreview = false //是否为预览
    var mLayerEntity: ForegroundLayerEntity? = null //当前视频图层信息
        protected set
    /**
     * releaseLayer cancels this scope and replaces it, so code must read the property at launch
     * time and not keep an old reference.
     */
    var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    var mIsInitLayer = true //初始化图层的位置大小

    @Volatile
    var mCurrPercent = 0 //当前进度百分比
    var mLayer: ZSLayer? = null

    //获取屏幕信息，画面比例
    protected var mScreenW = 0
    protected var mScreenH = 0
    /**
     * Scale factors against a 1080x1920 reference screen, e.g. 1440x2560 gives 1.333 for both.
     * They stay 1 when no activity is given.
     */
    protected var mRatioW = 1F
    protected var mRatioH = 1F

    init {
        mActivity?.let {
            // 获取屏幕信息
            val wm: WindowManager = it.windowManager
            val metrics = DisplayMetrics()
            // getRealMetrics includes the system bars. If defaultDisplay is null, the metrics stay
            // 0, so both sizes and both ratios become 0.
            wm.defaultDisplay?.getRealMetrics(metrics)
            mScreenW = metrics.widthPixels
            mScreenH = metrics.heightPixels

            mRatioW = mScreenW / 1080F
            mRatioH = mScreenH / 1920F
            printLog(TAG, "屏幕信息：width=$mScreenW height=$mScreenH mRatioH=$mRatioH mRatioW=$mRatioW")
        }
    }

    /**
     * 设置是否为预览
     */
    open fun setPreview(preview: Boolean) {
        this.mPreview = preview
    }

    open fun currThreadName(): String {
        return Thread.currentThread().name
    }

    /**
     * 释放图层，取消协程作用域
     */
    open fun releaseLayer() {
        // A cancelled scope cannot launch again, so a new one takes its place for later launches.
        coroutineScope.cancel()
        coroutineScope = CoroutineScope(Dispatchers.Main)
    }

    /**
     * 输出日志，默认不输出
     */
    open fun printLog(tag: String, msg: String) {
    }

    /**
     * Empty callbacks from OnSwitchStatusListener, for subclasses to override.
     */
    override fun onSuccess(layer: ZSLayer?, width: Int, height: Int) {
    }

    override fun onError(err: String?) {
    }

    /**
     * 暂停/播放控制
     */
    open fun videoPlayController(isPlay: Boolean?) {

    }

    /**
     * 开始播放音频
     */
    open fun startPlayAudio(isIntercept: Boolean = false) {

    }

    /**
     * 根据图层类型和index获取type
     */
    private fun getLayerKeyType(foregroundType: String?, index: Int): Int {
        // Locale.ROOT keeps the uppercasing independent of the device language. BASE adds the
        // index, so each base layer gets its own key; every other known type shares one key; a
        // null or unknown type maps to 9.
        return when (foregroundType?.uppercase(Locale.ROOT)) {
            "BASE" -> LayerPos.BASE.value + index
            "PENDANT" -> LayerPos.PENDANT.value
            "PRODUCT_IMAGE" -> LayerPos.PRODUCT_IMAGE.value
            "PRODUCT_VIDEO" -> LayerPos.PRODUCT_VIDEO.value
            "ART_TEXT" -> LayerPos.ART_TEXT.value
            "ASSIST_VIDEO" -> LayerPos.ASSIST_VIDEO.value
            "CAMERA" -> LayerPos.CAMERA.value
            else -> 9
        }
    }

    /**
     * 设置图层显示隐藏
     */
    open fun showLayer(show: Boolean?) {

    }

    /**
     * 设置当前前景图层数据
     */
    open fun setFgLayerContent(layerEntity: ForegroundLayerEntity?) {

    }

    /**
     * 设置背景图层资源
     */
    open fun setBgLayerContent(path: String?, playVolume: Double?) {

    }

    open fun initLayerPosition() {
    }

    /**
     * 获取图层的位置
     */
    open fun getLayerPosition(): LayerPositionEntity? {
        return null
    }

    /**
     * 获取指定图层的位置
     * @param index 图层下标
     */
    open fun getLayerPosition(index: Int): LayerPositionEntity? {
        return null
    }

    /**
     * 按图层顺序设置各图层的位置
     */
    open fun setLayerPosition(layer: ZSLayer?) {
        if (mCameraLive == null) {
            return
        }
        // The layer must carry a ForegroundLayerEntity as userObject, because this cast accepts
        // neither null nor another type; the type read here is only logged.
        val mForType = (layer?.userObject as ForegroundLayerEntity).foregroundType
        printLog(TAG, "更换图层顺序：forType=$mForType")

        // 获取图层列表
        val layerList = mCameraLive.foreGroundLayerList
        // A null or empty list leaves all layers where they are.
        if (layerList == null || layerList.size <= 0) {
            return
        }
        // 排序图层顺序
        val lastLayerList = layerList.sortedWith(
                Comparator { layer1, layer2 ->
                    //没有图层信息的视为摄像头图层
                    val cameraEntity = ForegroundLayerEntity()
                    cameraEntity.foregroundType = "CAMERA".lowercase(Locale.ROOT)
                    if (layer1?.userObject !is ForegroundLayerEntity) {
                        layer1.userObject = cameraEntity
                    }
                    if (layer2?.userObject !is ForegroundLayerEntity) {
                        layer2.userObject = cameraEntity
                    }
                    val layerEntity1 = layer1.userObject as ForegroundLayerEntity
                    val layerEntity2 = layer2.userObject as ForegroundLayerEntity
                    val type1 = layerEntity1.foregroundType
                    val type2 = layerEntity2.foregroundType
                    val index1 = layerEntity1.index
                    val index2 = layerEntity2.index
                    // 两个类型的图层相同，进行比较图层的添加顺序，否则比较类型
                    val layerPos1 = getOrderIndex(type1, index1)
                    val layerPos2 = getOrderIndex(type2, index2)
                    if (layerPos1 != layerPos2) {
                        layerPos1 - layerPos2
                    } else {
                        layerList.indexOf(layer1) - layerList.indexOf(layer2)
                    }
                }
        )

        // 循环设置图层位置
        for ((i, item) in lastLayerList.withIndex()) {
            val userObject = item.userObject
            if (userObject is ForegroundLayerEntity) {
                printLog(TAG, "图层排序后：${userObject.foregroundType} index=$i")
            } else {
                printLog(TAG, "图层排序后：摄像头 index=$i")
            }
            // Positions are given from 0 upward in the sorted order, so the lowest-ranked layer is
            // set first at position 0.
            mCameraLive.setLayerPosition(item, i)
        }
    }

    /**
     * 读取图层类型在图层顺序列表中的位置
     */
    private fun getOrderIndex(type: String?, index: Int): Int {
        val indexList = StreamFlutterPlugin.indexList
        printLog(TAG, "图层顺序：indexList=>${indexList}")

        // getLayerKeyType turns the type into the key that is searched for in indexList.
        val layerPos = getLayerKeyType(type, index)
        printLog(TAG, "图层顺序：type=${layerPos}")
        var readOrder = 0
        // Keeps the last position whose value equals the key. E.g. if indexList is [a, b, k] with
        // k the key, the result is 2. A key not found gives 0, the same rank as the first entry.
        // The lambda's index hides the method's parameter, which was already used above.
        indexList.forEachIndexed { index, value ->
            if (value.toInt() == layerPos) {
                readOrder = index
            }
        }
        printLog(TAG, "图层顺序：layerPos=${readOrder}")
        return readOrder
    }

    /**
     * 根据路径读取图片，并按EXIF方向信息旋转
     */
    fun getBitmapFromPath(path: String): Bitmap? {
        // An unreadable EXIF block leaves the orientation undefined, so the image is returned
        // unrotated.
        val exif: ExifInterface? = try {
            ExifInterface(path)
        } catch (e: IOException) {
            null
        }
        val orientation: Int =
            exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                ?: ExifInterface.ORIENTATION_UNDEFINED
        var rotationAngle = 0
        // Only the three pure rotations are handled; mirrored or transposed orientations fall
        // through with angle 0.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = 270
        }
        // A file that cannot be decoded gives null before any rotation is tried.
        val originBitmap = BitmapFactory.decodeFile(path) ?: return null
        // 如果需要旋转，创建新的Bitmap并旋转
        if (rotationAngle != 0) {
            val matrix = Matrix()
            matrix.postRotate(rotationAngle.toFloat())
            // For 90 or 270 degrees the new bitmap has width and height swapped; filtering is on
            // for a smoother result.
            val rotatedBitmap = Bitmap.createBitmap(
                originBitmap,
                0,
                0,
                originBitmap.width,
                originBitmap.height,
                matrix,
                true
            )
            // The source is recycled, so callers must use only the returned bitmap.
            originBitmap.recycle() // 回收原始Bitmap对象
            return rotatedBitmap
        }
        return originBitmap
    }

    /**
     * 根据路径播放声音音频
     * @param streamId 流ID(视频/音频)
     * @param publishVolume 推流音量（0-100）
     * @param isIntercept 是否按当前进度截取播放
     */
    fun playAudio(streamId: PushFileStreamId, publishVolume: Int, isIntercept: Boolean = false) {
        if (mPreview) return
        // Without a current layer entity that has a non-empty path, there is no video to take
        // audio from.
        if (mLayerEntity == null || mLayerEntity?.path.isNullOrEmpty()) return

        val remoteVideoPath = mLayerEntity?.path

        // 播放视频的背景音频：提取视频中的音频
        CoroutineScope(Dispatchers.IO).launch {
            val executeResult =
                    AudioExtractTools.instance.executeSingleAudioExtractFrmVideo(remoteVideoPath)
            printLog(TAG, "麦克风：音频提取成功=$executeResult")
            val audioEntity: AudioEntity? =
                    AudioExtractTools.instance.getAudioEntity(remoteVideoPath)
            printLog(TAG, "麦克风：音频文件信息=$audioEntity")
            audioEntity?.let {
                //按当前进度百分比计算起播时间
                val startTimeMs = if (isIntercept) {
                    (it.duration * (mCurrPercent / 100F)).toLong()
                } else {
                    // Playing from the start also resets the shared progress to 0.
                    mCurrPercent = 0
                    0L
                }
                printLog(
                        TAG,
                        "麦克风：音频文件ID=${streamId.value}，publishVolume=$publishVolume 总时长fileDuration=${it.duration}，currPercent=${mCurrPercent}%，startTimeMs=$startTimeMs"
                )
                AudioPlayTools.instance.playAudioByTencent(
                        streamId,
                        startTimeMs,
                        it.audioPath,
                        publishVolume
                )
            }
            // Cancels the one-off scope this coroutine was launched in, once playback has been
            // requested.
            cancel()
        }
    }

    /**
     * 调节麦克风/音频文件音量
     */
    fun adjustAudioVolume(streamId: PushFileStreamId, volume: Int) {
        // Unlike the other audio methods, this one has no preview check.
        EngineProxy.getInstance().setAudioVolume(streamId.value, volume)
    }

    /**
     * 停止播放音频
     */
    fun stopPlayMusic(streamId: PushFileStreamId) {
        if (mPreview) return

        val useMic = EngineProxy.getInstance().isUseMic
        val openSilent = EngineProxy.getInstance().isOpenSilent
        //是否开启了静音
        //无麦克或静音直接停止音频流
        if (!useMic || openSilent) {
            EngineProxy.getInstance().stopPlayMusic(streamId.value)
        }
    }

    /**
     * 暂停播放音频
     */
    fun pausePlayMusic(streamId: PushFileStreamId) {
        if (mPreview) return

        val useMic = EngineProxy.getInstance().isUseMic
        val openSilent = EngineProxy.getInstance().isOpenSilent
        if (!useMic || openSilent) {
            EngineProxy.getInstance().pausePlayMusic(streamId.value)
        }
    }

    /**
     * 恢复播放音频
     */
    fun resumePlayMusic(streamId: PushFileStreamId, volume: Int) {
        if (mPreview) return

        //有麦克风且未静音时，不恢复播放
        val useMic = EngineProxy.getInstance().isUseMic
        val openSilent = EngineProxy.getInstance().isOpenSilent
        if (!useMic || openSilent) {
            // The volume is set before resuming, so playback continues at the given level.
            EngineProxy.getInstance().setAudioVolume(streamId.value, volume)
            EngineProxy.getInstance().resumePlayMusic(streamId.value)
        }
    }

    /**
     * 获取状态栏高度
     */
    fun statusBarHgt(): Int {
        // Stays -1 when the system has no status_bar_height resource.
        var statusHeight = -1  //statusHeight状态栏标题高度
        val resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            //根据资源id获取响应的尺寸值
            statusHeight = Resources.getSystem().getDimensionPixelSize(resourceId)
        }
        return statusHeight
    }

    /**
     * 获取导航栏的高度
     */
    fun navigationBarHgt(): Int {
        // Stays 0 when the system reports no navigation bar.
        var navigationBarHeight = 0
        val showNavigationBarId = Resources.getSystem()
                .getIdentifier("config_showNavigationBar", "bool", "android")
        // This tests that config_showNavigationBar exists as a resource and that its boolean
        // value is true.
        if (showNavigationBarId != 0 && Resources.getSystem().getBoolean(showNavigationBarId)) {
            val resources = Resources.getSystem()
            val ide = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            //获取NavigationBar的高度
            navigationBarHeight = resources.getDimensionPixelSize(ide)
        }
        return navigationBarHeight
    }
}
