/*
 * Adapts six optional lambdas to the TtsAudioTrackListener interface. Each listener method
 * forwards its argument to the matching lambda, and a null lambda turns that event into a no-op.
 * The lambdas run on whichever thread calls the listener.
 */
package com.valdenor.tts_flutter

class TtsFlutterPluginSetBgTtsAudioTrackListenerClosure internal constructor(
    private val onStartCallback: (() -> Unit)?,
    private val onEndCallback: (() -> Unit)?,
    private val onPauseCallback: (() -> Unit)?,
    private val onResumeCallback: (() -> Unit)?,
    private val onErrorCallback: ((String) -> Unit)?,
    private val sendAudioDataCallback: ((ByteArray) -> Unit)?
) : TtsAudioTrackListener {

    override fun onStart() {
        onStartCallback?.invoke()
    }

    override fun onEnd() {
        onEndCallback?.invoke()
    }

    override fun onPause() {
        onPauseCallback?.invoke()
    }

    override fun onResume() {
        onResumeCallback?.invoke()
    }

    override fun onError(msg: String) {
        onErrorCallback?.invoke(msg)
    }

    override fun sendAudioData(data: ByteArray) {
        sendAudioDataCallback?.invoke(data)
    }
}
