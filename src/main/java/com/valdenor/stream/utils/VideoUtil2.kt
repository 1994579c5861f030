/*
 * Copies a time range of a media file into a new MP4 by moving encoded samples from a
 * MediaExtractor straight into a MediaMuxer, with no re-encoding. Every audio and video track is
 * selected and mapped to a muxer track. The extractor then seeks to the sync sample at or before
 * the start, and samples are written with their times shifted so that this sample lands at zero.
 * The extractor and muxer are released in finally.
 */
package com.valdenor.stream.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

/**
 * 视频裁剪工具（不重新编码）
 */
object VideoUtil2 {
    /**
     * 将 [srcPath] 的 [startSec]~[endSec] 秒写入 [dstPath]，失败时抛出异常
     */
    @JvmStatic
    fun cutVideo(srcPath: String, dstPath: String, startSec: Double, endSec: Double) {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(srcPath)
            muxer = MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            val trackMap = HashMap<Int, Int>()
            // The buffer must hold the largest sample, so 1 MiB is the floor, raised to any
            // track's larger declared KEY_MAX_INPUT_SIZE.
            var maxInputSize = 1024 * 1024
            for (i in 0 until extractor.trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    extractor.selectTrack(i)
                    trackMap[i] = muxer.addTrack(format)
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxInputSize = maxOf(maxInputSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                    }
                }
            }
            require(trackMap.isNotEmpty()) { "no audio or video track in $srcPath" }
            val startUs = (startSec * 1_000_000).toLong()
            val endUs = (endSec * 1_000_000).toLong()
            // Seeking to the previous sync sample makes the copy start on a key frame, so the
            // output can begin before startSec; baseUs becomes the new zero, and earlier samples
            // from other tracks are skipped.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            val baseUs = extractor.sampleTime
            muxer.start()
            val buffer = ByteBuffer.allocate(maxInputSize)
            val info = MediaCodec.BufferInfo()
            while (true) {
                val size = extractor.readSampleData(buffer, 0)
                if (size < 0) break
                val time = extractor.sampleTime
                if (time > endUs) break
                if (time >= baseUs) {
                    info.set(0, size, time - baseUs, extractor.sampleFlags)
                    muxer.writeSampleData(trackMap.getValue(extractor.sampleTrackIndex), buffer, info)
                }
                extractor.advance()
            }
            muxer.stop()
        } finally {
            muxer?.release()
            extractor.release()
        }
    }
}
