package com.valdenor.tts_flutter

/**
 * One transcribed sentence; AsrManager concatenates every text into the transcript.
 */
class AsrSentence internal constructor() {
    val text: String = ""
}
