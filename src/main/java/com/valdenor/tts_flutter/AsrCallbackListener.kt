/*
 * Receives AsrManager's outcome: joined text plus raw JSON, or an error string.
 */
package com.valdenor.tts_flutter

interface AsrCallbackListener {
    fun onTranscriberSuccess(content: String, result: String)
    fun onTranscriberFailed(errMsg: String)
}
