/*
 * A suspend function object, invoked with a coroutine scope, that passes the whole path list in
 * one call to AudioExtractTools.instance.executeAudioExtractFrmVideo.
 */
package com.valdenor.stream.bridge

import com.valdenor.stream.tools.AudioExtractTools
import kotlinx.coroutines.CoroutineScope

internal class PushStreamBridgeHandleExtractAudioFromMP4toMP3Closure(
    private val urlPaths: List<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AudioExtractTools.instance.executeAudioExtractFrmVideo(urlPaths)
    }
}
