/*
 * Speech-synthesis contract: initialization takes an app key, token and service URL and reports
 * success as a Boolean. Callers register a TtsAudioTrackListener and drive start, pause, resume,
 * cancel and release, plus voice, speed and volume.
 */
package com.valdenor.tts_flutter

import android.content.Context

import java.io.FileOutputStream

interface AiNuiText {
    fun initialize(context: Context, appKey: String, securityToken: String, url: String): Boolean
    fun setAudioTrackListener(ttsAudioTrackListener: TtsAudioTrackListener)
    fun startTts(ttsText: String, outputStream: FileOutputStream?)
    fun getUtf8CharsNum(ttsText: String): Int
    fun releaseTts()
    fun cancelTts()
    fun pauseTts()
    fun resumeTts()

    fun setFontName(name: String)
    fun setSpeedLevel(speedLevel: Float)

    fun setVolume(volume: Float)
}
