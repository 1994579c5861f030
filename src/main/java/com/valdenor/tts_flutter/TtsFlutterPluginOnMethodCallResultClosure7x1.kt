/*
 * Holds a saved file's path, with its MP3 duration and plugin.desc, both read once at
 * construction.
 */
package com.valdenor.tts_flutter

import com.valdenor.tts_flutter.media.audio.play.AudioPlayer

class TtsFlutterPluginOnMethodCallResultClosure7x1 internal constructor(val localUrl: String, plugin: TtsFlutterPlugin) {
    val duration: Long = AudioPlayer.calcMP3Duration(localUrl)
    val desc = plugin.desc
}
