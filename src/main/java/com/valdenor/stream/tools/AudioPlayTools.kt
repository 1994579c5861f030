/*
 * Starts playback of an audio file on the push engine for one PushFileStreamId stream, choosing
 * two volumes from the engine's current mic and silent flags. playAudioByTencent returns early on
 * an empty path or when the engine is not pushing. Otherwise it derives the playout volume itself
 * and the publish volume through setPublishVolume, then hands both to startPlayMusic.
 */
package com.valdenor.stream.tools

import com.valdenor.android.greenscreen.push.engine.EngineProxy
import com.valdenor.android.greenscreen.push.listener.PlayCompleteListener
import com.valdenor.stream.StreamFlutterPlugin
import com.valdenor.stream.constants.PushFileStreamId

class AudioPlayTools private constructor() {
    companion object {
        /**
         * One shared instance, created on first access under a lock; the private constructor stops
         * any other from being built.
         */
        val instance: AudioPlayTools by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AudioPlayTools()
        }

        private const val TAG = "AudioPlayTools"
    }

    /**
     * Only the mic flag, the stream and the silent flag decide the result, and microphone volume
     * is only logged. Example: with mic on and silent off, LIVE_MUSIC at 80 returns 0, while
     * BACKGROUND at 80 returns 80.
     */
    private fun setPublishVolume(streamId: PushFileStreamId, publishVolume: Int): Int {
        val useMic = EngineProxy.getInstance().isUseMic
        val microphoneVolume = EngineProxy.getInstance().microphoneVolume
        val openSilent = EngineProxy.getInstance().isOpenSilent

        StreamFlutterPlugin.printLog(
            TAG,
            "音频推送【setPublishVolume】isUseMic=$useMic " +
                    "isOpenSilent=$openSilent " +
                    "publishVolume=$publishVolume " +
                    "microphoneVolume=$microphoneVolume " +
                    "streamId=${streamId.name}"
        )

        var pVolume = publishVolume
        if (useMic) {
            pVolume =
                if (streamId == PushFileStreamId.BACKGROUND || streamId == PushFileStreamId.ASSIST_AUDIO) {
                    publishVolume
                } else {
                    if (openSilent) publishVolume else 0
                }
        } else {
            // Without the mic, every stream keeps publishVolume unchanged.
            pVolume = if (streamId == PushFileStreamId.BACKGROUND) {
                publishVolume
            } else {
                PushFileStreamId.ASSIST_AUDIO
                publishVolume
            }
        }
        return pVolume
    }

    /**
     * 腾讯云相关
     * 播放音乐
     */
    fun playAudioByTencent(
        streamId: PushFileStreamId,
        startTimeMs: Long = 0,
        audioFilePath: String?,
        publishVolume: Int,
        listener: PlayCompleteListener? = null,
    ) {
        if (audioFilePath.isNullOrEmpty()) {
            return
        }
        val isPushing = EngineProxy.getInstance().pushState
        StreamFlutterPlugin.printLog(
            TAG, "音频推送【playAudioByTencent】" +
                    "isPushing=$isPushing " +
                    "publishVolume=$publishVolume"
        )
        // Nothing plays unless the engine reports an active push.
        if (!isPushing) {
            return
        }
        val isUseMic = EngineProxy.getInstance().isUseMic
        val microphoneVolume = EngineProxy.getInstance().microphoneVolume

        // Only AUTO_REPLY and ASSIST_AUDIO get a nonzero playout, and only while silent mode is
        // off. Example: AUTO_REPLY at 60 with mic on gives playout 60 and publish 0 when silent is
        // off, but playout 0 and publish 60 when silent is on.
        val playOutVolume: Int = if (streamId == PushFileStreamId.AUTO_REPLY
            || streamId == PushFileStreamId.ASSIST_AUDIO
        ) {
            if (EngineProxy.getInstance().isOpenSilent) {
                0
            } else {
                publishVolume
            }
        } else {
            0
        }
        val pVolume = setPublishVolume(streamId, publishVolume)

        StreamFlutterPlugin.printLog(
            TAG, "音频推送【playAudioByTencent】" +
                    "isUseMic=$isUseMic " +
                    "streamId=$streamId " +
                    "startTimeMs=$startTimeMs " +
                    "microphoneVolume=$microphoneVolume " +
                    "playOutVolume=$playOutVolume " +
                    "publishVolume=$pVolume " +
                    "audioFilePath=$audioFilePath"
        )
        // The engine receives the enum's numeric id, such as 21 for ASSIST_AUDIO, plus both
        // derived volumes and the optional listener.
        EngineProxy.getInstance().startPlayMusic(
            streamId.value,
            startTimeMs,
            playOutVolume,
            pVolume,
            audioFilePath,
            listener
        )
    }
}
