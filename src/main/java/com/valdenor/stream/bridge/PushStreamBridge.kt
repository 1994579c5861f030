/*
 * Routes calls from the "valdenor.com/live_stream_push" method channel to the push engine from
 * EngineProxy, and sends engine and login results back to Dart over two event channels. The
 * constructor registers this object as the method handler and as the push-event handler, and gives
 * login events their own anonymous handler and sink. bindActivityAndInitSdk must run before engine
 * work or login, because it initialises KwaiUtil and the engine and stores the Activity that login
 * needs. Each audio layer is addressed by a PushFileStreamId, and Dart volumes are doubles scaled
 * by 100 into engine ints. Many setters publish 0 for a layer while the microphone is in use and
 * silent mode is off. The companion volumes are replayed onto their streams whenever the
 * microphone volume changes.
 */
package com.valdenor.stream.bridge

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.android.greenscreen.push.engine.IEngine
import com.valdenor.android.greenscreen.push.listener.PushListener
import com.valdenor.android.greenscreen.push.model.PushStatus
import com.valdenor.android.greenscreen.push.platform.kuaishou.KwaiCallback
import com.valdenor.android.greenscreen.push.platform.kuaishou.KwaiUtil
import com.valdenor.stream.StreamFlutterPlugin.Companion.printLog
import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.constants.VoiceImpactRange
import com.valdenor.stream.tools.AudioExtractTools
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 推流Stream桥接类
 */

class PushStreamBridge() :
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler {
    /**
     * Volume state shared by every bridge instance. mAudioVolume is kept already scaled to 0–100,
     * while the other two keep the raw Dart double and are scaled only when they are applied.
     */
    companion object {

        private const val TAG = "PushStreamBridge"

        /**
         * Set by handleStartPushAudio as volume × 100 (0.35 → 35) and reset to 0 by
         * handleStopPushAudio and handleReleasePush. syncPublishVolumeByMicrophoneVolume reapplies
         * it to RECORD_OR_AI unchanged.
         */
        var mAudioVolume = 0

        /**
         * Written by startPushMusic and setMusicVolume before their handlers run, so a later
         * microphone sync reapplies it even if playback never started.
         */
        var mMusicVolume = 0.0

        /**
         * Written by startPushExplain and setExplainVolume. The microphone sync scales it by 100
         * onto LIVE_EXPLAIN.
         */
        var mExplainVolume = 0.0
    }

    /**
     * Null until bindActivityAndInitSdk runs, and handleKsLogin passes it to KwaiUtil as it is.
     */
    private var mAct: Activity? = null
    private var mContext: Context? = null
    private var mMessenger: BinaryMessenger? = null
    private var mPsChannel: MethodChannel? = null
    private var mKsLoginChannel: EventChannel? = null
    private var mPushChannel: EventChannel? = null
    /**
     * Holds the path last accepted by handleStartPushAudio. It is cleared by handleStopPushAudio
     * (only while pushing) and by handleReleasePush.
     */
    private var mAudioFilePath: String? = null

    /**
     * Engine used for push-state checks and for starting and stopping the stream. Other methods
     * call EngineProxy.getInstance() directly for volume and playback control.
     */
    private val mEngine: IEngine = EngineProxy.getInstance()

    /**
     * Sink for login results only. It is set and cleared by the anonymous handler on the
     * ksLogin_events channel, and while it is null the login results are dropped.
     */
    private var mEventSink: EventChannel.EventSink? = null
    /**
     * Sink for push events from handleInitPush. It is set by onListen and cleared by onCancel, so
     * events sent while no Dart listener is attached are lost.
     */
    internal var mPushEventSink: EventChannel.EventSink? = null

    /**
     * Needs a non-null messenger: the method channel below is built with messenger!!, which throws
     * NullPointerException before any handler is registered.
     */
    constructor(
        context: Context?,
        messenger: BinaryMessenger?,
    ) : this() {
        printLog(TAG, "execute constructor...")
        mContext = context
        mMessenger = messenger
        // Binds the extraction output directory before the channels exist, so it is set before any
        // extractAudioFromMP4toMP3 call can arrive.
        AudioExtractTools.instance.bindOutputDir(context)
        // 推流Push
        mPsChannel = MethodChannel(messenger!!, "valdenor.com/live_stream_push").also {
            // Every call on this channel is dispatched to onMethodCall.
            it.setMethodCallHandler(this)
        }
        // 快手登录eventChannel
        mKsLoginChannel = EventChannel(messenger, "valdenor.com/live_stream/ksLogin_events").also {
            // A separate anonymous handler keeps login events on their own sink, so they never
            // share mPushEventSink with the push events.
            it.setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                    mEventSink = events
                }

                override fun onCancel(arguments: Any?) {
                    mEventSink = null
                }
            })
        }
        // 推流push eventChannel
        mPushChannel = EventChannel(messenger, "valdenor.com/live_stream/push_events").also {
            // Listen and cancel on the push-events channel go to this object's onListen and
            // onCancel.
            it.setStreamHandler(this)
        }
    }

    /**
     * 分离推流类
     */
    fun onDetachedFromEngine() {
        // Unregisters all three handlers and drops the channels, but leaves the engine and the
        // extraction tools alone; those are released only by handleReleasePush.
        mPsChannel?.setMethodCallHandler(null)
        mPsChannel = null
        mKsLoginChannel?.setStreamHandler(null)
        mKsLoginChannel = null
        mPushChannel?.setStreamHandler(null)
        mPushChannel = null
    }

    /**
     * 绑定Activity
     */
    fun bindActivityAndInitSdk(act: Activity?) {
        // The Activity is stored even when it is null, but KwaiUtil and the engine are initialised
        // only for a non-null Activity.
        mAct = act
        act?.let {
            printLog(TAG, "bindActivityAndInitSdk...，构建类型=false")
            // KwaiUtil receives the Application, while the engine is initialised with the Activity
            // itself.
            KwaiUtil.init(act.application)
            EngineProxy.getInstance().initialize(act)
        }
    }

    /**
     * 连接监听
     */
    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        printLog(TAG, "onListen>>>eventChannel 建立连接")
        // Replaces any earlier sink, so only the latest listener receives push events.
        mPushEventSink = events
    }

    /**
     * 断开监听
     */
    override fun onCancel(arguments: Any?) {
        printLog(TAG, "onCancel>>>eventChannel 断开连接")
        mPushEventSink = null
    }

    /**
     * Dispatches on the method name. A missing argument makes call.argument return null, and most
     * branches replace it with 0, 0.0, an empty string or a default range. startPush answers on
     * its own and unknown names get notImplemented; every other branch falls through to the single
     * success(null) at the end. Success is therefore reported whether or not the handler acted,
     * and before any background coroutine it launched has finished.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        printLog(TAG, "method=${call.method}")
        when (call.method) {
            "startPush" -> {
                val useMic = call.argument<Boolean>("useMic")
                val fps = call.argument<String>("fps")
                val resolution = call.argument<String>("resolution")
                val pushUrl = call.argument<String>("pushUrl")
                handleStartPush(useMic, fps, resolution, pushUrl)
                // Success is sent even when handleStartPush rejected the arguments or the engine
                // was already pushing; the return skips the shared success at the end.
                result.success(null)
                return
            }

            "endPush" -> handleEndPush()

            "stopPushExplain" -> handleStopPushExplain()

            "startPushMusic" -> {
                // The start time is read from the "statTime" key, and a missing value becomes 0.
                // An empty urlPath makes handleStartPushMusic return without playing.
                val startTime = call.argument<Int>("statTime") ?: 0
                val urlPath = call.argument<String>("urlPath") ?: ""
                val volume = call.argument<Double>("volume") ?: 0.0

                mMusicVolume = volume

                handleStartPushMusic(startTime, urlPath, volume)
            }

            "releasePush" -> handleReleasePush()

            "resumePushProductAudio" -> {
                val volume = call.argument<Double>("volume") ?: 0.0
                // Resuming a layer reapplies the given volume through resumePlayMusic, so a
                // missing value resumes at 0.
                handleResumePushLayerAudio(PushFileStreamId.GOODS_VIDEO, volume)
            }

            "setMusicVolume" -> {
                val volume = call.argument<Double>("volume") ?: 0.0
                mMusicVolume = volume
                // If no range is sent, "VoiceImpactRange.all" is used. handleSetMusicVolume sets
                // publish volume to 0 for any string that matches none of the VoiceImpactRange
                // values.
                val voiceImpactRange = call.argument<String>("voiceImpactRange") ?: "VoiceImpactRange.all"
                val openSilent = call.argument<Boolean>("openSilent") ?: false
                handleSetMusicVolume(mMusicVolume, voiceImpactRange, openSilent)
            }

            "resumePushExplain" -> handleResumePushAudio(PushFileStreamId.LIVE_EXPLAIN)

            "startPushExplain" -> {
                val startTime = call.argument<Int>("statTime") ?: 0
                val urlPath = call.argument<String>("urlPath") ?: ""
                val volume = call.argument<Double>("volume") ?: 0.0

                mExplainVolume = volume

                handleStartPushExplain(startTime, urlPath, volume)
            }

            "setAssistVideoVolume" -> {
                // The volume stays nullable here. handleSetAssistVideoVolume still updates the
                // engine's silent flag when it is null, but skips the volume change.
                val volume = call.argument<Double>("volume")
                val openSilent = call.argument<Boolean>("openSilent") ?: false
                val voiceImpactRange = call.argument<String>("voiceImpactRange") ?: "VoiceImpactRange.all"
                handleSetAssistVideoVolume(volume, voiceImpactRange, openSilent)
            }

            "setExplainVolume" -> {
                val volume = call.argument<Double>("volume") ?: 0.0
                mExplainVolume = volume
                val voiceImpactRange = call.argument<String>("voiceImpactRange") ?: "VoiceImpactRange.all"
                val openSilent = call.argument<Boolean>("openSilent") ?: false
                // Reuses the music volume logic and sends the result to LIVE_EXPLAIN instead of
                // the default LIVE_MUSIC stream.
                handleSetMusicVolume(mExplainVolume, voiceImpactRange, openSilent, PushFileStreamId.LIVE_EXPLAIN)
            }

            "pausePushAudio" -> handlePausePushAudio(PushFileStreamId.RECORD_OR_AI)

            "pausePushExplain" -> handlePausePushAudio(PushFileStreamId.LIVE_EXPLAIN)

            "pausePushProductAudio" -> handlePausePushLayerAudio(PushFileStreamId.GOODS_VIDEO)

            "setMicrophoneVolume" -> {
                // A null main volume makes handleSetMicrophoneVolume do nothing at all, including
                // the resync of the other layer volumes.
                val volume = call.argument<Double>("volume")
                val productVolume = call.argument<Double>("productVolume") ?: 0.0
                val assistVolume = call.argument<Double>("assistVolume") ?: 0.0
                val bgVolume = call.argument<Double>("bgVolume") ?: 0.0
                handleSetMicrophoneVolume(volume, productVolume, assistVolume, bgVolume)
            }

            "pausePushBgAudio" -> handlePausePushLayerAudio(PushFileStreamId.BACKGROUND)

            "resumePushBgAudio" -> {
                val volume = call.argument<Double>("volume") ?: 0.0
                handleResumePushLayerAudio(PushFileStreamId.BACKGROUND, volume)
            }

            "startPushAudio" -> {
                val urlPath = call.argument<String>("urlPath")
                val publishVolume = call.argument<Double>("volume")
                val startTime = call.argument<Int>("startTime")
                // All three values are passed on as nullable; handleStartPushAudio returns when
                // the path is null or empty or the volume is null, while a null startTime is
                // passed on.
                handleStartPushAudio(urlPath, publishVolume, startTime)
            }

            "resumePushAudio" -> handleResumePushAudio(PushFileStreamId.RECORD_OR_AI)

            "pausePushAssistAudio" -> handlePausePushLayerAudio(PushFileStreamId.ASSIST_VIDEO)

            "resumePushAssistAudio" -> {
                val volume = call.argument<Double>("volume") ?: 0.0
                handleResumePushLayerAudio(PushFileStreamId.ASSIST_VIDEO, volume)
            }

            "startPushSmartReplay" -> {
                val urlPath = call.argument<String>("urlPath")
                val volume = call.argument<Double>("volume")
                // Starts only when both values are present; no push-state check is made before the
                // background coroutine is launched.
                handleStartPushSmartReplay(urlPath, volume)
            }

            "startPushAssistAudio" -> {
                val urlPath = call.argument<String>("urlPath") ?: ""
                val volume = call.argument<Double>("volume") ?: 0.0
                val startTime = call.argument<Int>("startTime") ?: 0
                // With no urlPath sent, the path becomes empty and playAudio returns before
                // launching anything.
                handleStartPushLayerAudio(PushFileStreamId.ASSIST_VIDEO, urlPath, volume, startTime)
            }

            "startPushProductAudio" -> {
                val urlPath = call.argument<String>("urlPath") ?: ""
                val volume = call.argument<Double>("volume") ?: 0.0
                val startTime = call.argument<Int>("startTime") ?: 0
                handleStartPushLayerAudio(PushFileStreamId.GOODS_VIDEO, urlPath, volume, startTime)
            }

            "stopPushAudio" -> handleStopPushAudio()

            "startPushAssist" -> {
                val urlPath = call.argument<String>("urlPath")
                val volume = call.argument<Double>("volume")
                // The result is stopped with handleStopPushAssist, which targets ASSIST_AUDIO and
                // not the ASSIST_VIDEO layer used by startPushAssistAudio.
                handleStartPushAssist(urlPath, volume)
            }

            "startPushBgAudio" -> {
                val urlPath = call.argument<String>("urlPath") ?: ""
                val volume = call.argument<Double>("volume") ?: 0.0
                val startTime = call.argument<Int>("startTime") ?: 0
                handleStartPushLayerAudio(PushFileStreamId.BACKGROUND, urlPath, volume, startTime)
            }

            "setBackgroundVolume" -> {
                val volume = call.argument<Double>("volume")
                val openSilent = call.argument<Boolean>("openSilent") ?: false
                val voiceImpactRange = call.argument<String>("voiceImpactRange") ?: "VoiceImpactRange.all"
                handleSetBackgroundVolume(volume, voiceImpactRange, openSilent)
            }

            "stopPushProductAudio" -> handleStopPushLayerAudio(PushFileStreamId.GOODS_VIDEO)

            "initPush" -> handleInitPush()

            "stopPushAssistAudio" -> handleStopPushLayerAudio(PushFileStreamId.ASSIST_VIDEO)

            "stopPushBgAudio" -> handleStopPushLayerAudio(PushFileStreamId.BACKGROUND)

            "stopPushMusic" -> handleStopPushMusic()

            "stopPushAssist" -> handleStopPushAssist()

            "stopPushSmartReplay" -> handleStopPushSmartReplay()

            "setGoodsVolume" -> {
                // Only the exact string "audio" routes to RECORD_OR_AI; any other value, including
                // the "video" default, goes to the goods-video layer.
                val type = call.argument<String>("type") ?: "video"
                val volume = call.argument<Double>("volume")
                // voiceImpactRange enum（VIR_all 本地+推流、VIR_local:	仅本地、VIR_push:	仅推流）
                val voiceImpactRange = call.argument<String>("voiceImpactRange") ?: "VoiceImpactRange.all"
                val openSilent = call.argument<Boolean>("openSilent") ?: false
                printLog(TAG, "setGoodsVolume ----> type=$type volume=$volume voiceImpactRange=$voiceImpactRange openSilent=$openSilent")
                if (TextUtils.equals(type, "audio")) {
                    // A null volume becomes 0.0 on this path, so the stream is set to 0, while the
                    // video path skips the change when the volume is null.
                    handleSetMusicVolume(volume ?: 0.0, voiceImpactRange, openSilent, PushFileStreamId.RECORD_OR_AI)
                } else {
                    handleSetGoodsVolume(volume, voiceImpactRange, openSilent)
                }
            }

            "extractAudioFromMP4toMP3" -> {
                val urlPaths = call.argument<String>("urlPaths")
                // Turns a bracketed, comma-separated string into a list without trimming, e.g.
                // "[a.mp4, b.mp4]" → ["a.mp4", " b.mp4"], with the leading space kept. "[]" yields
                // [""], which handleExtractAudioFromMP4toMP3 rejects because the first entry is
                // empty.
                val list = urlPaths?.replace("[", "")?.replace("]", "")?.split(",")
                handleExtractAudioFromMP4toMP3(list)
            }

            "ksLogin" -> handleKsLogin()
            else -> {
                // Returns right away so that the shared success(null) below is not sent as a
                // second reply.
                result.notImplemented()
                return
            }
        }

        result.success(null)
    }

    /**
     * 初始化推流
     */
    private fun handleInitPush() {
        // Each call hands the engine a new listener that turns its callbacks into maps with an
        // "event" key on mPushEventSink.
        mEngine.initLivePusher(mContext, object : PushListener {
            override fun onError(errMsg: String) {
                printLog(TAG, "handleInitPush>>>initLivePusher>>>onError")
                val map = mapOf(
                    "event" to "onFail",
                    "errMsg" to errMsg
                )
                // Sends {"event": "onFail", "errMsg": errMsg}, which is dropped if no Dart
                // listener is attached.
                mPushEventSink?.success(map)
            }

            override fun onPushStatusUpdate(status: PushStatus, msg: String) {
                // Of the statuses, only ConnectSuccess reaches Dart, as {"event": "onSuccess"}.
                // Connecting, Reconnecting and Disconnected are only logged, and any other status
                // is ignored.
                when (status) {
                    PushStatus.Connecting -> printLog(TAG, "handleInitPush>>>initLivePusher>>>Connecting")
                    PushStatus.ConnectSuccess -> {
                        printLog(TAG, "handleInitPush>>>initLivePusher>>>ConnectSuccess")
                        val map = mapOf(
                            "event" to "onSuccess"
                        )
                        mPushEventSink?.success(map)
                    }
                    PushStatus.Reconnecting -> printLog(TAG, "handleInitPush>>>initLivePusher>>>Reconnecting")
                    PushStatus.Disconnected -> printLog(TAG, "handleInitPush>>>initLivePusher>>>Disconnected")
                    else -> {}
                }
            }
        })
    }

    /**
     * 开播推流
     */
    private fun handleStartPush(
        useMic: Boolean?,
        fps: String?,
        resolution: String?,
        pushUrl: String?,
    ) {
        // Returns without any notice when useMic, fps or resolution is null or pushUrl is null or
        // empty. fps and resolution go through toInt, so values such as "30" or "720" parse, while
        // "30fps" throws NumberFormatException.
        printLog(TAG, "handleStartPush-start>->useMic>>>${useMic}，fps=${fps}，resolution=${resolution}，pushUrl=${pushUrl}")
        useMic ?: return
        fps ?: return
        resolution ?: return
        if (pushUrl.isNullOrEmpty()) return
        // A push that is already running is never replaced: a short toast asks the user to stop
        // the earlier push first, and endPush must run before a new start.
        if (mEngine.getPushState()) {
            Toast.makeText(mContext, "请先停掉之前的推流", Toast.LENGTH_SHORT).show()
            return
        }
        // The engine takes the arguments in the order url, mic flag, resolution, fps.
        mEngine.startCustomVideoPush(pushUrl, useMic, resolution.toInt(), fps.toInt())
        printLog(TAG, "handleStartPush->end")
    }

    /**
     * 下播结束推流
     */
    private fun handleEndPush() {
        printLog(TAG, "handleEndPush")
        // The microphone volume is reset to 100 before stopping, so the next session starts at
        // full microphone level.
        EngineProxy.getInstance().setMicrophoneVolume(100)
        if (mEngine.getPushState()) {
            printLog(TAG, "handleEndPush>>>推流中，停止推流...")
        }
        // Stop is always called; the push-state check above only adds a log line.
        mEngine.stopCustomVideoPush()
    }

    /**
     * 开始播放
     * @param streamId PushFileStreamId
     * @param volume Double
     * @param urlPath String
     * @param startTime Int
     */
    private fun handleStartPushLayerAudio(streamId: PushFileStreamId, urlPath: String, volume: Double, startTime: Int) {
        // Scales the volume to 0–100 (0.6 → 60). When the microphone is in use and silent mode is
        // off it publishes 0 instead, so 0.6 with the microphone on and silent off becomes 0.
        printLog(TAG, "handleStartPushLayerAudio>>>streamId=${streamId}, volume=${volume}, urlPath=${urlPath}, startTime=${startTime}")
        val isUseMic = EngineProxy.getInstance().isUseMic()
        val openSilent = EngineProxy.getInstance().isOpenSilent()
        var publishVolume = (volume * 100).toInt()
        if (isUseMic && !openSilent) publishVolume = 0
        playAudio(streamId, urlPath, publishVolume, startTime)
    }

    /**
     * Unlike handleStopPushAudio, this stops the layer whether or not a push is running.
     */
    private fun handleStopPushLayerAudio(streamId: PushFileStreamId) {
        printLog(TAG, "handleStopPushLayerAudio>>>streamId=${streamId}")
        stopPlayMusic(streamId)
    }

    /**
     * Unlike handlePausePushAudio, there is no push-state check before pausing.
     */
    private fun handlePausePushLayerAudio(streamId: PushFileStreamId) {
        printLog(TAG, "handlePausePushLayerAudio>>>streamId=${streamId}")
        pausePlayMusic(streamId)
    }

    /**
     * resumePlayMusic sets the layer's volume before resuming, so the layer does not resume at a
     * stale level.
     */
    private fun handleResumePushLayerAudio(streamId: PushFileStreamId, volume: Double) {
        printLog(TAG, "handleResumePushLayerAudio>>>streamId=${streamId} volume=${volume}")
        resumePlayMusic(streamId, volume)
    }

    /**
     * 设置背景音乐大小
     * @param volume Double
     */
    private fun handleSetBackgroundVolume(volume: Double?, impactRange: String?, openSilent: Boolean) {
        // Sets the engine's silent flag before the null check on the volume, so it changes even
        // when no volume is sent. The range "VoiceImpactRange.push" alone turns it on. The local
        // openSilent below stays the caller's value.
        EngineProxy.getInstance().setOpenSilent(openSilent || TextUtils.equals("VoiceImpactRange.push", impactRange))
        volume?.let {
            var publishVolume = volume
            printLog(TAG, "handleSetBackgroundVolume>>>openSilent(前)=$openSilent volumeController=>volume=${volume} impactRange=${impactRange}")
            // Push range keeps the volume but clamps values ≤ 0 to 0.0. Local range gives 0 when
            // the microphone is on and the caller's openSilent is false. Any other range clamps
            // when silent, otherwise gives 0 when the microphone is on. Example: 0.5 with range
            // all, silent off and microphone off publishes 50; with the microphone on it publishes
            // 0.
            when (impactRange) {
                "VoiceImpactRange.push" -> {
                    publishVolume = if (volume <= 0) 0.0 else publishVolume
                }

                "VoiceImpactRange.local" -> {
                    publishVolume = if (!openSilent && EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
                }

                else -> {
                    publishVolume = if (openSilent) {
                        if (volume <= 0) 0.0 else publishVolume
                    } else {
                        if (EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
                    }
                }
            }
            printLog(
                TAG, "handleSetBackgroundVolume>>>" +
                    "openSilent(后)=$openSilent " +
                    "volumeController=>" +
                    "volume=${volume} " +
                    "impactRange=${impactRange}  " +
                    "publishVolume=${publishVolume} "
            )
            // adjustAudioVolume multiplies by 100 and truncates before handing the value to the
            // engine.
            adjustAudioVolume(PushFileStreamId.BACKGROUND, publishVolume)
        }
    }

    /**
     * 设置商品讲解视频大小
     * @param volume Double
     */
    private fun handleSetGoodsVolume(volume: Double?, impactRange: String?, openSilent: Boolean) {
        // Same flag update as the background setter, but with no local branch, so
        // "VoiceImpactRange.local" takes the default branch and its microphone rule.
        EngineProxy.getInstance().setOpenSilent(openSilent || TextUtils.equals("VoiceImpactRange.push", impactRange))
        volume?.let {
            var publishVolume = volume
            // 最终作用区域（voiceImpactRange enum（VIR_all 本地+推流、VIR_local:	仅本地、VIR_push:	仅推流）
            when (impactRange) {
                "VoiceImpactRange.push" -> {
                    publishVolume = if (volume <= 0) 0.0 else publishVolume
                }

                else -> {
                    publishVolume = if (openSilent) {
                        if (volume <= 0) 0.0 else publishVolume
                    } else {
                        if (EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
                    }
                }
            }
            printLog(
                TAG, "handleSetGoodsVolume>>>" +
                    "volumeController=>" +
                    "openSilent=$openSilent " +
                    "impactRange=${impactRange} " +
                    "volume=${volume} " +
                    "publishVolume=${publishVolume}}"
            )
            adjustAudioVolume(PushFileStreamId.GOODS_VIDEO, publishVolume)
        }
    }

    /**
     * 设置辅播视频大小
     * @param volume Double
     */
    private fun handleSetAssistVideoVolume(volume: Double?, impactRange: String?, openSilent: Boolean) {
        printLog(TAG, "handleSetAssistVideoVolume>>>volume=${volume} impactRange=${impactRange} openSilent=${openSilent}")
        // Same rules as handleSetBackgroundVolume, including the local branch, applied to the
        // ASSIST_VIDEO layer.
        EngineProxy.getInstance().setOpenSilent(openSilent || TextUtils.equals("VoiceImpactRange.push", impactRange))
        volume?.let {
            var publishVolume = volume
            when (impactRange) {
                "VoiceImpactRange.push" -> {
                    publishVolume = if (volume <= 0) 0.0 else publishVolume
                }

                "VoiceImpactRange.local" -> {
                    publishVolume = if (!openSilent && EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
                }

                else -> {
                    publishVolume = if (openSilent) {
                        if (volume <= 0) 0.0 else publishVolume
                    } else {
                        if (EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
                    }
                }
            }
            printLog(
                TAG, "handleSetAssistVideoVolume>>>" +
                    "volumeController=>" +
                    "openSilent=$openSilent " +
                    "voiceImpactRange=${impactRange} " +
                    "volume=${volume} " +
                    "volume=${volume} " +
                    "publishVolume=${publishVolume}}"
            )
            adjustAudioVolume(PushFileStreamId.ASSIST_VIDEO, publishVolume)
        }
    }

    /**
     * 开始推流
     * @param urlPath String
     * @param volume Double
     * @param startTime Int
     */
    private fun handleStartPushAudio(urlPath: String?, volume: Double?, startTime: Int?) {
        printLog(TAG, "startPushAudio...volume=$volume，startTime=$startTime urlPath=$urlPath")
        // Ignored unless a push is running. The extension check is case-insensitive, so "clip.PCM"
        // is rejected as well.
        if (urlPath.isNullOrEmpty() || volume == null) return
        if (!mEngine.getPushState()) {
            printLog(TAG, "startPushAudio...未开播状态不推送")
            return
        }
        if (urlPath.lowercase(Locale.ROOT).endsWith(".pcm")) {
            printLog(TAG, "音频格式暂不支持推送")
            return
        }
        mAudioFilePath = urlPath
        // Stored before the launch, so the microphone sync reapplies this level to RECORD_OR_AI
        // (0.4 → 40).
        mAudioVolume = (volume * 100).toInt()
        // Each call builds a new CoroutineScope on Dispatchers.IO and returns before the closure
        // runs; nothing here cancels it.
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgeHandleStartPushAudioClosure(startTime, urlPath))
    }

    /**
     * 暂停播放
     * @param streamId PushFileStreamId
     */
    private fun handlePausePushAudio(streamId: PushFileStreamId) {
        // Pausing, like resuming below, only acts while a push is running and changes no volume.
        if (mEngine.getPushState()) {
            EngineProxy.getInstance().pausePlayMusic(streamId.value)
        }
    }

    /**
     * 继续播放
     * @param streamId PushFileStreamId
     */
    private fun handleResumePushAudio(streamId: PushFileStreamId) {
        // Unlike resumePlayMusic, this resumes without first reapplying any volume.
        if (mEngine.getPushState()) {
            EngineProxy.getInstance().resumePlayMusic(streamId.value)
        }
    }

    /**
     * 停止播放音频
     */
    private fun handleStopPushAudio() {
        printLog(TAG, "handleStopPushAudio pushState=${mEngine.getPushState()}")
        // The stored path and volume are cleared only while pushing; otherwise they keep their old
        // values for the next microphone sync.
        if (mEngine.getPushState()) {
            mAudioFilePath = null
            mAudioVolume = 0
            EngineProxy.getInstance().stopPlayMusic(PushFileStreamId.RECORD_OR_AI.value)
        }
    }

    /**
     * 开始推送自动回复
     * @param urlPath String
     * @param volume Double
     */
    private fun handleStartPushSmartReplay(urlPath: String?, volume: Double?) {
        printLog(TAG, "handleStartPushSmartReplay")
        if (urlPath.isNullOrEmpty() || volume == null) return
        // Unlike the other launches, the closure receives this bridge along with the path and
        // volume.
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgeHandleStartPushSmartReplayClosure(urlPath, volume, this))
    }

    /**
     * 停止播放自动回复
     */
    private fun handleStopPushSmartReplay() {
        if (mEngine.getPushState()) {
            EngineProxy.getInstance().stopPlayMusic(PushFileStreamId.AUTO_REPLY.value)
        }
    }

    /**
     * 播放辅播视频
     * @param urlPath String
     * @param volume Double
     */
    private fun handleStartPushAssist(urlPath: String?, volume: Double?) {
        printLog(TAG, "handleStartPushAssist")
        if (urlPath.isNullOrEmpty() || volume == null) return
        // Launches without a push-state check, while handleStopPushAssist acts only while pushing.
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgeHandleStartPushAssistClosure(urlPath, volume))
    }

    /**
     * 停止播放辅播视频
     */
    private fun handleStopPushAssist() {
        // Stops the ASSIST_AUDIO stream, a different id from the ASSIST_VIDEO layer stopped by
        // stopPushAssistAudio.
        if (mEngine.getPushState()) {
            EngineProxy.getInstance().stopPlayMusic(PushFileStreamId.ASSIST_AUDIO.value)
        }
    }

    /**
     * 播放背景音乐
     * @param startTime Int
     * @param urlPath String
     * @param volume Double
     */
    private fun handleStartPushMusic(startTime: Int, urlPath: String, volume: Double) {
        printLog(TAG, "handleStartPushMusic volume=${volume}")
        if (urlPath.isEmpty()) return
        // Only an empty path is rejected here; the push state is not checked before launching.
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgeHandleStartPushMusicClosure(startTime, urlPath, volume))
    }

    /**
     * 停止播放本地音乐
     */
    private fun handleStopPushMusic() {
        // Stops LIVE_MUSIC only while pushing; the stored mMusicVolume is kept.
        if (mEngine.getPushState()) {
            EngineProxy.getInstance().stopPlayMusic(PushFileStreamId.LIVE_MUSIC.value)
        }
    }

    /**
     * 开始推送音乐解释（预录音频）
     * @param startTime Int
     * @param urlPath String
     * @param volume Double
     */
    private fun handleStartPushExplain(startTime: Int, urlPath: String, volume: Double) {
        printLog(TAG, "handleStartPushExplain volume=${volume}")
        if (urlPath.isEmpty()) return
        // Like music, the explain track launches regardless of the push state; mExplainVolume was
        // already stored by the caller.
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgeHandleStartPushExplainClosure(startTime, urlPath, volume))
    }

    /**
     * 停止播放音乐解释（预录音频）
     */
    private fun handleStopPushExplain() {
        // Invoked by stopPushExplain and acts only while a push is running.
        if (mEngine.getPushState()) {
            EngineProxy.getInstance().stopPlayMusic(PushFileStreamId.LIVE_EXPLAIN.value)
        }
    }

    /**
     * 提取音频
     * @param urlPaths <String>
     */
    private fun handleExtractAudioFromMP4toMP3(urlPaths: List<String>?) {
        printLog(TAG, "extractAudioFromMP4toMP3...size=${urlPaths?.size}，urlPaths=$urlPaths")
        // Rejects a null or empty list or an empty first entry; empty entries after the first
        // still pass.
        if (urlPaths.isNullOrEmpty() || urlPaths[0].isEmpty()) return
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgeHandleExtractAudioFromMP4toMP3Closure(urlPaths))
    }

    /**
     * 快手登录
     */
    private fun handleKsLogin() {
        printLog(TAG, "handleKsLogin...")
        // Uses the Activity from bindActivityAndInitSdk, which is null if that call was never
        // made.
        KwaiUtil.getInstance().login(mAct, object : KwaiCallback {
            override fun onLoginResult(code: String?, isFail: Boolean) {
                var errMsg = ""
                if (isFail) {
                    // Maps failure codes to user messages: "-10001" authorization cancelled,
                    // "-1004" authorization expired and fetched again, "-1005" the app is not
                    // installed, and anything else a generic account failure.
                    errMsg = when (code) {
                        "-10001" -> {
                            "授权取消，请重新授权"
                        }

                        "-1004" -> {
                            "授权过期，已重新获取授权"
                        }

                        "-1005" -> {
                            "暂未安装快手APP"
                        }
                        else -> {
                            "快手账号获取失败"
                        }
                    }
                }
                // On success errMsg is the empty string. The code is passed through even when it
                // is null.
                val map = mapOf(
                    "event" to if (isFail) "onFail" else "onSuccess",
                    "code" to code,
                    "errMsg" to errMsg
                )
                printLog(TAG, "handleKsLogin>>>code=$code event=${map["event"]} errMsg=${map["errMsg"]}")
                // Goes to the login sink, not the push sink, and is dropped if no login listener
                // is attached.
                mEventSink?.success(map)
            }
        })
    }

    /**
     * 销毁推流
     */
    private fun handleReleasePush() {
        printLog(TAG, "推流释放：handleReleasePushStream")
        // Clears the stored audio state first, then ends the push (which also resets the
        // microphone to 100), destroys the engine, and finally releases the extraction tools.
        mAudioFilePath = null
        mAudioVolume = 0
        handleEndPush()
        mEngine.onDestroy()
        AudioExtractTools.instance.release()
    }

    /**
     * 推送音频
     * @param streamId
     * @param filePath
     */
    private fun playAudio(streamId: PushFileStreamId, filePath: String?, publishVolume: Int, startTime: Int) {
        // The return inside let leaves playAudio itself, so both a null and an empty path end the
        // call before the coroutine is launched.
        filePath?.let {
            if (it.isEmpty()) return
        } ?: return
        // 播放音频
        CoroutineScope(Dispatchers.IO).launch(block = PushStreamBridgePlayAudioClosure(filePath, streamId, publishVolume, startTime))
    }

    /**
     * 停止播放
     * @param streamId PushFileStreamId
     */
    private fun stopPlayMusic(streamId: PushFileStreamId) {
        // 停止推流
        EngineProxy.getInstance().stopPlayMusic(streamId.value)
    }

    /**
     * 暂停播放
     * @param streamId PushFileStreamId
     */
    private fun pausePlayMusic(streamId: PushFileStreamId) {
        // 暂停推流
        EngineProxy.getInstance().pausePlayMusic(streamId.value)
    }

    /**
     * 继续播放
     * @param streamId PushFileStreamId
     * @param volume Double
     */
    private fun resumePlayMusic(streamId: PushFileStreamId, volume: Double) {
        // Reads the engine's current flags: the layer gets its volume when the microphone is off
        // or silent mode is on, otherwise 0, e.g. 0.8 with the microphone off → 80.
        val isUseMic = EngineProxy.getInstance().isUseMic()
        val openSilent = EngineProxy.getInstance().isOpenSilent()
        adjustAudioVolume(streamId, if (!isUseMic || openSilent) volume else 0.0)
        EngineProxy.getInstance().resumePlayMusic(streamId.value)
    }

    /**
     * 调整音频大小
     * @param streamId PushFileStreamId
     * @param volume Double
     */
    private fun adjustAudioVolume(streamId: PushFileStreamId, volume: Double) {
        // Scales by 100 and truncates toward zero, so 0.257 → 25 and 1.0 → 100.
        EngineProxy.getInstance().setAudioVolume(streamId.value, (volume * 100).toInt())
    }

    /**
     * 设置本地音乐音量
     * @param streamId PushFileStreamId
     * @param volume Double
     * @param voiceImpactRange String
     */
    private fun handleSetMusicVolume(
        volume: Double,
        voiceImpactRange: String?,
        openSilent: Boolean,
        streamId: PushFileStreamId = PushFileStreamId.LIVE_MUSIC
    ) {
        // Sets the engine's silent flag the same way as the other setters. The push range keeps
        // the volume unchanged, without the ≤ 0 clamp used elsewhere. Local and all both give 0
        // when the microphone is on and the caller's openSilent is false. Any other string,
        // including null, gives 0.
        printLog(TAG, "PluginAndroid->handleSetMusicVolume>>>volume=${volume} voiceImpactRange=${voiceImpactRange} openSilent=${openSilent}")
        EngineProxy.getInstance().setOpenSilent(openSilent || TextUtils.equals("VoiceImpactRange.push", voiceImpactRange))
        var publishVolume = volume
        when (voiceImpactRange) {
            VoiceImpactRange.VOICEIMPACTRANGE_PUSH.value -> {
                // 最终作用区域 VIR_all 本地+推流、VIR_local	仅本地、VIR_push	仅推流
            }

            VoiceImpactRange.VOICEIMPACTRANGE_LOCAL.value -> {
                publishVolume = if (!openSilent && EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
            }

            VoiceImpactRange.VOICEIMPACTRANGE_ALL.value -> {
                publishVolume = if (!openSilent && EngineProxy.getInstance().isUseMic()) 0.0 else publishVolume
            }

            else -> publishVolume = 0.0
        }
        // The logged value is still the unscaled double; the scaling to 0–100 happens in
        // adjustAudioVolume.
        printLog(TAG, "PluginAndroid->handleSetMusicVolume结尾>>>mPublishVolume=${publishVolume}")
        // 将 volume（取值范围 0.0-1.0）转换为推流音量（取值范围 0-100）：
        adjustAudioVolume(streamId, publishVolume)
    }

    /**
     * 设置麦克风音量
     * @param volume Double
     */
    private fun handleSetMicrophoneVolume(
        volume: Double?,
        productVolume: Double,
        assistVolume: Double,
        bgVolume: Double
    ) {
        // A null volume returns before anything is set. Otherwise the microphone gets volume × 100
        // (0.7 → 70) and the three layer volumes are then reapplied.
        printLog(TAG, "PluginAndroid->setMicrophoneVolume>>>volume=$volume")
        volume?.let {
            EngineProxy.getInstance().setMicrophoneVolume((it * 100).toInt())
            // 将所有的音量重新赋值
            syncPublishVolumeByMicrophoneVolume(productVolume, assistVolume, bgVolume)
        } ?: return
    }

    /**
     * 将所有的音量重新赋值
     */
    private fun syncPublishVolumeByMicrophoneVolume(productVolume: Double, assistVolume: Double, bgVolume: Double) {
        // 商品
        val isUseMic = EngineProxy.getInstance().isUseMic()
        // The three layers below share one rule: 0 when silent mode is off and the microphone is
        // in use, otherwise the volume Dart sent.
        val openSilent = EngineProxy.getInstance().isOpenSilent()
        val goodsPublishVolume = if (!openSilent && isUseMic) {
            0.0
        } else {
            productVolume
        }
        adjustAudioVolume(PushFileStreamId.GOODS_VIDEO, goodsPublishVolume)

        // 辅播
        val assistPublishVolume = if (!openSilent && isUseMic) {
            0.0
        } else {
            assistVolume
        }
        adjustAudioVolume(PushFileStreamId.ASSIST_VIDEO, assistPublishVolume)

        // 背景音乐
        val bgPublishVolume = if (!openSilent && isUseMic) {
            0.0
        } else {
            bgVolume
        }
        // After the layers, the record, music and explain streams take their companion values
        // without the microphone rule; mAudioVolume is already scaled, while music and explain are
        // multiplied by 100 here.
        adjustAudioVolume(PushFileStreamId.BACKGROUND, bgPublishVolume)

        // 播报
        EngineProxy.getInstance().setAudioVolume(PushFileStreamId.RECORD_OR_AI.value, mAudioVolume)
        // 本地音乐
        EngineProxy.getInstance().setAudioVolume(PushFileStreamId.LIVE_MUSIC.value, (mMusicVolume * 100).toInt())
        // 音乐讲解
        EngineProxy.getInstance().setAudioVolume(PushFileStreamId.LIVE_EXPLAIN.value, (mExplainVolume * 100).toInt())
    }
}
