/*
 * Pulls the audio track out of MP4 video files into separate files under an output directory. It
 * also keeps an in-memory list of AudioEntity records that link each video path to its audio path
 * and duration. Output paths are built from FILE_PREFIX when each call runs, so bindOutputDir
 * should be called before any extraction. executeAudioExtractFrmVideo rebuilds the list for a
 * whole batch, while executeSingleAudioExtractFrmVideo adds to it, either by reusing an existing
 * output file or by running extractAudio. getAudioEntity later looks records up by the
 * quote-stripped video path, and release drops the list.
 */
package com.valdenor.stream.tools

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.valdenor.stream.StreamFlutterPlugin.Companion.printLog
import com.valdenor.stream.entity.AudioEntity
import java.io.File
import java.nio.ByteBuffer
import kotlin.LazyThreadSafetyMode

/**
 * 音频提取工具类
 */
class AudioExtractTools private constructor() {

    /**
     * Base directory for audio output. The file name is appended with its leading slash, so a
     * prefix without a trailing slash gives exactly one separator.
     */
    private var FILE_PREFIX =
        "/storage/emulated/0/Android/data/com.valdenor.android.greenscreen/files/contentmetadata"

    /**
     * 音频输出到应用私有目录 contentmetadata（不存在时创建）
     */
    fun bindOutputDir(context: Context?) {
        // When context is null or getExternalFilesDir returns null, the previous prefix stays in
        // effect.
        context?.getExternalFilesDir("contentmetadata")?.let { FILE_PREFIX = it.absolutePath }
    }

    // 音频文件列表
    private var mAudioList: MutableList<AudioEntity>? = null

    /**
     * 释放资源
     */
    fun release() {
        mAudioList?.clear()
        // Until an extraction call creates the list again, getAudioEntity returns null.
        mAudioList = null
    }

    /**
     * 获取音频实体类
     */
    fun getAudioEntity(videoFilePath: String?): AudioEntity? {
        printLog(TAG, "麦克风=>getAudioEntity=>videoFilePath=$videoFilePath，audioList=${mAudioList == null || mAudioList!!.isEmpty()}")
        // A null list and an empty list are treated the same: there is nothing to search.
        if (mAudioList == null || mAudioList!!.isEmpty()) {
            return null
        }
        // A linear scan returns the first entity whose videoPath equals the argument exactly.
        // Entries store quote-stripped paths, so a caller that passes a path with quotes finds
        // nothing.
        for (temp in mAudioList!!) {
            if (videoFilePath == temp.videoPath) {
                printLog(TAG,"麦克风=>getAudioEntity=>匹配到文件")
                return temp
            }
        }
        return null
    }
    /**
     * 对单个视频文件音频提取
     */
    fun executeSingleAudioExtractFrmVideo(videoFilePath: String?) {
        printLog(TAG,"单个音频开始提取=>videoFilePath=$videoFilePath")
        // Null or empty input returns at once, and no entity is recorded.
        if (videoFilePath.isNullOrEmpty()) {
            return
        }

        // Double quotes are removed, and this cleaned path is the form that is stored and compared
        // from here on.
        val videoFilePathTemp = videoFilePath.replace("\"", "")

        // The substring keeps the last slash, for example /sdcard/a/clip.mp4 gives /clip.mp4.
        val fileName = videoFilePathTemp.substring(videoFilePathTemp.lastIndexOf("/"))

        // Every .mp4 in the name becomes .mp3, so /clip.mp4 with prefix P gives P/clip.mp3. A name
        // without .mp4 keeps its own extension.
        val outputAudioPath = FILE_PREFIX + fileName.replace(".mp4", ".mp3")

        printLog(TAG,"单个音频文件fileName=$fileName，outputAudioPath=$outputAudioPath")

        val isFileExist = File(outputAudioPath).exists()

        //音频生成的目录已经存在私有目录下
        if (isFileExist) {
            printLog(TAG,"单个音频文件已存在...")
            //如果内存中集合为空
            if (mAudioList == null || mAudioList!!.isEmpty()) {
                // After this line the list is non-null, so the null check below always passes.
                mAudioList = ArrayList()
            }

            var isCacheExist = false
            if (null != this.mAudioList) {
                // Stops a repeated call for the same video from adding a duplicate entity.
                for (temp in mAudioList!!) {
                    if (videoFilePathTemp == temp.videoPath) {
                        isCacheExist = true
                        break
                    }
                }
            }

            if (isCacheExist) {
                printLog(TAG,"单个音频内存存在该对象")
                return
            }
            printLog(TAG,"单个音频内存中不存在，更新内存集合")
            val temp = AudioEntity().also {
                it.videoPath = videoFilePathTemp
                it.audioPath = outputAudioPath
            }
            // No duration is set for a reused file, so duration keeps the AudioEntity default.
            mAudioList?.add(temp)

        } else {
            val temp = AudioEntity().also {
                it.videoPath = videoFilePathTemp
                it.audioPath = outputAudioPath
            }

            // The Boolean result is ignored. On failure, extractAudio deletes the partial output
            // and adds nothing to the list.
            extractAudio(videoFilePathTemp, outputAudioPath, temp)

        }
    }
    /**
     * 音频批量提取
     */
    fun executeAudioExtractFrmVideo(videoFilePathList: List<String>) {
        printLog(TAG,"音频开始批量提取...top")
        if (videoFilePathList.isEmpty()) {
            return
        }

        // Each batch replaces the list, so records from earlier single or batch calls are dropped.
        mAudioList = ArrayList()

        printLog(TAG,"音频开始批量提取...")

        // Taken once per batch, so each per-file time in the log counts from the start of the
        // batch.
        val startTime = System.currentTimeMillis()

        for (videoFilePathOld in videoFilePathList) {
            if (videoFilePathOld.isNullOrEmpty()) {
                continue
            }

            val temp = AudioEntity()

            val videoFilePathN = videoFilePathOld.replace("\"", "")

            // A path already under FILE_PREFIX keeps its directory, for example P/clip.mp4 becomes
            // P/clip.mp3. Any other path is redirected below, for example /sdcard/clip.mp4 becomes
            // P/clip.mp3.
            var outputAudioPath = videoFilePathN.replace(".mp4", ".mp3")

            printLog(TAG,"音频开始批量提取>>>videoFilePathN=$videoFilePathN")
            //本身就是存放在私有目录下时不做处理
            if (!outputAudioPath.contains(FILE_PREFIX)) {
                //非私有目录
                val indexF = videoFilePathN.lastIndexOf("/")

                //路径中没有“/”时跳过
                if (indexF < 0) {
                    continue
                }
                //输出到私有目录
                val outFile = videoFilePathN.substring(indexF)
                outputAudioPath = FILE_PREFIX + outFile.replace(".mp4", ".mp3")
            }
            // Without .mp4 in the name, a path under the prefix would map onto the source itself.
            // Appending .mp3 avoids overwriting it, for example P/clip.mov becomes P/clip.mov.mp3.
            if (outputAudioPath == videoFilePathN) {
                outputAudioPath += ".mp3"
            }

            temp.videoPath = videoFilePathN
            temp.audioPath = outputAudioPath

            printLog(TAG,"生成文件目录：$outputAudioPath")
            //虚拟机退出时删除该文件
            File(outputAudioPath).deleteOnExit()

            var mediaMuxer: MediaMuxer? = null
            var videoExtractor: MediaExtractor? = null
            var audioExtractor: MediaExtractor? = null
            try {
                // Output format 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, so the .mp3 file
                // holds an MPEG-4 container.
                mediaMuxer = MediaMuxer(outputAudioPath, 0)

                videoExtractor = MediaExtractor()
                audioExtractor = MediaExtractor()

                videoExtractor!!.setDataSource(videoFilePathN)
                audioExtractor!!.setDataSource(videoFilePathN)

                var frameRate = 0

                val videoTrackCount: Int = videoExtractor.getTrackCount()
                for (i in 0 until videoTrackCount) {
                    val format = videoExtractor!!.getTrackFormat(i)
                    val mimeType = format.getString(MediaFormat.KEY_MIME)
                    // getInteger throws when a video track lacks KEY_FRAME_RATE. That sends this
                    // file to the catch block, and its audio is not extracted.
                    if (mimeType != null && mimeType.startsWith("video/")) {
                        frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                    }
                }

                var maxInputSize = 0
                var audioTrackSrc = 0
                val audioTrackCount: Int = audioExtractor.getTrackCount()
                for (i in 0 until audioTrackCount) {
                    val format = audioExtractor!!.getTrackFormat(i)
                    val mimeType = format.getString(MediaFormat.KEY_MIME)
                    if (mimeType != null && mimeType.startsWith("audio/")) {
                        audioExtractor!!.selectTrack(i)
                        audioTrackSrc = mediaMuxer.addTrack(format)
                        // getInteger throws here too when KEY_MAX_INPUT_SIZE is absent, and the
                        // file is abandoned the same way.
                        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                    }
                }

                // MediaMuxer requires every addTrack call before start, and start before any
                // writeSampleData.
                mediaMuxer.start()


                if (audioTrackSrc == -1) {
                    return
                }

                val bufferInfo = MediaCodec.BufferInfo()
                // One buffer sized to the track's largest sample is reused for every sample.
                // readSampleData writes into it from offset 0, which is why offset is set to 0.
                var byteBuffer: ByteBuffer = ByteBuffer.allocate(maxInputSize)
                while (true) {
                    val readSampleData = audioExtractor!!.readSampleData(byteBuffer, 0)
                    // A negative count marks the end of the stream. A zero count also ends the
                    // loop.
                    if (readSampleData <= 0) {
                        break
                    }
                    bufferInfo.offset = 0
                    bufferInfo.size = readSampleData
                    bufferInfo.flags = audioExtractor!!.sampleFlags
                    // sampleTime is in microseconds and is passed to the muxer unchanged.
                    bufferInfo.presentationTimeUs = audioExtractor!!.sampleTime
                    mediaMuxer.writeSampleData(audioTrackSrc, byteBuffer, bufferInfo)
                    audioExtractor!!.advance()
                }

                // Duration is the last sample's start time, so it excludes that sample's own
                // length. For example, 12,345,000 µs gives 12345 ms.
                val durationMillis = bufferInfo.presentationTimeUs / 1000

                temp.duration = durationMillis

                mAudioList?.add(temp)

                val endTime = System.currentTimeMillis()
                Log.w(
                    TAG,
                    "音频提取完毕...耗时=" + (endTime - startTime) + "ms 音频总时长：" + temp.duration + " 生成文件目录：" + outputAudioPath
                )
            } catch (e: Exception) {
                // The partial file is deleted and no entity is added, and the loop continues with
                // the next path.
                Log.i(TAG, "提取失败：" + e.message)
                File(outputAudioPath).delete()
            } finally {
                try {
                    // stop throws if the muxer was never started or received no samples. Catching
                    // it here lets the release calls below still run.
                    mediaMuxer?.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mediaMuxer?.release()

                videoExtractor?.release()

                audioExtractor?.release()
            }
        }
    }
    /**
     * 提取音频文件 [videoFilePath] 要提取的mp4视频文件地址 [outputAudioPath] 提取完成后音频的存储地址，绝对地址 [audioEntity]
     * 音频相关信息
     *
     * @return 提取成功或失败
     */
    private fun extractAudio(
        videoFilePath: String,
        outputAudioPath: String,
        audioEntity: AudioEntity
    ): Boolean {

        val startTime = System.currentTimeMillis()

        // flag starts true and is cleared only in the catch block. It decides both the return
        // value and whether finally deletes the output file.
        var flag = true

        var mediaMuxer: MediaMuxer? = null

        var videoExtractor: MediaExtractor? = null

        var audioExtractor: MediaExtractor? = null

        try {
            mediaMuxer = MediaMuxer(outputAudioPath, 0)

            videoExtractor = MediaExtractor()

            audioExtractor = MediaExtractor()

            //输入视频文件，取视频的编码信息
            videoExtractor.setDataSource(videoFilePath)

            //输入视频文件，取音频编码信息
            audioExtractor.setDataSource(videoFilePath)

            var frameRate = 0

            //获取视频的帧率
            val videoTrackCount: Int = videoExtractor.getTrackCount()
            for (i in 0 until videoTrackCount) {
                val format = videoExtractor.getTrackFormat(i)
                val mimeType = format.getString(MediaFormat.KEY_MIME)
                if (mimeType != null && mimeType.startsWith("video/")) {
                    frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE)
                }
            }

            //获取音频编码信息
            var maxInputSize = 0
            var audioTrackSrc = 0
            val audioTrackCount: Int = audioExtractor.getTrackCount()
            for (i in 0 until audioTrackCount) {
                val format = audioExtractor.getTrackFormat(i)
                val mimeType = format.getString(MediaFormat.KEY_MIME)
                if (mimeType != null && mimeType.startsWith("audio/")) {
                    audioExtractor.selectTrack(i)
                    audioTrackSrc = mediaMuxer.addTrack(format)
                    maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                }
            }

            mediaMuxer.start()

            if (audioTrackSrc == -1) {
                return false
            }

            val bufferInfo = MediaCodec.BufferInfo()
            // Same reused-buffer scheme as the batch path: each sample overwrites the buffer from
            // offset 0 before it is written to the muxer.
            var byteBuffer: ByteBuffer = ByteBuffer.allocate(maxInputSize)
            while (true) {
                val readSampleData = audioExtractor.readSampleData(byteBuffer, 0)
                if (readSampleData <= 0) {
                    break
                }
                bufferInfo.offset = 0
                bufferInfo.size = readSampleData
                bufferInfo.flags = audioExtractor.sampleFlags
                bufferInfo.presentationTimeUs = audioExtractor.sampleTime
                //写入单个数据
                mediaMuxer.writeSampleData(audioTrackSrc, byteBuffer, bufferInfo)
                audioExtractor.advance()
            }
            // Duration in milliseconds comes from the last sample's timestamp, for example
            // 8,000,000 µs gives 8000 ms.
            val durationMillis = bufferInfo.presentationTimeUs / 1000

            // The list is created on demand here if it is null. The batch path instead always
            // replaces it.
            audioEntity.duration = durationMillis
            (mAudioList ?: ArrayList<AudioEntity>().also { mAudioList = it }).add(audioEntity)

            val endTime = System.currentTimeMillis()

            printLog(TAG,"音频提取完毕...耗时=" + (endTime - startTime) + "ms 音频总时长：" + audioEntity.duration + " 生成文件目录：" + outputAudioPath)
        } catch (e: java.lang.Exception) {
            printLog(TAG,"提取失败：" + e.message, Log.ERROR)
            flag = false
        } finally {
            try {
                // Wrapped for the same reason as in the batch path: a muxer that never started or
                // received no samples throws on stop.
                mediaMuxer?.stop()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            mediaMuxer?.release()

            videoExtractor?.release()
            audioExtractor?.release()
            // Deletion runs after the muxer and extractors are released, so none of them still
            // holds the file.
            if (!flag) {
                File(outputAudioPath).delete()
            }
        }
        return flag
    }

    companion object {
        private const val TAG = "AudioExtractTools"
        /**
         * SYNCHRONIZED lazy initialization builds exactly one instance on first access, even when
         * several threads reach it at once. The private constructor leaves this as the only way to
         * obtain one.
         */
        val instance: AudioExtractTools by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AudioExtractTools()
        }
    }
}
