/*
 * Runs one auto-reply playback as a suspend closure: it plays urlPath from offset 0 on the
 * AUTO_REPLY stream, then cancels the supplied scope. The volume is scaled by 100 and truncated,
 * so 0.5 becomes 50.
 */
package com.valdenor.stream.bridge

import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.tools.AudioPlayTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class PushStreamBridgeHandleStartPushSmartReplayClosure(
    private val urlPath: String,
    private val volume: Double,
    private val bridge: PushStreamBridge,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AudioPlayTools.instance.playAudioByTencent(
            PushFileStreamId.AUTO_REPLY,
            0L,
            urlPath,
            (volume * 100).toInt()
        ) { errCode ->
            val args = mapOf("event" to "onAudioPlayComplete", "errCode" to errCode)
            // The completion error code is forwarded as an onAudioPlayComplete event; it is
            // dropped when no sink is attached.
            bridge.mPushEventSink?.success(args)
        }
        // Playback runs on its own; the launching scope is no longer needed
        scope.cancel()
    }
}
