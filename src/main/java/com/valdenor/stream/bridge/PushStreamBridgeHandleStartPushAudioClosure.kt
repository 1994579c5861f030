/*
 * A suspend function object that starts the RECORD_OR_AI stream through AudioPlayTools at
 * startTime, or at 0 when startTime is null, with the volume read from
 * PushStreamBridge.mAudioVolume at run time rather than passed in.
 */
package com.valdenor.stream.bridge

import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.tools.AudioPlayTools
import kotlinx.coroutines.CoroutineScope

internal class PushStreamBridgeHandleStartPushAudioClosure(
    private val startTime: Int?,
    private val urlPath: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AudioPlayTools.instance.playAudioByTencent(
            PushFileStreamId.RECORD_OR_AI,
            (startTime ?: 0).toLong(),
            urlPath,
            PushStreamBridge.mAudioVolume,
        )
    }
}
