/*
 * Wires the streaming features to Flutter. On engine attach it builds the LanSong and push-stream
 * bridges, and a StreamViewFactory registered as the platform view type valdenor.com/stream_view.
 * It also builds a BeautyBridge that shares the factory and the page channel. Native layer events
 * reach Dart through PageChannelCallBack on valdenor.com/page_channel, and foreground and
 * background changes reported to the companion's mCallBack travel on the same channel. Activity
 * attach hands the FlutterActivity to each component; only the push bridge also initialises its
 * SDK at that point.
 */
package com.valdenor.stream

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.valdenor.stream.bridge.BeautyBridge
import com.valdenor.stream.bridge.LanSongBridge
import com.valdenor.stream.bridge.PushStreamBridge
import com.valdenor.stream.callback.NativeToFlutterCallBack
import com.valdenor.stream.view.StreamViewFactory
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class StreamFlutterPlugin : FlutterPlugin, ActivityAware {

    /**
     * 全局ApplicationContext
     */
    private lateinit var mContext: Context

    private lateinit var mMessenger: BinaryMessenger
    private lateinit var mPageChannel: MethodChannel
    /**
     * All four are created in onAttachedToEngine and never set back to null. Being nullable lets
     * the activity callbacks skip them if the engine has not attached.
     */
    private var mLanSongBridge: LanSongBridge? = null
    private var mPushStreamBridge: PushStreamBridge? = null
    private var mStreamViewFactory: StreamViewFactory? = null
    private var mBeautyBridge: BeautyBridge? = null

    companion object {
        private const val TAG: String = "StreamFlutterPlugin"

        /**
         * 推流画面（绿幕相机）平台视图的类型 id
         */
        const val STREAM_VIEW_TYPE: String = "valdenor.com/stream_view"

        /**
         * 图层顺序（LayerPos 取值）
         */
        @set:JvmName("putIndexList")
        var indexList: MutableList<Int> = mutableListOf()

        /**
         * 外部设置美颜视频的索引集合
         */
        fun setIndexList(indexList: List<Int>) {
            // toMutableList copies the input, so later edits to the caller's list leave the stored
            // order unchanged. The property's own setter is exposed to Java as putIndexList, which
            // keeps it from clashing with this method's JVM signature.
            Companion.indexList = indexList.toMutableList()
        }

        /**
         * 把通用Toast统一处理
         *
         * @param context 全局上下文实例
         * @param str     Toast的内容
         */
        fun showZdyToast(context: Context?, str: String?) {
            val inflater = LayoutInflater.from(context)
            // 获取自定义布局view
            val view: View = inflater.inflate(R.layout.stream_toast_text, null)
            val textView: TextView = view.findViewById(R.id.toast)
            textView.text = str
            val toast = Toast(context)
            toast.view = view
            toast.duration = Toast.LENGTH_SHORT
            // Centres the toast with zero offset instead of the default bottom position.
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }


        /**
         * 全局设置app前后台切换的回调
         */
        var mCallBack: ForBgCallBack? = null

        /**
         * Only one callback is held, and a new registration replaces the old one. For example, a
         * second engine attach sends foreground events to the newest page channel.
         */
        fun registerForBgCallBack(callBack: ForBgCallBack) {
            mCallBack = callBack
        }


        /**
         * 日志输出入口（当前不输出任何内容）
         *
         * @param TAG      TAG
         * @param msg      内容信息
         * @param priority 输出级别
         */
        fun printLog(TAG: String, msg: String, priority: Int = 3) {
        }
    }




    /**
     * onAttachedToEngine调用后触发
     *
     * @param binding 与FLUTTER通信的桥梁
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // printLog has an empty body, so these lifecycle messages produce no output.
        printLog(TAG, "PluginAndroid->>>onAttachedToEngine")

        this.mContext = binding.applicationContext
        this.mMessenger = binding.binaryMessenger
        this.mPageChannel = MethodChannel(this.mMessenger, "valdenor.com/page_channel")
        this.mLanSongBridge = LanSongBridge(mContext, mMessenger)
        this.mPushStreamBridge = PushStreamBridge(mContext, mMessenger)
        // The callback is attached before registration, so it is already in place when Flutter can
        // first request a stream_view from the factory.
        this.mStreamViewFactory = StreamViewFactory().also {
            it.invokeNativeToFlutter(PageChannelCallBack(mPageChannel))
            binding.platformViewRegistry.registerViewFactory(STREAM_VIEW_TYPE, it)
        }
        // Built after the factory because it takes mStreamViewFactory; built earlier, it would
        // receive null.
        this.mBeautyBridge = BeautyBridge(mStreamViewFactory, mMessenger, mPageChannel)

        // 全局监听，当应用处于前后台时触发
        registerForBgCallBack(object : ForBgCallBack {
            override fun onForeground() {
                printLog(TAG, "LifecycleObserver->应用回到前台")
                // Sent with no arguments, so Dart tells the two states apart only by method name.
                mPageChannel.invokeMethod("onForeground", null)
            }

            override fun onBackground() {
                printLog(TAG, "LifecycleObserver->应用退到后台")
                mPageChannel.invokeMethod("onBackground", null)
            }
        })
    }

    /**
     * 与Flutter解除绑定后触发
     *
     * @param binding 与FLUTTER通信的桥梁
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        printLog(TAG, "PluginAndroid->>>onDetachedFromEngine")

        mLanSongBridge?.onDetachedFromEngine()
        mPushStreamBridge?.onDetachedFromEngine()
        mBeautyBridge?.onDetachedFromEngine()
        // Clearing mCallBack stops lifecycle events from reaching this channel. mPageChannel and
        // the bridges themselves stay referenced.
        mCallBack = null
    }

    /**
     * 与Activity绑定后触发
     *
     * @param binding 与FLUTTER通信的桥梁
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        printLog(TAG, "PluginAndroid->>>onAttachedToActivity")

        // 获取被绑定的Activity实例
        val mainActivity = binding.activity as FlutterActivity
        this.mLanSongBridge?.bindActivity(mainActivity)
        this.mStreamViewFactory?.bindActivity(mainActivity)
        this.mBeautyBridge?.bindActivity(mainActivity)
        this.mPushStreamBridge?.bindActivityAndInitSdk(mainActivity)
    }

    /**
     * 配置变更后重新绑定Activity时触发
     *
     * @param binding 与FLUTTER通信的桥梁
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        printLog(TAG, "PluginAndroid->>>onReattachedToActivityForConfigChanges")

        // Re-running attach binds the recreated activity to every component and calls
        // bindActivityAndInitSdk again.
        onAttachedToActivity(binding);
    }

    override fun onDetachedFromActivity() {
        printLog(TAG, "PluginAndroid->>>onDetachedFromActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }
}

/**
 * 原生图层事件经 page_channel 通知 Flutter，方法名与回调同名
 */
private class PageChannelCallBack(private val channel: MethodChannel) : NativeToFlutterCallBack {
    /**
     * Each call passes no result callback, so Dart's return values are ignored and every method
     * returns Unit.
     */
    override fun setBeforeLayerTileWidth(index: Int, tiled: Boolean) =
        channel.invokeMethod("setBeforeLayerTileWidth", mapOf("index" to index, "tiled" to tiled))

    override fun finishPage() = channel.invokeMethod("finishPage", null)

    override fun layerDoubleClick(foregroundType: String) =
        channel.invokeMethod("layerDoubleClick", mapOf("foregroundType" to foregroundType))

    override fun reGroupCameraLayer() = channel.invokeMethod("reGroupCameraLayer", null)

    override fun changeGoodsSceneType(sceneType: Int) =
        channel.invokeMethod("changeGoodsSceneType", mapOf("sceneType" to sceneType))

    override fun hideAssistVideoLayer() = channel.invokeMethod("hideAssistVideoLayer", null)

    override fun assistVideoLayerMoveEnd() = channel.invokeMethod("assistVideoLayerMoveEnd", null)

    override fun editPendant(index: Int) = channel.invokeMethod("editPendant", mapOf("index" to index))

    override fun deletePendant(index: Int) = channel.invokeMethod("deletePendant", mapOf("index" to index))

    override fun deleteArtTextLayer() = channel.invokeMethod("deleteArtTextLayer", null)

    override fun deleteForegroundLayer(index: Int) =
        channel.invokeMethod("deleteForegroundLayer", mapOf("index" to index))
}
