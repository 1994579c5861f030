/*
 * Top-level shape Gson maps the transcription result JSON onto.
 */
package com.valdenor.tts_flutter

class AsrJsonObject internal constructor(sentence: AsrSentence) {
    val flash_result: AsrFlashResult = AsrFlashResult(sentence)
}
