/*
 * A resume callback for audio playback that only logs the event.
 */
package com.valdenor.tts_flutter

import android.util.Log

internal object TtsFlutterPluginOnAttachedToEngineClosure1x4 : () -> Unit {
    override fun invoke() {
        Log.i(TtsFlutterPlugin.TAG, "AudioTrack onResume ")
    }
}
