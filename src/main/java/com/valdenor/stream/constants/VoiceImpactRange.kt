/*
 * Each constant carries a fixed dotted string, such as VoiceImpactRange.push for PUSH.
 */
package com.valdenor.stream.constants

enum class VoiceImpactRange(val value: String) {
    VOICEIMPACTRANGE_ALL("VoiceImpactRange.all"), //混音作用范围||音乐作用范围
    VOICEIMPACTRANGE_PUSH("VoiceImpactRange.push"), //混音作用范围||音乐作用范围
    VOICEIMPACTRANGE_LOCAL("VoiceImpactRange.local"), //混音作用范围||音乐作用范围
}
