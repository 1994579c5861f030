/*
 * A pause callback for audio playback that only logs the event.
 */
package com.valdenor.tts_flutter

import android.util.Log

internal object TtsFlutterPluginOnAttachedToEngineClosure1x3 : () -> Unit {
    override fun invoke()  {
        Log.i(TtsFlutterPlugin.TAG, "AudioTrack onPause ")
    }
}
