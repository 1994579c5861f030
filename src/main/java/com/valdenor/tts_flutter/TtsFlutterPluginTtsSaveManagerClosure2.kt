package com.valdenor.tts_flutter

// Lazy initializer for the plugin's save manager
internal object TtsFlutterPluginTtsSaveManagerClosure2 : () -> AiNuiTextImpl {
    override fun invoke(): AiNuiTextImpl = AiNuiTextImpl()
}
