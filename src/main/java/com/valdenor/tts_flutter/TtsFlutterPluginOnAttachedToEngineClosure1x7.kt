/*
 * Finishes a background save. On success it clears the plugin's output stream, copies the saved
 * audio to mSaveFilePathNew's destination and wraps that path with its MP3 duration and the
 * plugin's desc. It then serializes the wrapper with Gson and sends it as an onSaveSuccess event.
 * On failure it sends onSaveFail instead. Both events go to bgTtsEventSink from a coroutine in
 * plugin.mainScope and are dropped if the sink is null at that moment.
 */
package com.valdenor.tts_flutter

import android.util.Log

import com.google.gson.Gson

import com.valdenor.tts_flutter.media.audio.play.AudioPlayer

import kotlinx.coroutines.launch

internal class TtsFlutterPluginOnAttachedToEngineClosure1x7(private val plugin: TtsFlutterPlugin) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, msg: String?) {
        if (success) {
            plugin.saveFileOutputStream = null
            val localUrl = plugin.copyToDestFile(plugin.mSaveFilePathNew)
            class SaveResultInfo(val localUrl: String) {
                val duration: Long = AudioPlayer.calcMP3Duration(localUrl)
                val desc = plugin.desc
            }
            val info = SaveResultInfo(localUrl)
            val json = Gson().toJson(info)
            Log.i(TtsFlutterPlugin.TAG, json)
            val map = HashMap<String, Any>()
            map["event"] = "onSaveSuccess"
            map["callback"] = json
            plugin.mainScope.launch {
                Log.i(TtsFlutterPlugin.TAG, "eventSink == null ${plugin.bgTtsEventSink == null}")
                plugin.bgTtsEventSink?.success(map)
            }
        } else {
            val map = HashMap<String, Any>()
            map["event"] = "onSaveFail"
            // A null msg becomes the text "null", and isCancelled is set to true for every
            // failure.
            map["errMsg"] = msg.toString()
            map["isCancelled"] = true
            plugin.mainScope.launch {
                Log.e(TtsFlutterPlugin.TAG, "eventSink == null ${plugin.bgTtsEventSink == null}")
                plugin.bgTtsEventSink?.success(map)
            }
        }
    }
}
