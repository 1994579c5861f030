package com.valdenor.tts_flutter

internal object TtsFlutterPluginOnAttachedToEngineClosure1x6 : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        // Audio data chunks are ignored here.
    }
}
