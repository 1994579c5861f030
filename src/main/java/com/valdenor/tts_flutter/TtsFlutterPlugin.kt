/*
 * Bridges Flutter platform channels to native speech synthesis, audio-file transcription and
 * video-to-audio extraction. The "valdenor.com/tts" and "valdenor.com/filetranscriber" channels
 * share onMethodCall, where aiManager synthesizes text and streams audio either to an AudioPlayer
 * for playback or to a FileOutputStream. The "valdenor.com/tts_save" channel has its own inline
 * handler that drives ttsSaveManager and only writes files. Results reach Dart asynchronously as
 * maps keyed by "event", posted on mainScope to the matching event sink. The listeners that drive
 * playback and save completion are registered only by the "init" calls, and everything set up in
 * onAttachedToEngine is released in onDetachedFromEngine.
 */
package com.valdenor.tts_flutter

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.valdenor.tts_flutter.media.audio.AudioExtractTools
import com.valdenor.tts_flutter.media.audio.play.AudioPlayer
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class TtsFlutterPlugin: FlutterPlugin, MethodCallHandler {
  /**
   * Application context from the engine binding; every path that touches storage or the managers
   * dereferences it with !!, so those calls only work between attach and detach.
   */
  private var context: Context? = null

  private var playTtsChannel: MethodChannel? = null
  private var saveTtsChannel: MethodChannel? = null

  private var ttsEventChannel: EventChannel? = null
  private var bgTtsEventChannel: EventChannel? = null

  /**
   * Stays null until Dart listens on "valdenor.com/tts/save_events"; it is internal, so code
   * outside this class in the module can post events through it.
   */
  internal var ttsEventSink: EventChannel.EventSink? = null
  internal var bgTtsEventSink: EventChannel.EventSink? = null

  internal val mainScope = MainScope()
  /**
   * Created on first access by the given initializer; used only by the tts channel paths in
   * onMethodCall, playTts, stopPlayAndTts and saveTtsFile.
   */
  private val aiManager: AiNuiTextImpl by lazy(TtsFlutterPluginAiManagerClosure2)

  /**
   * Used only by the tts_save channel handler and saveTtsFileNew, so a background save keeps its
   * own listener, stream and callback fields apart from the playback path.
   */
  private val ttsSaveManager: AiNuiTextImpl by lazy(TtsFlutterPluginTtsSaveManagerClosure2)

  private var mAudioPlayer: AudioPlayer? = null

  /**
   * Completion callback of the current foreground save; onEnd or onError calls it once and then
   * clears it, so each save reports a single outcome.
   */
  private var saveCompleteAction: ((Boolean, String?) -> Unit)? = null
  internal var bgSaveCompleteAction: ((Boolean, String?) -> Unit)? = null

  /**
   * Cache-file path of the current foreground save; read again on success so the finished file can
   * be copied out.
   */
  private var mSaveFilePath = ""
  internal var mSaveFilePathNew = ""
  /**
   * A non-null stream marks the current aiManager job as a file save, which the onStart listener
   * checks to skip playback.
   */
  private var fileOutputStream: FileOutputStream? = null
  internal var saveFileOutputStream: FileOutputStream? = null
  /**
   * Text of the most recent synthesis request, shared by both channels' handlers.
   */
  internal var desc = ""
  private var fontNameValue = ""
  /**
   * volume, speed and fontNameValue are also written into every generated file name by
   * getFileName.
   */
  private var volume = 1.0f
  private var speed = 1.0f

  private val asrManager: AsrManager by lazy(TtsFlutterPluginAsrManagerClosure2)

  private var asrChannel: MethodChannel? = null
  private var asrEventChannel: EventChannel? = null
  internal var asrEventSink: EventChannel.EventSink? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext

    playTtsChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/tts")
    // The plugin itself handles this channel through onMethodCall.
    playTtsChannel?.setMethodCallHandler(this)

    saveTtsChannel =
      MethodChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/tts_save")
    // Inline handler that mirrors the foreground commands but routes them to ttsSaveManager and
    // the bg-prefixed fields.
    saveTtsChannel?.setMethodCallHandler { call, result ->
      when (call.method) {
        "getPlatformVersion" -> {
          result.success("Android ${android.os.Build.VERSION.RELEASE}")
        }

        "init" -> {
          val appKey = call.argument<String>("appKey") ?: ""
          val securityToken = call.argument<String>("securityToken") ?: ""
          val url = call.argument<String>("url") ?: ""
          ttsSaveManager.initialize(context!!, appKey, securityToken, url)
          // Registers the background listener on ttsSaveManager; the receiving plugin instance is
          // passed to the callbacks that take it.
          setBgTtsAudioTrackListener(
            onStart = TtsFlutterPluginOnAttachedToEngineClosure1x1,
            onEnd = TtsFlutterPluginOnAttachedToEngineClosure1x2(this),
            onPause = TtsFlutterPluginOnAttachedToEngineClosure1x3,
            onResume = TtsFlutterPluginOnAttachedToEngineClosure1x4,
            onError = TtsFlutterPluginOnAttachedToEngineClosure1x5(this),
            sendAudioData = TtsFlutterPluginOnAttachedToEngineClosure1x6
          )
          result.success(null)
        }

        "saveTTS" -> {
          desc = call.argument<String>("content") ?: ""

          // Cancels any synthesis still running on ttsSaveManager before saveTtsFileNew opens a
          // new output file.
          ttsSaveManager.cancelTts()
          this.saveTtsFileNew(desc, TtsFlutterPluginOnAttachedToEngineClosure1x7(this))
          // Answers at once; the save outcome is delivered later through the callback handed to
          // saveTtsFileNew.
          result.success(null)
        }

        "setTTSVolume" -> {
          // Volume arrives as a string and is parsed here; a missing argument throws on !!, and a
          // non-numeric one throws NumberFormatException.
          volume = call.argument<String>("volume")!!.toFloat()
          ttsSaveManager.setVolume(volume)
          result.success(null)

        }

        "setTTSSpeed_level" -> {
          speed = call.argument<String>("speed_level")!!.toFloat()
          ttsSaveManager.setSpeedLevel(speed)
          result.success(null)
        }

        "setTTSFont_name" -> {
          fontNameValue = call.argument<String>("font_name")!!
          ttsSaveManager.setFontName(fontNameValue)
          result.success(null)
        }

        "stopTTS" -> {
          ttsSaveManager.cancelTts()
          desc = ""
          // Detaches the completion callback installed by saveTtsFileNew.
          bgSaveCompleteAction = null
          result.success(null)

        }

        else -> {
          result.notImplemented()
        }
      }
    }

    ttsEventChannel =
      EventChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/tts/save_events")
    ttsEventChannel?.setStreamHandler(
      object : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
          // This method is called when the EventChannel starts listening.
          Log.i(TAG, "ttsEventSink onListen")
          // Each new listen replaces the stored sink.
          ttsEventSink = eventSink
        }

        override fun onCancel(arguments: Any?) {
          // This method is called when the EventChannel ends the event stream.
          Log.i(TAG, "ttsEventSink onCancel")
        }
      }
    )

    bgTtsEventChannel =
      EventChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/tts/save_events_bg")
    bgTtsEventChannel?.setStreamHandler(
      object : EventChannel.StreamHandler {
        override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
          // This method is called when the EventChannel starts listening.
          Log.i(TAG, "ttsEventSink onListen")
          // Sink for events from the background save channel, replaced on each listen.
          bgTtsEventSink = eventSink
        }

        override fun onCancel(arguments: Any?) {
          // This method is called when the EventChannel ends the event stream.
          Log.i(TAG, "ttsEventSink onCancel")
        }
      }
    )

    //语音识别
    asrChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/filetranscriber")
    // Both this channel and "valdenor.com/tts" use onMethodCall, so every method name there
    // answers on either channel.
    asrChannel?.setMethodCallHandler(this)
    asrEventChannel =
      EventChannel(flutterPluginBinding.binaryMessenger, "valdenor.com/filetranscriber/events")
    asrEventChannel?.also {
      it.setStreamHandler(
        object : EventChannel.StreamHandler {
          override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink) {
            // This method is called when the EventChannel starts listening.
            Log.i(TAG, "asrEventSink onListen " + eventSink)
            // Transcription and extraction results are sent through this sink; until Dart listens
            // it is null and those events are dropped by the ?. calls.
            asrEventSink = eventSink
            Log.i(TAG, "asrEventSink " + this@TtsFlutterPlugin)
          }

          override fun onCancel(arguments: Any?) {
            // This method is called when the EventChannel ends the event stream.
            Log.i(TAG, "asrEventSink onCancel")
          }

        }
      )
    }

    Log.i(TAG, "onAttachedToEngine")
  }

  /**
   * Single dispatcher for the playback, file-save, transcription and extraction commands; every
   * branch answers result at once and reports later work through event sinks.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    Log.i(TAG, "onMethodCall call.method=${call.method}")
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${android.os.Build.VERSION.RELEASE}")
      }

      "init" -> {
        val appKey = call.argument<String>("appKey") ?: ""
        val securityToken = call.argument<String>("securityToken") ?: ""
        val url = call.argument<String>("url") ?: ""
        // The "init" call must come before startTTS or saveTTS, because only this branch installs
        // the listener that feeds audio to the player and fires save completion.
        aiManager.initialize(context!!, appKey, securityToken, url)
        setTtsAudioTrackListener(
          onStart = {
            Log.i(TAG, "AudioTrack onStart mAudioPlayer?.startPlayTTs()")
            // Only play directly when not saving to a file
            if (this.fileOutputStream == null) {
              // When the job is not a file save, starts the player that sendAudioData has been
              // feeding.
              mAudioPlayer?.startPlayTTs()
            }
          },
          onEnd = {
            Log.i(TAG, "AudioTrack onEnd ")
            mAudioPlayer?.changeWriteStateFinish()
            saveCompleteAction?.also { action ->
              action(true, null)
              // Clearing after the call keeps a later onEnd or onError from reporting the same
              // save twice.
              saveCompleteAction = null
            }

          },
          onPause = {
            Log.i(TAG, "AudioTrack onPause ")
            mAudioPlayer?.pausePlay()
          },
          onResume = {
            Log.i(TAG, "AudioTrack onResume ")
            mAudioPlayer?.resumePlay()

          },
          onError = { errorMsg ->
            Log.i(TAG, "AudioTrack onError " + errorMsg)
            mAudioPlayer?.changeWriteStateFinish()
            saveCompleteAction?.also { action ->
              action(false, errorMsg)
              saveCompleteAction = null
            }
            mAudioPlayer?.stopPlay()
            mAudioPlayer = null

          },
          sendAudioData = { data ->
            mAudioPlayer?.sendAudioData(data)

          })
        result.success(null)
      }

      "setTTSVolume" -> {
        volume = call.argument<String>("volume")!!.toFloat()
        aiManager.setVolume(volume)
        result.success(null)
      }

      "setTTSSpeed_level" -> {
        speed = call.argument<String>("speed_level")!!.toFloat()
        aiManager.setSpeedLevel(speed)
        result.success(null)
      }


      "setTTSFont_name" -> {
        fontNameValue = call.argument<String>("font_name")!!
        aiManager.setFontName(fontNameValue)
        result.success(null)
      }

      "startTTS" -> {
        desc = call.argument<String>("content") ?: ""
        // A null stream marks this job as playback, so onStart will start the player.
        fileOutputStream = null
        playTts()
        result.success(null)
      }

      "stopTTS" -> {
        stopPlayAndTts()
        desc = ""
        // Drops any pending save callback so a save interrupted by stop reports nothing.
        saveCompleteAction = null
        result.success(null)
      }

      "saveTTS" -> {
        desc = call.argument<String>("content") ?: ""
        // Stops any playback and running synthesis first, so the saved file holds only this
        // request.
        stopPlayAndTts()
        this.saveTtsFile(desc) { success, errMsg ->
          if (success) {
            // Resetting the stream marks later jobs as playback again.
            this.fileOutputStream = null
            // The finished cache file is copied into the app's external "audio_files" directory,
            // and the copy's path goes into the result object that Gson serializes next.
            val saveResult = TtsFlutterPluginOnMethodCallResultClosure7x1(copyToDestFile(mSaveFilePath), this)
            val callback = Gson().toJson(saveResult)
            Log.i(TAG, callback)
            val map = HashMap<String, Any>()
            map["event"] = "onSaveSuccess"
            map["callback"] = callback
            // Events go out through mainScope because Flutter event sinks must be called on the
            // platform main thread, while the callback may run elsewhere.
            mainScope.launch(block = TtsFlutterPluginOnMethodCallClosure7x1(this, map))
          } else {
            val map = HashMap<String, Any>()
            map["event"] = "onSaveFail"
            map["errMsg"] = "${errMsg}"
            // Every save failure, including an I/O error from saveTtsFile, is flagged with
            // isCancelled true.
            map["isCancelled"] = true
            mainScope.launch(block = TtsFlutterPluginOnMethodCallClosure7x2(this, map))
          }
        }
        result.success(null)
      }

      "initTranscriber" -> {
        val appKey = call.argument<String>("appKey") ?: ""
        val securityToken = call.argument<String>("securityToken") ?: ""
        val url = call.argument<String>("url") ?: ""
        asrManager.initTranscriber(context!!, appKey, securityToken, url)
        // The listener is replaced on each initTranscriber call; both outcomes reach Dart through
        // asrEventSink on the main thread.
        asrManager.asrCallbackListener =
          object : AsrCallbackListener {

            override fun onTranscriberSuccess(content: String, result: String) {
              val map = HashMap<String, Any>()
              map["event"] = "onTranscriberSuccess"
              map["callback"] = content
              map["result"] = result
              mainScope.launch(
                block = TtsFlutterPluginOnMethodCallOnTranscriberSuccessClosure8x1(this@TtsFlutterPlugin, map)
              )
            }

            override fun onTranscriberFailed(errMsg: String) {
              val map = HashMap<String, Any>()
              map["event"] = "onTranscriberFailed"
              map["errMsg"] = errMsg
              map["isCancelled"] = true
              mainScope.launch(
                block = TtsFlutterPluginOnMethodCallOnTranscriberFailedClosure8x1(this@TtsFlutterPlugin, map)
              )
            }

          }
        result.success(null)
      }

      "startTranscriber" -> {
        val filePath = call.argument<String>("filePath") ?: ""
        // Starts the transcription and returns; its outcome comes back through the listener set by
        // initTranscriber.
        asrManager.startTranscriber(filePath)
        result.success(null)
      }

      "stopTranscriber" -> {
        asrManager.stopTranscriber()
        result.success(null)
      }

      /**
       * 视频转音频
       */
      "extractionAudio" -> {
        val videoPath = call.argument<String>("videoPath") ?: ""
        // Runs synchronously in the handler and returns the extracted file path paired with a
        // duration; the output goes under the directory from getExternalFileDir.
        val filePathTup: Pair<String, Long> =
          AudioExtractTools.executeSingleAudioExtractFrmVideo(
            videoPath,
            (AudioExtractTools.getExternalFileDir(context!!)).absolutePath
          )

        val filePath = filePathTup.first
        val duration = filePathTup.second

        val map = HashMap<String, Any>()
        // An empty path is treated as failure and sent as onExtractionFailed.
        if (filePath.isNotEmpty()) {
          map["event"] = "onExtractionSuccess"
          map["filePath"] = filePath
          map["duration"] = duration
          mainScope.launch {
            asrEventSink?.success(
              map
            )
          }
        } else {
          map["event"] = "onExtractionFailed"
          map["errMsg"] = "提取失败"
          map["isCancelled"] = true
          mainScope.launch {
            asrEventSink?.success(
              map
            )
          }
        }
        result.success(null)
      }

      else -> {
        result.notImplemented()
      }
    }
  }

  /**
   * Unhooks every channel and sink so no call or event reaches this instance after detach.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    Log.i(TAG, "onDetachedFromEngine")
    context = null

    playTtsChannel?.setMethodCallHandler(null)
    playTtsChannel = null
    saveTtsChannel?.setMethodCallHandler(null)
    saveTtsChannel = null
    ttsEventChannel?.setStreamHandler(null)
    ttsEventChannel = null
    ttsEventSink = null
    bgTtsEventChannel?.setStreamHandler(null)
    bgTtsEventChannel = null
    bgTtsEventSink = null

    asrChannel?.setMethodCallHandler(null)
    asrChannel = null
    asrEventChannel?.setStreamHandler(null)
    asrEventChannel = null
    asrEventSink = null
    // Cancelling the scope drops any event launches still pending.
    mainScope.cancel()

  }

  /**
   * Stops the previous job, creates a new player, then starts synthesis with no output stream so
   * audio goes to the player through the listener.
   */
  private fun playTts() {
    Log.i(TAG, "mAudioPlayer isPlaying=${mAudioPlayer?.isPlaying()}")
    stopPlayAndTts()
    mAudioPlayer = AudioPlayer()
    aiManager.startTts(desc, null)
    // The completion action is set after startTts on the same new player, and it posts
    // onPlaySuccess on the main scope.
    mAudioPlayer?.setPlayCompleteAction {
      val map = HashMap<String, Any>()
      map["event"] = "onPlaySuccess"
      map["callback"] = "onPlaySuccess"
      mainScope.launch(block = TtsFlutterPluginPlayTtsClosure1x1(this, map))
    }
  }

  /**
   * Pause, stop and release the player, then cancel aiManager synthesis; safe to call when nothing
   * is playing, as every player call is null-guarded.
   */
  private fun stopPlayAndTts() {
    mAudioPlayer?.pausePlay()
    mAudioPlayer?.stopPlay()
    mAudioPlayer = null
    aiManager.cancelTts()
  }

  //保存到文件
  private fun saveTtsFile(desc: String, action: (Boolean, String?) -> Unit) {
    // The callback is stored before any I/O so the listener can find it; on an I/O failure it is
    // cleared and called directly instead.
    saveCompleteAction = action
    // Each save gets a fresh timestamped path in the cache directory.
    mSaveFilePath = getLocalPath()

    try {
      // An earlier stream left open is closed first; the existence check and delete use the newly
      // generated path.
      fileOutputStream?.also {
        it.close()

        if (File(mSaveFilePath).exists()) {
          File(mSaveFilePath).delete()
        }
      }

      // Opening the stream creates the file, or truncates it if it exists.
      fileOutputStream = FileOutputStream(mSaveFilePath)
      aiManager.cancelTts()
    } catch (exception: IOException) {
      exception.printStackTrace()
      Log.e(TAG, exception.message!!, exception)
      fileOutputStream = null
      saveCompleteAction = null
      // Failure is reported synchronously, and synthesis is not started.
      action(false, exception.message)
      return
    }

    // Passing the stream tells aiManager to write this job's audio into the file.
    aiManager.startTts(desc, fileOutputStream)
    Log.i(TAG, mSaveFilePath)
  }

  /**
   * Same flow as saveTtsFile, but on ttsSaveManager with bgSaveCompleteAction, mSaveFilePathNew
   * and saveFileOutputStream.
   */
  private fun saveTtsFileNew(desc: String, action: (Boolean, String?) -> Unit) {
    bgSaveCompleteAction = action
    mSaveFilePathNew = getLocalPath()

    try {
      saveFileOutputStream?.also {
        it.close()

        if (File(mSaveFilePathNew).exists()) {
          File(mSaveFilePathNew).delete()
        }
      }

      saveFileOutputStream = FileOutputStream(mSaveFilePathNew)
      ttsSaveManager.cancelTts()
    } catch (exception: IOException) {
      exception.printStackTrace()
      Log.e(TAG, exception.message!!, exception)
      saveFileOutputStream = null
      bgSaveCompleteAction = null
      action(false, exception.message)
      return
    }

    ttsSaveManager.startTts(desc, saveFileOutputStream)
    Log.i(TAG, mSaveFilePathNew)
  }

  /**
   * 获取文件名称
   */
  private fun getFileName(): String {
    // Builds the name from the current time and the voice settings, e.g. time 1000, font "x",
    // volume 1.0 and speed 1.5 give "ai_1000_x_1.0_1.5.mp3"; two calls in the same millisecond
    // with the same settings return the same name.
    return "ai_${System.currentTimeMillis()}_${fontNameValue}_${volume}_${speed}.mp3"
  }

  /**
   * 获取本地存储路径
   */
  private fun getLocalPath(): String {
    // externalCacheDir is null when external storage is unavailable, and the code then falls back
    // to internal cacheDir.
    val tempPath = context!!.externalCacheDir ?: context!!.cacheDir
    return tempPath!!.absolutePath + File.separator + getFileName()
  }

  /**
   * 拷贝到应用外部文件目录
   */
  internal fun copyToDestFile(srcFilePath: String): String {
    // getExternalFilesDir can return null, so the directory is created only when it is non-null
    // and missing.
    val outputFileDir = context!!.getExternalFilesDir("audio_files")
    if (outputFileDir != null && !outputFileDir.exists()) {
      outputFileDir.mkdirs()
    }
    // getFileName is called again, so the copy's name carries a new timestamp and can differ from
    // the cache file's name.
    val destPath = "${outputFileDir?.absolutePath}${File.separator}${getFileName()}"
    copyFile(FileInputStream(File(srcFilePath)), File(destPath))

    return destPath
  }

  /**
   * 拷贝文件到指定路径
   */
  @Throws(FileNotFoundException::class)
  private fun copyFile(inputStream: InputStream, dest: File) {
    // Removes an existing destination before writing a new one.
    if (dest.exists()) {
      dest.delete() // delete the existing destination file
    }

    // use closes both buffered streams, and with them the caller's input stream and the new
    // FileOutputStream, even if a read or write throws.
    BufferedInputStream(inputStream).use { bufIn ->
      BufferedOutputStream(FileOutputStream(dest)).use { bufOut ->
        val buffer = ByteArray(10240)
        var read: Int
        // Copies in 10 KiB chunks until read returns -1 at end of stream, writing only the bytes
        // actually read each time.
        while (bufIn.read(buffer).also { read = it } != -1) {
          bufOut.write(buffer, 0, read)
        }
        bufOut.flush()
      }
    }
  }

  /**
   * Wraps the callbacks into one listener object for aiManager; each callback defaults to null
   * when not passed.
   */
  private fun setTtsAudioTrackListener(
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null,
    onPause: (() -> Unit)? = null,
    onResume: (() -> Unit)? = null,
    onError: ((String) -> Unit)? = null,
    sendAudioData: ((ByteArray) -> Unit)? = null,
  ) {
    aiManager.setAudioTrackListener(
      TtsFlutterPluginSetTtsAudioTrackListenerClosure(
        onStart, onEnd,
        onPause, onResume, onError, sendAudioData
      )
    )
  }

  /**
   * Same wrapping as setTtsAudioTrackListener, but for ttsSaveManager.
   */
  private fun setBgTtsAudioTrackListener(
    onStart: (() -> Unit)? = null,
    onEnd: (() -> Unit)? = null,
    onPause: (() -> Unit)? = null,
    onResume: (() -> Unit)? = null,
    onError: ((String) -> Unit)? = null,
    sendAudioData: ((ByteArray) -> Unit)? = null,
  ) {
    ttsSaveManager.setAudioTrackListener(
      TtsFlutterPluginSetBgTtsAudioTrackListenerClosure(
        onStart, onEnd,
        onPause, onResume, onError, sendAudioData
      )
    )
  }

  companion object {
    /**
     * Log tag shared by all logging in this class.
     */
    internal const val TAG = "TtsFlutterPlugin"
  }

}
