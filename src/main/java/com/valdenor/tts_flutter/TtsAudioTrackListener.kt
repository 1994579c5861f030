package com.valdenor.tts_flutter

/**
 * Callbacks for synthesis start, end, pause, resume, errors and audio bytes.
 */
interface TtsAudioTrackListener {
    fun onStart()
    fun onEnd()
    fun onPause()
    fun onResume()
    fun onError(msg: String)
    fun sendAudioData(data: ByteArray)
}
