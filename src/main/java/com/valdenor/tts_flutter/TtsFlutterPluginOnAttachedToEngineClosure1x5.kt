/*
 * A playback error callback that logs the message, passes it to the pending save action as a
 * failure, then clears that action.
 */
package com.valdenor.tts_flutter

import android.util.Log

internal class TtsFlutterPluginOnAttachedToEngineClosure1x5(private val plugin: TtsFlutterPlugin) : (String) -> Unit {
    override fun invoke(msg: String) {
        Log.i(TtsFlutterPlugin.TAG, "AudioTrack onError $msg")
        plugin.bgSaveCompleteAction?.invoke(false, msg)
        plugin.bgSaveCompleteAction = null
    }
}
