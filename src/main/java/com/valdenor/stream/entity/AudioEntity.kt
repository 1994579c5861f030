/*
 * Mutable holder for one audio item: an id, a duration and optional audio and video file paths.
 */
package com.valdenor.stream.entity

class AudioEntity {
    var id: Int = 0

    // Use it as duration of audio
    var duration: Long = 0
    var audioPath: String? = null
    var videoPath: String? = null

    override fun toString(): String {
        return "LayerPositionEntity(id=$id, duration=$duration, audioPath=$audioPath)"
    }
}
