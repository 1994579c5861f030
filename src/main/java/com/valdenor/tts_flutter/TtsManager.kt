/*
 * Wraps a lazily created NativeNui engine in TTS mode behind the AiNuiText interface. initialize
 * must succeed first. It builds a JSON ticket from credentials, device id, url, work path and
 * mode, registers a native callback, and sets sample rate and subtitles. startTts then picks the
 * text version and encoding for each request. The native callback reports lifecycle events to the
 * registered TtsAudioTrackListener, hands every audio chunk to it and to an optional MP3 stream,
 * and tracks the running task id. currentTaskId and outputStream are shared between these calls
 * and the callback.
 */
package com.valdenor.tts_flutter

import android.content.Context
import android.util.Log
import com.alibaba.idst.nui.CommonUtils
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeTtsCallback
import com.alibaba.idst.nui.NativeNui
import com.valdenor.tts_flutter.ui.Auth
import com.valdenor.tts_flutter.ui.Utils
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import org.json.JSONException
import org.json.JSONObject

class TtsManager : AiNuiText {

    /**
     * Set only when tts_initialize returns 0, and cleared by changeModType so that the next
     * initialize call sets up the engine again.
     */
    var initialized: Boolean = false

    /**
     * Written into the ticket as mode_type by genTicket, so a change only takes effect after
     * re-initialization.
     */
    var modeType = 2
    private val TAG = "TtsManager"

    /**
     * Created on first access and kept for the manager's lifetime, so every method below talks to
     * the same native engine.
     */
    val nuiTtsInstance by lazy { NativeNui(Constants.ModeType.MODE_TTS) }

    private var ttsAudioTrackListener: TtsAudioTrackListener? = null

    /**
     * Task id of the utterance in progress: set on TTS_EVENT_START, reset on TTS_EVENT_END, and
     * passed to the engine by cancelTts.
     */
    private var currentTaskId = ""

    /**
     * Destination for the current request's encoded audio. startTts sets it only in MP3 mode, and
     * the end event closes and drops it.
     */
    private var outputStream: OutputStream? = null

    override fun initialize(
        context: Context,
        appKey: String,
        securityToken: String,
        url: String,
    ): Boolean {

        // After a successful init, repeated calls return true at once without touching the engine
        // or the new credentials.
        if (!initialized) {
            var workpath = CommonUtils.getModelPath(context);
            Log.i(TAG, "workpath = $workpath");
            // tts init
            val ret = nuiTtsInstance.tts_initialize(
                object : INativeTtsCallback {
                    override fun onTtsEventCallback(
                        event: INativeTtsCallback.TtsEvent,
                        task_id: String,
                        ret_code: Int
                    ) {
                        Log.i(
                            TAG,
                            "tts event:" + event + " task id " + task_id + " ret " + ret_code
                        )

                        // Events not matched below are only logged.
                        if (event === INativeTtsCallback.TtsEvent.TTS_EVENT_START) {
                            Log.i(TAG, "start play");
                            currentTaskId = task_id;
                            ttsAudioTrackListener?.onStart()
                        } else if (event === INativeTtsCallback.TtsEvent.TTS_EVENT_END) {
                            Log.i(TAG, "play end");
                            currentTaskId = ""
                            // Closing here finishes the MP3 output of the request, and clearing
                            // the field keeps a later PCM request from writing to a closed stream.
                            try {
                                outputStream?.close()
                                outputStream = null
                            } catch (e: IOException) {
                                e.printStackTrace();
                            }
                            ttsAudioTrackListener?.onEnd()
                        } else if (event === INativeTtsCallback.TtsEvent.TTS_EVENT_PAUSE) {
                            Log.i(TAG, "play pause");
                            ttsAudioTrackListener?.onPause()
                        } else if (event === INativeTtsCallback.TtsEvent.TTS_EVENT_RESUME) {
                            Log.i(TAG, "play resume");
                            ttsAudioTrackListener?.onResume()
                        } else if (event === INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR) {
                            // The callback gives only a code, so the error text is read back from
                            // the engine as a parameter and combined with the code for the
                            // listener.
                            val error: String = nuiTtsInstance.getparamTts("error_msg")
                            val errorMsg =
                                "错误码:" + ret_code + " 错误信息:" + error;
                            Log.e(TAG, "TTS_EVENT_ERROR error_code:" + ret_code + " errmsg:" + error);
                            Log.e(TAG, Utils.getMsgWithErrorCode(ret_code, "error"));
                            Log.e(TAG, errorMsg)
                            ttsAudioTrackListener?.onError(errorMsg)
                        }
                    }

                    override fun onTtsDataCallback(info: String, info_len: Int, data: ByteArray) {
                        // Empty chunks are ignored. Each non-empty chunk goes to the listener as
                        // audio bytes and, in MP3 mode, is also appended to the output stream.
                        if (data.isNotEmpty()) {
                            ttsAudioTrackListener?.sendAudioData(data)
                            try {
                                outputStream?.write(data)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }

                                                            override fun onTtsVolCallback(vol: Int) {
                        Log.i(TAG, "tts vol " + vol)
                    }
                },
                genTicket(workpath, appKey, securityToken, url),
                Constants.LogLevel.LOG_LEVEL_VERBOSE,
                true
            );
            // Sample rate and subtitle parameters are applied whatever the return code; only a
            // return of 0 marks the manager initialized.
            if (ret != 0) {
                Log.i(TAG, "create failed");
            }
            nuiTtsInstance.setparamTts("sample_rate", "16000");
            // 返回字与音频对应关系
            nuiTtsInstance.setparamTts("enable_subtitle", "1")
            if (ret == 0) {
                initialized = true
            } else {
                Log.e(TAG, "init failed")
            }
        }
        return initialized
    }

    override fun setAudioTrackListener(ttsAudioTrackListener: TtsAudioTrackListener) {
        this.ttsAudioTrackListener = ttsAudioTrackListener
    }

    /**
     * Takes the ticket from Auth.getAliYunTicket and adds device id, service url, work path and
     * mode type. If a JSONException occurs, the stack trace is printed and the initial empty value
     * is returned.
     */
    private fun genTicket(workpath: String, appKey: String, securityToken: String, url: String): String {
        var str: String = ""
        try {
            val ticket: JSONObject = Auth.getAliYunTicket(appKey, securityToken)
            ticket.put("device_id", Utils.getDeviceId())
            ticket.put("url", url);
            ticket.put("workspace", workpath);
            ticket.put("mode_type", modeType.toString())
            str = ticket.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The ticket carries credentials, so only its size is logged
        Log.i(TAG, "UserContext length:" + str.length)
        return str
    }

    /**
     * Does nothing when the mode is unchanged; otherwise the next initialize call runs engine
     * setup again with a ticket carrying the new mode.
     */
    private fun changeModType(modeType: Int) {
        if (modeType == this.modeType) {
            return
        }
        this.modeType = modeType
        initialized = false
    }

    override fun startTts(ttsText: String, mp3OutputStream: FileOutputStream?) {
        val ttsChars = getUtf8CharsNum(ttsText)
        Log.i(TAG, "chars:$ttsChars of text:$ttsText")
        // The engine counts the chars. Texts over 300 use tts_version 1 and the rest use 0, e.g.
        // 301 chars selects 1 and exactly 300 selects 0.
        if (ttsChars > 300) {
            Log.w(TAG, "text exceed 300 chars.")
            nuiTtsInstance.setparamTts("tts_version", "1")
        } else {
            nuiTtsInstance.setparamTts("tts_version", "0")
        }

        // Without a stream the engine emits PCM. With one it emits MP3, and the stream is kept for
        // onTtsDataCallback to fill until the end event closes it.
        if (mp3OutputStream == null) {
            nuiTtsInstance.setparamTts("encode_type", "pcm")
        } else {
            outputStream = mp3OutputStream
            nuiTtsInstance.setparamTts("encode_type", "mp3")
        }

        nuiTtsInstance.startTts("1", "", ttsText)
    }

    override fun getUtf8CharsNum(ttsText: String): Int {
        return nuiTtsInstance.getUtf8CharsNum(ttsText)
    }

    override fun releaseTts() {
        nuiTtsInstance.tts_release();
    }

    override fun cancelTts() {
        // Cancels the task whose id the start event recorded.
        nuiTtsInstance.cancelTts(currentTaskId)
    }

    override fun pauseTts() {
        nuiTtsInstance.pauseTts()
    }

    override fun resumeTts() {
        nuiTtsInstance.resumeTts();
    }

    override fun setFontName(name: String) {
        nuiTtsInstance.setparamTts("font_name", name)
    }

    /**
     * Maps a rate factor to the integer speech_rate as (1 - 1/rate)/gradient, with a larger
     * gradient below 1. For example, 2.0 gives (1-0.5)/0.001 = 500, 0.5 gives (1-2)/0.002 = -500,
     * and 1.0 gives 0.
     */
    private fun setSpeechRate(speechRate: Float) {
        val gradient = if (speechRate < 1.0f) 0.002 else 0.001
        val intercept = 1f
        val y = (intercept - intercept / speechRate) / gradient
        nuiTtsInstance.setparamTts("speech_rate", y.toInt().toString())
    }

    /**
     * Sent as the Float's toString text, e.g. 1.5f becomes "1.5".
     */
    override fun setSpeedLevel(speedLevel: Float) {
        nuiTtsInstance.setparamTts("speed_level", speedLevel.toString())
    }

    /**
     * Like speed_level, volume is passed as the Float's decimal text, e.g. 0.8f becomes "0.8".
     */
    override fun setVolume(volume: Float) {
        nuiTtsInstance.setparamTts("volume", volume.toString())
    }

}
