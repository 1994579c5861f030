/*
 * A function object that builds a new AsrManager on each call.
 */
package com.valdenor.tts_flutter

internal object TtsFlutterPluginAsrManagerClosure2 : () -> AsrManager {
    override fun invoke() = AsrManager()
}
