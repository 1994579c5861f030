/*
 * A coroutine body that sends the captured map to asrEventSink; it is silently dropped, with no
 * log, when the sink is null.
 */
package com.valdenor.tts_flutter

import kotlinx.coroutines.CoroutineScope

internal class TtsFlutterPluginOnMethodCallOnTranscriberFailedClosure8x1(
    private val plugin: TtsFlutterPlugin,
    private val map: HashMap<String, Any>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        plugin.asrEventSink?.success(map)
    }
}
