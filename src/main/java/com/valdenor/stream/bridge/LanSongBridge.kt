/*
 * Connects a Flutter method channel and an event channel to native Android actions. The method
 * channel dispatches named calls to handlers that reset push settings, store the layer order,
 * report transmitted bytes, open other installed apps by package name and report the system name.
 * Video trimming answers the method call at once and delivers its outcome later through the event
 * channel. A constructor given a messenger registers both channels, and bindActivity must run
 * before any app-launch call can succeed. Trimming runs in a background coroutine and posts an
 * onSuccess or onFail map to the event sink on the main thread.
 */
package com.valdenor.stream.bridge

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.text.TextUtils
import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.stream.StreamFlutterPlugin.Companion.printLog
import com.valdenor.stream.StreamFlutterPlugin.Companion.setIndexList
import com.valdenor.stream.StreamFlutterPlugin.Companion.showZdyToast
import com.valdenor.stream.utils.HarmonyUtils
import com.valdenor.stream.utils.VideoUtil2
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused")
class LanSongBridge : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

  companion object {
    private const val TAG = "LanSongBridge"

    /**
     * Suffix of each trimmed output file name, placed after a cut_ prefix and the current time in
     * milliseconds.
     */
    private const val MATTING_VIDEO_CUT_TMP_SUFFIX = ".cut.tmp.mp4"
    /**
     * Trims whose end minus start is at or below this many milliseconds are refused; start 1000
     * and end 3000 give 2000, which is rejected.
     */
    private const val MIN_EXTRACT_VIDEO_DURATION = 2000 //毫秒

    /**
     * 是否运行人脸检测
     */
    @Volatile
    var sRunFaceDetect = false
  }

  private var mContext: Context? = null
  private var mActivity: Activity? = null
  private var mMessenger: BinaryMessenger? = null
  private var mLanSongChannel: MethodChannel? = null
  private var mEventChannel: EventChannel? = null
  /**
   * Set by onListen and cleared by onCancel; trim results sent while it is null are dropped.
   */
  private var mEventSink: EventChannel.EventSink? = null
  private var mLanSongIsInit = false

  constructor()

  /**
   * 构造方法
   */
  constructor(context: Context?, binaryMessenger: BinaryMessenger?) : this() {
    printLog(TAG, "execute constructor...")
    mContext = context
    mMessenger = binaryMessenger
    // Without a messenger no method channel is created, so no method calls reach this handler.
    mLanSongChannel = mMessenger?.let {
      MethodChannel(it, "valdenor.com/live_stream")
    }
    mLanSongChannel?.setMethodCallHandler(this)

    // Registering this object as stream handler lets onListen and onCancel track whether a Dart
    // listener exists.
    mEventChannel = EventChannel(binaryMessenger, "valdenor.com/live_stream/trimVideo_events").apply {
      setStreamHandler(this@LanSongBridge)
    }
  }

  fun bindActivity(act: Activity) {
    mActivity = act
  }

  /**
   * 释放
   */
  fun onDetachedFromEngine() {
    // Handlers are unregistered before the references are dropped so no further calls or listens
    // arrive; the stored event sink and activity are left as they are.
    mLanSongChannel?.setMethodCallHandler(null)
    mLanSongChannel = null
    mEventChannel?.setStreamHandler(null)
    mEventChannel = null
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    printLog(TAG, "onListen>>>eventChannel 建立连接")
    mEventSink = events
  }

  override fun onCancel(arguments: Any?) {
    printLog(TAG, "onCancel>>>eventChannel 断开连接")
    mEventSink = null
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // Every call except showArtTextLayer is logged with its arguments; that name has no branch
    // below, so it still ends in notImplemented.
    if (!TextUtils.equals(call.method, "showArtTextLayer")) {
      printLog(TAG, "method=${call.method}，params=${call.arguments}")
    }
    // Each branch answers result exactly once and returns, so only unmatched method names reach
    // notImplemented.
    when (call.method) {
      "setAllLayerIndex" -> {
        handleSetAllLayerIndexes(call.argument<List<Int>>("layerIndexList"))
        result.success(null)
        return
      }
      // 释放原生资源
      "release" -> {
        handleRelease()
        result.success(null)
        return
      }
        "applicationDidBecomeActive" -> {
          handleApplicationDidBecomeActive()
          result.success(null)
          return;
        }
      // 返回视频发送总流量
      "getTotalSentBytes" -> {
        // Answers with the device-wide count of bytes transmitted since boot, not only this app's
        // traffic.
        result.success(TrafficStats.getTotalTxBytes())
        return
      }
      "setMattingGreenMin" -> {
        handleSetMattingGreenMin(call.argument<Double>("value"), call.argument<String>("type"))
        result.success(null)
        return
      }
      "setMattingGreenMax" -> {
        handleSetMattingGreenMax(call.argument<Double>("value"), call.argument<String>("type"))
        result.success(null)
        return
      }
      "jumpToMTAnchor" -> {
        // With no bound activity the call answers false without trying to launch anything.
        mActivity?.also {
          val success = handleJumpToApp(it, "com.meituan.mliveanchor", "请先安装美团直播")
          result.success(success)
        } ?: result.success(false)
        return
      }
      "jumpToTaoLive4Anchor" -> {
        mActivity?.also {
          val success = handleJumpToApp(it, "com.taobao.live4anchor", "请先安装淘宝主播")
          result.success(success)
        } ?: result.success(false)
        return
      }
      "jumpToTikTok" -> {
        // 跳转 TikTok 国际版： com.zhiliaoapp.musically、com.ss.android.ugc.trill
        mActivity?.also {
          // Package names are tried in array order and the first one that launches wins; no toast
          // is shown when none of them can be opened.
          val success = handleJumpToApps(it, arrayOf("com.ss.android.ugc.trill", "com.zhiliaoapp.musically"))
          result.success(success)
        } ?: result.success(false)
        return
      }
      "jumpToDyApp" -> {
        mActivity?.also {
          val success = handleJumpToApp(it, "com.ss.android.ugc.aweme", "请先安装抖音")
          result.success(success)
        } ?: result.success(false)
        return
      }
      "jumpToReadBook" -> {
        mActivity?.also {
          val success = handleJumpToApp(it, "com.xingin.xhs", "请先安装小红书")
          result.success(success)
        } ?: result.success(false)
        return
      }
      "applicationDidEnterBackground" -> {
        handleApplicationDidEnterBackground()
        result.success(null)
        return
      }
        "trimVideo" -> {
          // Success is returned at once; the trim outcome arrives later as an event map.
          handleTrimVideo(call.argument<String>("videoPath"),call.argument<String>("startTime"),call.argument<String>("endTime"))
          result.success(null)
          return
        }
      "getDeviceSystemName" -> {
        val success = if (HarmonyUtils.isHarmonyOs()) {
          "HarmonyOS"
        } else {
          "Android"
        }
        result.success(success)
        return
      }
    }
    result.notImplemented()
  }

  /**
   * Opens the launcher entry of the package; when there is no launch intent or the start throws
   * ActivityNotFoundException, it shows toastMessage and returns false.
   */
  private fun handleJumpToApp(activity: Activity, packageName: String, toastMessage: String): Boolean {
    try {
      val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
      return if (intent != null) {
        activity.startActivity(intent)
        true
      } else {
        showZdyToast(activity, toastMessage)
        false
      }
    } catch (ignored: ActivityNotFoundException) {
      showZdyToast(activity, toastMessage)
    }
    return false
  }

  /**
   * Same lookup as handleJumpToApp but silent on failure, so handleJumpToApps can try several
   * packages in turn.
   */
  private fun handleJumpToAppWithoutMessage(activity: Activity, packageName: String): Boolean {
    try {
      val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
      return if (intent != null) {
        activity.startActivity(intent)
        true
      } else {
        false
      }
    } catch (ignored: ActivityNotFoundException) {

    }
    return false
  }

  private fun handleJumpToApps(activity: Activity, packageNames: Array<String>): Boolean {
    for (packageName in packageNames) {
      if (handleJumpToAppWithoutMessage(activity, packageName)) {
        return true
      }
    }
    return false
  }

  private fun handleSetAllLayerIndexes(indexList: List<Int>?) {
    printLog(TAG, "PluginAndroid->handleSetAllLayerIndexes->size=${indexList?.size}")
    // A null or empty list leaves the previously set index list untouched.
    if (indexList.isNullOrEmpty()) {
      return
    }
    setIndexList(indexList)
  }

  private fun handleSetMattingGreenMin(value: Double?, type: String?) {
    if (value == null) {
      return
    }
    printLog(TAG, "PluginAndroid->handleSetMattingGreenMin>>>value=$value")
  }

  private fun handleSetMattingGreenMax(value: Double?, type: String?) {
    if (value == null) {
      return
    }
    printLog(TAG, "PluginAndroid->handleSetMattingGreenMax>>>type=$value")
  }

  private fun handleRelease() {
    printLog(TAG, "PluginAndroid->释放原生资源")
    mLanSongIsInit = false
    // Resets shared push settings held by PushStreamBridge and the engine: music volume 0.0, audio
    // volume 0, microphone on and silent mode off.
    PushStreamBridge.mMusicVolume = 0.0
    PushStreamBridge.mAudioVolume = 0
    EngineProxy.getInstance().setUseMic(true)
    EngineProxy.getInstance().setOpenSilent(false)
  }

  private fun handleApplicationDidEnterBackground() {
  }

  private fun handleApplicationDidBecomeActive() {
  }

  private fun handleTrimVideo(videoPath: String?, startTime: String?, endTime: String?) {
    printLog(TAG, "handleTrimVideo>>>videoPath=${videoPath}，startTime=${startTime}，endTime=${endTime}")
    // Missing or empty arguments fail at once through the event sink, on the calling thread.
    if (videoPath.isNullOrEmpty() || startTime.isNullOrEmpty() || endTime.isNullOrEmpty()) {
      val map = mapOf("event" to "onFail", "errMsg" to "上游参数异常")
      mEventSink?.success(map)
      return
    }
    // Both times are whole milliseconds; for start 500 and end 2500 the span 2000 is not above
    // MIN_EXTRACT_VIDEO_DURATION, so the trim is refused.
    if (endTime.toLong() - startTime.toLong() <= MIN_EXTRACT_VIDEO_DURATION) {
      CoroutineScope(Dispatchers.Main).launch {
        // cancel() only marks the new scope cancelled; nothing after it suspends, so the block
        // still runs to its end and the failure map is sent on the main thread.
        cancel()
        val map = mapOf("event" to "onFail", "errMsg" to "裁剪后不得小于2秒")
        mEventSink?.success(map)
      }
      return
    }

    // The cut runs off the main thread; any exception from the directory lookup, path building or
    // cutVideo becomes an onFail event.
    GlobalScope.launch {
      try {
        val startTimeL = startTime.toLong()
        val endTimeL = endTime.toLong()
        val saveFileDir = getTmpDir(mContext)
        val saveFileName = "cut_${System.currentTimeMillis()}$MATTING_VIDEO_CUT_TMP_SUFFIX"
        val saveFilePath = saveFileDir.absolutePath + File.separator + saveFileName
        printLog(TAG, "handleTrimVideo>>>裁剪中>saveFilePath=$saveFilePath")
        // cutVideo takes seconds, so 1500 ms and 4500 ms become 1.5 and 4.5.
        VideoUtil2.cutVideo(videoPath, saveFilePath, startTimeL / 1000.0, endTimeL / 1000.0)

        // 切换到主线程
        withContext(Dispatchers.Main) {
          // The success map carries the output path so the Dart side can use the trimmed file.
          val map = mapOf("event" to "onSuccess","trimVideoPath" to saveFilePath)
          mEventSink?.success(map)
        }
      } catch (e: Exception) {
        e.printStackTrace()
        // 切换到主线程
        withContext(Dispatchers.Main) {
          val map = mapOf("event" to "onFail","errMsg" to "裁剪失败")
          mEventSink?.success(map)
        }
      }
    }
  }

  /**
   * Returns the app's external tmp files directory and replaces a plain file of that name with a
   * directory; a null context or a null directory from getExternalFilesDir throws
   * NullPointerException, which the trim coroutine catches.
   */
  private fun getTmpDir(context: Context?): File {
    val tmpDir = context?.getExternalFilesDir("tmp")!!
    if (tmpDir.exists()) {
      if (!tmpDir.isDirectory) {
        tmpDir.delete()
        tmpDir.mkdirs()
      }
    } else {
      tmpDir.mkdirs()
    }
    return tmpDir
  }
}
