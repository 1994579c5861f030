/*
 * Implements AiNuiText by forwarding every call, with its arguments unchanged, to a single
 * TtsManager, so all behavior and state live there.
 */
package com.valdenor.tts_flutter

import android.content.Context

import java.io.FileOutputStream

class AiNuiTextImpl : AiNuiText {
    /**
     * Built on first use by any method; that same TtsManager then serves every later call.
     */
    private val manager by lazy {
        TtsManager()
    }

    override fun initialize(
        context: Context,
        appKey: String,
        securityToken: String,
        url: String,
    ): Boolean {
        // The Boolean comes straight from TtsManager.initialize, and nothing here tracks whether
        // initialization already happened.
        return manager.initialize(
            context,
            appKey,
            securityToken,
            url
        )
    }

    override fun setAudioTrackListener(ttsAudioTrackListener: TtsAudioTrackListener) {
        manager.setAudioTrackListener(
            ttsAudioTrackListener
        )
    }

    /**
     * The stream may be null and is passed on as is, together with the text.
     */
    override fun startTts(ttsText: String, mp3OutputStream: FileOutputStream?) {
        manager.startTts(ttsText, mp3OutputStream)
    }

    override fun getUtf8CharsNum(ttsText: String): Int {
        return manager.getUtf8CharsNum(ttsText)
    }


    override fun releaseTts() {
        manager.releaseTts()
    }

    override fun cancelTts() {
        manager.cancelTts()
    }

    override fun pauseTts() {
        manager.pauseTts()
    }

    override fun resumeTts() {
        manager.resumeTts()
    }

    override fun setFontName(name: String) {
        manager.setFontName(name)
    }

    override fun setSpeedLevel(speedLevel: Float) {
        manager.setSpeedLevel(speedLevel)
    }

    override fun setVolume(volume: Float) {
        manager.setVolume(volume)
    }

}
