/*
 * Same as the info-level variant: it sends the captured map to ttsEventSink, but logs the
 * null-sink check at error level instead.
 */
package com.valdenor.tts_flutter

import android.util.Log

import kotlinx.coroutines.CoroutineScope

internal class TtsFlutterPluginOnMethodCallClosure7x2(
    private val plugin: TtsFlutterPlugin,
    private val map: HashMap<String, Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Log.e(TtsFlutterPlugin.TAG, "eventSink == null ${plugin.ttsEventSink == null}")
        plugin.ttsEventSink?.success(map)
    }
}
