/*
 * Connects Dart calls on a method channel to a native beauty renderer that processes camera GL
 * textures. "init" builds the renderer on an IO coroutine and binds screen orientation to it. When
 * the stream view factory reports readiness, it installs a texture-out listener on the camera.
 * Each frame then passes through that listener, which renders the effect or returns -1. At most
 * once per five seconds it reads the frame back for face detection and reports the result to Dart.
 * Renderer creation, rendering and destruction lock on this bridge, and volatile flags are shared
 * between platform, IO and GL threads.
 */
package com.valdenor.stream.bridge

import android.app.Activity
import android.graphics.Bitmap
import android.media.FaceDetector
import android.opengl.GLES20

import androidx.annotation.Keep
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread

import com.ObdeTix.box.OnLayerTextureOutListener
import com.valdenor.meishe.model.BeautyEffect
import com.valdenor.meishe.model.BeautyType
import com.valdenor.meishe.model.SharpenBeautyEffect
import com.valdenor.meishe.model.ValueRange
import com.valdenor.meishe.render.BeautyRender
import com.valdenor.meishe.util.ScreenOrientationHelper
import com.valdenor.stream.StreamFlutterPlugin.Companion.printLog
import com.valdenor.stream.constants.BeautyLut
import com.valdenor.stream.constants.BeautyShapeAndSkin
import com.valdenor.stream.view.StreamViewFactory

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.nio.ByteBuffer
import java.nio.IntBuffer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Function: 美摄美颜对接层
 * @constructor Create empty Beauty bridge
 */
@Keep
class BeautyBridge : MethodChannel.MethodCallHandler {

    companion object {
        private const val TAG = "BeautyBridge"
    }

    /**
     * Creates no channel, so a bridge built this way receives no Dart calls; only the
     * three-argument constructor registers a handler.
     */
    constructor() {}

    @Keep
    constructor(
        streamViewFactory: StreamViewFactory?,
        messenger: BinaryMessenger,
        pageChannel: MethodChannel?
    ) : this() {
        printLog(TAG, "execute constructor...")
        this.mStreamViewFactory = streamViewFactory
        this.mMessenger = messenger
        this.mPageChannel = pageChannel
        // The bridge owns this channel and handles it itself, so every Dart call on it reaches
        // onMethodCall until onDetachedFromEngine clears the handler.
        this.mBeautyChannel = MethodChannel(this.mMessenger, "valdenor.com/live_stream_beauty")
        this.mBeautyChannel?.setMethodCallHandler(this)
    }

    /**
     * 绑定引擎监听
     */
    private var mStreamViewFactory: StreamViewFactory? = null

    /**
     * 通信处理工具
     */
    private lateinit var mMessenger: BinaryMessenger

    /**
     * Flutter Activity
     */
    private var mAct: Activity? = null

    /**
     * 美颜对接Channel
     */
    private var mBeautyChannel: MethodChannel? = null

    /**
     * page channel
     */
    @Keep
    var mPageChannel: MethodChannel? = null

    /**
     * 美颜最近一次OpenGL Texture渲染时间
     */
    @Volatile
    private var renderTime = 0L

    /**
     * 美颜是否已经开启
     */
    @Volatile
    private var isBeautyOpen = true

    /**
     * 是否开启美型
     */
    @Volatile
    private var isOpenShape = false

    /**
     * 是否开启美肤
     */
    @Volatile
    private var isOpenSkin = false

    /**
     * 美颜库是否已经释放资源
     */
    @Volatile
    private var isRelease = false

    /**
     * 美颜渲染器
     */
    @Volatile
    private var mBeautyRender: BeautyRender? = null

    /**
     * 当引擎从当前Activity分离
     */
    @Keep
    fun onDetachedFromEngine() {
        // Only stops further Dart calls; the renderer and the camera listener are left as they
        // are, and releaseBeauty is what destroys the renderer.
        this.mBeautyChannel?.setMethodCallHandler(null)
        this.mBeautyChannel = null
    }

    /**
     * 关联Java层美颜对接和Flutter与原生Android的Activity
     * @param act
     */
    @Keep
    fun bindActivity(act: Activity?) {
        // initMeiShe reads this activity; if it is still null when init runs, a renderer is
        // created but is neither initialised with the license asset nor given orientation updates.
        this.mAct = act
    }

    /**
     * 监听Dart层的调用
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every known branch replies success(null) as soon as its synchronous setter returns, so
        // Dart learns only that the call was received; unknown methods get notImplemented.
        printLog(TAG, "method=${call.method}")
        when (call.method) {
            "init" -> {
                // Cleared before the coroutine starts, so only a release arriving during the 100
                // ms delay below makes this init exit; a release after that check does not stop
                // initMeiShe.
                this.isRelease = false
                CoroutineScope(Dispatchers.IO).launch {
                    //停留100毫秒
                    delay(100)
                    if (isRelease) {
                        //已经释放美颜库所有的资源不再继续初始化
                        return@launch
                    }
                    initMeiShe()
                }
                // Dart is answered before the renderer exists, so setters called right after init
                // may find mBeautyRender null and change only the local flags.
                result.success(null)
            }

            "release" -> {
                this.releaseBeauty()
                result.success(null)
            }

            "closeBeautyFilter" -> {
                this.closeBeautyFilter()
                result.success(null)
            }

            "setStringBeauty" -> {
                this.setStringBeauty(
                    call.argument<String>("name"),
                    call.argument<String>("value")
                )
                result.success(null)
            }

            "openBeauty" -> {
                this.openBeauty(
                    call.argument<Boolean>("open"),
                )
                result.success(null)
            }

            "setFloatBeauty" -> {
                val name = call.argument<String>("name")
                val value = call.argument<Double>("value")
                this.setFloatBeauty(name, value)
                result.success(null)
            }

            "setBoolBeauty" -> {
                val name = call.argument<String>("name")
                val value = call.argument<Boolean>("value")
                this.setBoolBeauty(name, value)
                result.success(null)
            }

            "setFloatFilter" -> {
                val name = call.argument<String>("name")
                val value = call.argument<Double>("value")
                this.setFloatFilter(name, value)
                result.success(null)
            }

            "openBeautySkin" -> {
                val open = call.argument<Boolean>("open")
                this.openBeautySkin(open)
                result.success(null)
            }

            "openBeautyShape" -> {
                val open = call.argument<Boolean>("open")
                this.openBeautyShape(open)
                result.success(null)
            }

            "runFaceDetect" -> {
                // Only a static flag is set here; startFaceDetect reads it on the GL thread at
                // each five-second check, and a missing "run" argument turns detection off.
                LanSongBridge.sRunFaceDetect = call.argument<Boolean>("run") ?: false
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * 初始化美颜库
     */
    private fun initMeiShe() {
        /**
         * 初始化时间
         */
        this.renderTime = System.currentTimeMillis()
        printLog(TAG, "handleInit...isMain=${Thread.currentThread().name}")
        // Rendering is re-enabled on each init, so an earlier openBeauty(false) or release does
        // not carry over.
        this.isBeautyOpen = true
        //构建美颜算法
        synchronized(this) {
            // The old renderer is destroyed and replaced while holding the same lock
            // textureProcessOnGPU renders under, so no frame renders on a renderer mid-destroy.
            this.mBeautyRender?.destroy()
            this.mBeautyRender = BeautyRender()
        }
        // The listener reads mBeautyRender on each change rather than capturing this instance, so
        // rotations reach whichever renderer is current.
        mAct?.let { act ->
            ScreenOrientationHelper.init(act, object : ScreenOrientationHelper.ScreenOrientationChangeListener {
                override fun onChange(curOrientation: Int) {
                    mBeautyRender?.apply {
                        //更新旋转方向
                        updateRenderOrientation(curOrientation)
                    }
                }
            })
            //构建美颜库
            mBeautyRender?.init(act, "assets:/beauty.lic")

        }
        //初始化美颜输出
        mStreamViewFactory?.beautyInit {
            // beautyInit calls back once the camera side is ready; the listener is attached on a
            // fresh IO coroutine, and cancel then ends that one-off scope.
            CoroutineScope(Dispatchers.IO).launch {
                printLog(TAG, "invokeStartPreview")
                this@BeautyBridge.initBeautyOut()
                this.cancel()
            }
        }
    }

    /**
     * 初始化美颜回调
     */
    @Keep
    internal fun initBeautyOut() {
        printLog(TAG, "initBeautyOut")
        this.mStreamViewFactory?.getCameraLive()?.setOnCameraLayerTextureOutListener(object : OnLayerTextureOutListener {
            /**
             * 美颜纹理数据处理
             */
            @WorkerThread
            @Keep
            override fun textureProcessOnGPU(textureID: Int, width: Int, height: Int): Int {
                //美颜每隔5秒检测一下人脸
                if (System.currentTimeMillis() - renderTime > 5000) {
                    //记录渲染时间
                    renderTime = System.currentTimeMillis()
                    // renderTime is set at init and at each check, so e.g. init at t=1000 ms gives
                    // the first check on the first frame after t=6000, the next more than 5000 ms
                    // after that frame; the timer advances even when detection is switched off.
                    startFaceDetect(textureID, width, height)
                }
                if (isBeautyOpen) {
                    //美颜打开渲染美颜纹理数据,否者只返回原始纹理
                    if (mBeautyRender != null) {
                        // The outer null check only avoids taking the lock needlessly; the ?.
                        // inside repeats it because releaseBeauty may null the field in between,
                        // and a null render result also becomes -1.
                        return synchronized(this@BeautyBridge) { mBeautyRender?.render(textureID, width, height) } ?: -1
                    }
                }
                // -1 is returned whenever beauty is off or no renderer exists, the same value used
                // when render yields null.
                return -1
            }

            /**
             * 美颜纹理释放
             */
            @WorkerThread
            @Keep
            override fun onReleaseOnGPU() {
                printLog(TAG, "camera layer texture out process onReleaseOnGPU")
                // Only the renderer's GL textures are dropped here, on the GL thread; the renderer
                // object stays until releaseBeauty or the next init destroys it.
                mBeautyRender?.destroyGLTexture()
            }
        })
    }

    /**
     * Copies the current camera frame into CPU memory and runs Android's FaceDetector on it in the
     * background, sending Dart only whether a face was found. The GL calls must run on the thread
     * owning the context, which is the texture callback's thread.
     */
    private fun startFaceDetect(textureID: Int, width: Int, height: Int) {
        printLog(TAG, "sRunFaceDetect=${LanSongBridge.sRunFaceDetect}")
        if (!LanSongBridge.sRunFaceDetect) {
            //取消继续检测人脸
            return
        }
        //1.读取OpenGL FBO
        val curFrameBufferValue = IntArray(1)
        // The caller's framebuffer binding is saved so step 11 can rebind it after the temporary
        // framebuffer is deleted.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, IntBuffer.wrap(curFrameBufferValue))
        //2.生成新的FBO
        val tempFrameBuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, tempFrameBuffers, 0)
        //3.绑定FBO到OpenGL
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, tempFrameBuffers[0])
        //4.生成RBO（RENDERBUFFER （渲染附加内存区））
        val tempRenderBuffers = IntArray(1)
        GLES20.glGenRenderbuffers(1, tempRenderBuffers, 0)
        //5.绑定RBO到OpenGL上
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, tempRenderBuffers[0])
        //6.给RBO赋存储空间 给RBO配置存储区
        GLES20.glRenderbufferStorage(
            GLES20.GL_RENDERBUFFER,
            GLES20.GL_DEPTH_COMPONENT16,
            width,
            height
        )
        //6-1.给FBO附加纹理 写入颜色信息
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D,
            textureID,
            0
        )
        //6-2.给FBO附加RBO（写入深度信息）
        GLES20.glFramebufferRenderbuffer(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_DEPTH_ATTACHMENT,
            GLES20.GL_RENDERBUFFER,
            tempRenderBuffers[0]
        )
        //7.判断FBO是否创建完成
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // An incomplete framebuffer is only logged; the pixel read below still runs.
            printLog(TAG, "glCheckFramebufferStatus")
        }
        //8.读取像素值到缓冲区
        val buffer = ByteBuffer.allocate(width * height * 4)
        // Four bytes per RGBA pixel, e.g. 720×1280 needs 3,686,400 bytes; glReadPixels reads the
        // camera texture through the temporary framebuffer, with rows stored bottom-up.
        buffer.position(0)
        GLES20.glReadPixels(
            0,
            0,
            width,
            height,
            GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE,
            buffer
        )
        //检测人脸
        // The pixels are copied into a buffer that only this coroutine uses after this point, so
        // detection runs off the GL thread while rendering goes on.
        GlobalScope.launch(Dispatchers.Default) {
            printLog(TAG, "当前协程：${Thread.currentThread().name}")
            buffer.rewind()
            // glReadPixels yields bytes in R,G,B,A order, the same layout ARGB_8888 uses in
            // memory, so copyPixelsFromBuffer needs no channel swap.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.copyPixelsFromBuffer(buffer)
            // FaceDetector accepts only RGB_565 bitmaps, hence this converted copy.
            val detectBitmap = bitmap.copy(Bitmap.Config.RGB_565, true)
            //构建人脸检测
            val faceDetector = FaceDetector(detectBitmap.width, detectBitmap.height, 5)
            val faces = arrayOfNulls<FaceDetector.Face>(5)
            //获取人脸数据
            val num = faceDetector.findFaces(detectBitmap, faces)
            if (!detectBitmap.isRecycled) {
                //释放内存资源
                detectBitmap.recycle()
            }
            buffer.clear()
            printLog(TAG, "--------faceNum: $num")
            // invokeMethod must run on the platform thread, so the result is posted to Main; Dart
            // gets hasFace true when num is 1 to 5 and false when it is 0.
            withContext(Dispatchers.Main) {
                mPageChannel?.invokeMethod(
                    "detectFaces",
                    mapOf(
                        "hasFace" to (num > 0)
                    )
                )
            }
        }
        //9.删除OpenGL的RBO
        GLES20.glDeleteRenderbuffers(1, IntBuffer.wrap(tempRenderBuffers))
        //10.删除创建的FBO
        GLES20.glDeleteFramebuffers(1, IntBuffer.wrap(tempFrameBuffers))
        //11.还原OpenGL默认FBO
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, curFrameBufferValue[0])
    }

    /**
     * 打开或关闭美颜<br>
     * 注<br>
     * 说明:这里只是关闭美颜渲染，不是释放资源
     * @param open
     */
    private fun openBeauty(open: Boolean?) {
        // A null argument keeps the current state; false only makes textureProcessOnGPU skip
        // rendering, while the renderer and its settings remain for a later true.
        printLog(TAG, "handleOpenBeauty=>isOpen=$open")
        open?.apply {
            isBeautyOpen = this
        }
    }

    /**
     * Open beauty skin
     * 处理Flutter部分美肤功能的开关
     * @param open 是否打开
     */
    private fun openBeautySkin(open: Boolean?) {
        printLog(TAG, "handleOpenBeautySkin=>isOpen=$open")
        // A missing argument is ignored; the flag is stored even without a renderer, and
        // setFloatBeauty uses it to decide whether to switch skin on again.
        open ?: return
        this.isOpenSkin = open
        this.mBeautyRender?.switchBeautyType(BeautyType.BEAUTY_SKIN, open)
    }

    /**
     * Open beauty shape
     * 处理Flutter部分美型功能的开关
     * @param open 是否打开
     */
    private fun openBeautyShape(open: Boolean?) {
        printLog(TAG, "handleOpenBeautyShape=>isOpen=$open")
        // Same pattern as openBeautySkin, for shape processing.
        open ?: return
        this.isOpenShape = open
        this.mBeautyRender?.switchBeautyType(BeautyType.BEAUTY_SHAPE, open)
    }

    /**
     * Close beauty filter
     * 处理Flutter部分关闭美颜滤镜的处理
     */
    private fun closeBeautyFilter() {
        printLog(TAG, "handleCloseBeautyFilter...")
        // Passes null as the filter effect; setFloatFilter is the way to install one again.
        this.mBeautyRender?.onUpdateFilterEffect(null)
    }

    /**
     * Set float beauty
     * 处理Flutter部分[美颜强度]
     * @param name 名称
     * @param value 强度值
     */
    private fun setFloatBeauty(name: String?, value: Double?) {
        if (name.isNullOrEmpty() || value == null) {
            return
        }
        // Normalises to enum-constant form, e.g. " BeautyType.whiten " becomes
        // "BEAUTYTYPE_WHITEN"; the three skin names match in that form and every other name counts
        // as shape.
        val cName = name.trim().replace(".", "_").uppercase()
        //根据美颜算法的算法类别，自动打开对应的开关
        when (cName) {
            "BEAUTYTYPE_REDDEN", "BEAUTYTYPE_WHITEN", "BEAUTYTYPE_SMOOTH" -> {
                //在使用美肤算法时
                if (!this.isOpenSkin) {
                    this.isOpenSkin = true
                    //尝试打开美肤开关
                    this.mBeautyRender?.switchBeautyType(BeautyType.BEAUTY_SKIN, true)
                }
            }

            else -> {
                //在使用美型算法时
                if (!this.isOpenShape) {
                    this.isOpenShape = true
                    //尝试打开美型开关
                    this.mBeautyRender?.switchBeautyType(BeautyType.BEAUTY_SHAPE, true)
                }
            }
        }
        // valueOf throws IllegalArgumentException for a name with no matching constant; the shape
        // switch above has already run by then, and the exception leaves onMethodCall before
        // result.success.
        val mapName: String = BeautyShapeAndSkin.valueOf(cName).value
        printLog(
            TAG,
            "handleSetFloatBeauty>>>cName=$cName，mapName=$mapName，value=$value，isOpenSkin=$isOpenSkin，isOpenShape=$isOpenShape，isBeautyOpen=$isBeautyOpen"
        )
        //对美颜强度进行映射
        val effect = BeautyEffect(
            effectName = mapName,
            value = value,
            defaultValue = 0.5,
            valueRange = ValueRange(min = 0.0, max = 1.0)
        )
        // The value goes through as given with a 0.0–1.0 range and 0.5 default; this method does
        // no clamping.
        this.mBeautyRender?.onUpdateBeautyEffect(effect)
    }

    /**
     * Set float filter
     * 处理Flutter部分[滤镜强度]
     * @param name 名称
     * @param value 强度
     */
    private fun setFloatFilter(name: String?, value: Double?) {
        printLog(TAG, "handleSetFloatFilter>>>name=$name value=$value")
        if (name.isNullOrEmpty() || value == null) {
            return
        }
        // Only uppercased, not trimmed or dot-converted, so e.g. "abc" is looked up as "ABC"; an
        // unknown name makes valueOf throw before result.success.
        val cName = name.uppercase()
        val mapName = BeautyLut.valueOf(cName).value
        val effect = BeautyEffect(
            effectName = mapName,
            value = value,
            defaultValue = 0.5,
            valueRange = ValueRange(min = 0.0, max = 1.0)
        )
        this.mBeautyRender?.onUpdateFilterEffect(effect)
    }

    /**
     * Set bool beauty
     *
     * 处理Flutter部分布尔算法参数
     * @param name
     * @param value
     */
    private fun setBoolBeauty(name: String?, value: Boolean?) {
        printLog(TAG, "handleSetBoolBeauty>>>name=$name value=$value")
        if (name.isNullOrEmpty() || value == null) return
        // Only the exact name "BeautyType.sharpen", after trimming, has an effect; any other name
        // is ignored without error.
        when (name.trim()) {
            "BeautyType.sharpen" -> {
                val effect = SharpenBeautyEffect(sharpenEnable = value)
                this.mBeautyRender?.onUpdateBeautyEffect(effect)
                // Sharpen is sent as a beauty effect and the skin type is switched on with it;
                // isOpenSkin is not updated here.
                this.mBeautyRender?.switchBeautyType(BeautyType.BEAUTY_SKIN, true)
            }
        }
    }

    /**
     * 处理Flutter部分字符串算法参数
     */
    private fun setStringBeauty(name: String?, value: String?) {
        printLog(TAG, "handleSetStringBeauty>>>name=$name value=$value")
        if (name.isNullOrEmpty()) {
            return
        }
    }

    /**
     * 处理Flutter部分释放美颜资源
     */
    @UiThread
    private fun releaseBeauty() {
        // Orientation updates are unregistered first, then the renderer is destroyed under the
        // render lock so no frame is mid-render while it goes.
        printLog(TAG, "释放美摄资源...currThread=${Thread.currentThread().name}")
        /**--------释放资源--------**/
        //反注册方向监听
        ScreenOrientationHelper.unRegister()
        //释放美颜渲染器
        synchronized(this) {
            this.mBeautyRender?.destroy()
            this.mBeautyRender = null
        }
        /**--------更新状态--------**/
        //标记美颜库已经释放资源
        this.isRelease = true
        //更新关键参数
        this.isBeautyOpen = false
        // With these reset, textureProcessOnGPU returns -1, and after a new init the next
        // setFloatBeauty switches skin or shape on again.
        this.isOpenSkin = false
        this.isOpenShape = false
    }
}
