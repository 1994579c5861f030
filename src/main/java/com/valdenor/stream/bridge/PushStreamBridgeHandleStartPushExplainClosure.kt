/*
 * A suspend function object that starts the LIVE_EXPLAIN stream through AudioPlayTools at
 * startTime, widened to Long, with the volume multiplied by 100 and truncated to an Int, so 0.5
 * gives 50 and 1.0 gives 100.
 */
package com.valdenor.stream.bridge

import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.tools.AudioPlayTools
import kotlinx.coroutines.CoroutineScope

internal class PushStreamBridgeHandleStartPushExplainClosure(
    private val startTime: Int,
    private val urlPath: String,
    private val volume: Double,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AudioPlayTools.instance.playAudioByTencent(
            PushFileStreamId.LIVE_EXPLAIN,
            startTime.toLong(),
            urlPath,
            (volume * 100).toInt(),
        )
    }
}
