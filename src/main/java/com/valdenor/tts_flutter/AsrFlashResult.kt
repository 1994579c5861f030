/*
 * Middle layer of the result JSON: the sentences array under flash_result.
 */
package com.valdenor.tts_flutter

class AsrFlashResult internal constructor(sentence: AsrSentence) {
    val sentences: List<AsrSentence> = listOf(sentence)
}
