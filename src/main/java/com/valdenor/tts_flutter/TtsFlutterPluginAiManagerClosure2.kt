/*
 * A function object that builds a new AiNuiTextImpl on each call.
 */
package com.valdenor.tts_flutter

internal object TtsFlutterPluginAiManagerClosure2 : () -> AiNuiTextImpl {
    override fun invoke() = AiNuiTextImpl()
}
