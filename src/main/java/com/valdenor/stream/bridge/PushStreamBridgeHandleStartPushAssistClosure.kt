/*
 * A suspend function object that starts the ASSIST_AUDIO stream through AudioPlayTools from
 * position 0, with the volume multiplied by 100 and truncated to an Int, so 0.5 gives 50 and 0.759
 * gives 75.
 */
package com.valdenor.stream.bridge

import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.tools.AudioPlayTools
import kotlinx.coroutines.CoroutineScope

internal class PushStreamBridgeHandleStartPushAssistClosure(
    private val urlPath: String,
    private val volume: Double,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AudioPlayTools.instance.playAudioByTencent(
            PushFileStreamId.ASSIST_AUDIO,
            0L,
            urlPath,
            (volume * 100).toInt(),
        )
    }
}
