/*
 * Copies the audio track of a video file into a new file in a given directory without re-encoding,
 * and returns the new path with a duration. executeSingleAudioExtractFrmVideo builds the output
 * name and returns at once if that file already exists; otherwise it calls extractAudio, which
 * reads samples with MediaExtractor and writes them through MediaMuxer. A failed extraction yields
 * an empty path and a zero duration. getExternalFileDir separately supplies a storage directory,
 * falling back to internal storage.
 */
package com.valdenor.tts_flutter.media.audio

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.valdenor.tts_flutter.media.audio.play.AudioPlayer
import java.io.File
import java.nio.ByteBuffer

object AudioExtractTools {

    private const val TAG = "AudioExtractTools"

    fun executeSingleAudioExtractFrmVideo(
        videoFilePath: String,
        outputPath: String
    ): Pair<String, Long> {
        var resultPath = ""
        var durationMs = 0L

        Log.i(TAG, "单个音频开始提取=>videoFilePath=$videoFilePath")
        // Strips double quotes so that a quoted path can still be opened.
        val filePath = videoFilePath.replace("\"", "")

        val beginIndex = filePath.lastIndexOf("/")
        val fileName = filePath.substring(beginIndex + 1)
        // Example: input "/sdcard/a/clip.mp4" with outputPath "/out" at 1700 ms gives
        // "/out/1700clip.mp3". The millisecond prefix gives each call a fresh name, so the exists
        // check below matches only when the same name was already produced.
        var outputAudioPath = "$outputPath/${System.currentTimeMillis()}${fileName.replace(".mp4", ".mp3")}"

        Log.i(TAG, "单个音频文件fileName=$fileName，outputAudioPath=$outputAudioPath")

        val singleFile = File(outputAudioPath)
        val exist = singleFile.exists()
        if (exist) {
            Log.e(TAG, "单个音频文件已存在...")
            val localDurationMs = AudioPlayer.calcMP3Duration(outputAudioPath)
            resultPath = outputAudioPath
            durationMs = localDurationMs
            return Pair(resultPath, durationMs)
        }

        val executeResultDurationMs = extractAudio(filePath, outputAudioPath)
        // A result of 0, from failure or a zero duration, leaves the path empty.
        if (executeResultDurationMs > 0) {
            resultPath = outputAudioPath
            durationMs = executeResultDurationMs
        }

        return Pair(resultPath, durationMs)
    }

    private fun extractAudio(videoFilePath: String, outputAudioPath: String): Long {  // 返回时长，单位为毫秒
        // The duration is read from the source video before extraction and returned unchanged on
        // success; it is not measured from the output.
        val durationMs = AudioPlayer.calcMP3Duration(videoFilePath)
        val start = System.currentTimeMillis()

        var muxer: MediaMuxer? = null
        var videoExtractor: MediaExtractor? = null
        var audioExtractor: MediaExtractor? = null
        var audioTrackIndex = 0
        var frameRate = 0
        try {
            // Creating the MediaMuxer creates the output file.
            muxer = MediaMuxer(outputAudioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            videoExtractor = MediaExtractor()
            audioExtractor = MediaExtractor()
            videoExtractor.setDataSource(videoFilePath)
            audioExtractor.setDataSource(videoFilePath)
            // video
            for (i in 0 until videoExtractor.trackCount) {
                val trackFormat = videoExtractor.getTrackFormat(i)
                val mimeType = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mimeType != null && mimeType.startsWith("video/")) {
                    frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE)
                }
            }
            // audio
            var maxInputSize = 0
            // When several audio tracks exist, each one is selected and added, and the index and
            // buffer size kept are those of the last track found.
            for (i in 0 until audioExtractor.trackCount) {
                val trackFormat = audioExtractor.getTrackFormat(i)
                val mimeType = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mimeType != null && mimeType.startsWith("audio/")) {
                    audioTrackIndex = i
                    audioExtractor.selectTrack(audioTrackIndex)
                    // Tracks must be added before muxer.start(), and the muxer's own index
                    // replaces the extractor's index for writing.
                    audioTrackIndex = muxer.addTrack(trackFormat)
                    maxInputSize = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                }
            }
            // 提取
            muxer.start()
            if (-1 != audioTrackIndex) {
                val info = MediaCodec.BufferInfo()
                // The buffer is sized by the track's KEY_MAX_INPUT_SIZE so that any single sample
                // fits.
                val byteBuffer = ByteBuffer.allocate(maxInputSize)
                while (true) {
                    var readAudioSampleSize = audioExtractor.readSampleData(byteBuffer, 0)
                    // readSampleData returns -1 when no samples remain, which ends the copy.
                    if (readAudioSampleSize <= 0) {
                        val timeTaken = System.currentTimeMillis() - start
                        Log.i(
                            TAG,
                            "音频提取完毕...耗时=${timeTaken}ms 音频总时长：$durationMs 生成文件目录：$outputAudioPath"
                        )
                        break
                    }
                    info.offset = 0
                    info.size = readAudioSampleSize
                    info.flags = audioExtractor.sampleFlags
                    info.presentationTimeUs = audioExtractor.sampleTime
                    muxer.writeSampleData(audioTrackIndex, byteBuffer, info)
                    // Without advance the same sample would be read again forever.
                    audioExtractor.advance()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "提取失败：" + e.message)
            // Any exception, such as getInteger throwing on a missing KEY_FRAME_RATE or
            // KEY_MAX_INPUT_SIZE, returns 0 as a failure, and the finally block still releases
            // resources.
            return 0
        } finally {
            try {
                // stop can throw, for example if start was never reached, so it is caught to let
                // release still run.
                muxer?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            muxer?.release()
            videoExtractor?.release()
            audioExtractor?.release()
        }

        return durationMs
    }

    fun getExternalFileDir(context: Context, dir: String = "contentmetadata"): File {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // filesDir is used instead.
        val fileDir = context.getExternalFilesDir(dir) ?: context.filesDir
        if (fileDir.exists()) {
            // A plain file at this path is deleted so that a directory can be created in its
            // place.
            if (!fileDir.isDirectory) {
                fileDir.delete()
                fileDir.mkdirs()
            }
        } else {
            fileDir.mkdirs()
        }
        return fileDir
    }
}
