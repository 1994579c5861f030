package com.valdenor.stream.constants

/**
 * 前景视频
 */
const val VIDEO_LAYER = "video_layer"
