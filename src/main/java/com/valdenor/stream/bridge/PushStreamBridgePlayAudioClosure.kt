/*
 * Plays a file onto a chosen push stream as a suspend closure. A path ending in .mp3 is played
 * directly. Any other path first goes through audio extraction, and the extracted audio path is
 * then looked up by the original path. The resolved path, volume and start offset go to the
 * playback call, and nothing plays when no path resolves.
 */
package com.valdenor.stream.bridge

import com.valdenor.stream.StreamFlutterPlugin
import com.valdenor.stream.constants.PushFileStreamId
import com.valdenor.stream.tools.AudioExtractTools
import com.valdenor.stream.tools.AudioPlayTools
import kotlinx.coroutines.CoroutineScope

internal class PushStreamBridgePlayAudioClosure(
    private val filePath: String,
    private val streamId: PushFileStreamId,
    private val publishVolume: Int,
    private val startTime: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var targetAudioPath: String? = filePath
        // The suffix check is case-sensitive, so a file ending in ".MP3" still goes through
        // extraction.
        val isAudioFile = filePath.endsWith(".mp3")
        if (!isAudioFile) {
            AudioExtractTools.instance
                .executeSingleAudioExtractFrmVideo(filePath)
                .also {
                    StreamFlutterPlugin.printLog(
                        "PushStreamBridge",
                        "麦克风：音频提取成功=$it"
                    )
                }
            targetAudioPath = AudioExtractTools.instance
                .getAudioEntity(targetAudioPath)?.audioPath
        }
        StreamFlutterPlugin.printLog(
            "PushStreamBridge",
            "推送音频：pushFileStreamId=${streamId.name} isAudioFile=$isAudioFile targetAudioPath=$targetAudioPath"
        )
        targetAudioPath?.let { targetPath ->
            StreamFlutterPlugin.printLog(
                "PushStreamBridge",
                "麦克风：音频文件ID=${streamId.value}，publishVolume=$publishVolume，startTimeMs=$startTime"
            )
            AudioPlayTools.instance.playAudioByTencent(
                streamId,
                startTime.toLong(),
                targetPath,
                publishVolume,
            )
        }
    }
}
