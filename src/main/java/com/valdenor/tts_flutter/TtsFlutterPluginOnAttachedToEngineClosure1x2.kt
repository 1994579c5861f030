/*
 * An end-of-playback callback that reports success to the plugin's pending save action, then
 * clears that action so it is not called again.
 */
package com.valdenor.tts_flutter

import android.util.Log

internal class TtsFlutterPluginOnAttachedToEngineClosure1x2(private val plugin: TtsFlutterPlugin) : () -> Unit {
    override fun invoke() {
        Log.i(TtsFlutterPlugin.TAG, "AudioTrack onEnd ")
        plugin.bgSaveCompleteAction?.invoke(true, null)
        plugin.bgSaveCompleteAction = null
    }
}
