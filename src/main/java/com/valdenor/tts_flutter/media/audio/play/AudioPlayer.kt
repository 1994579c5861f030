/*
 * A daemon thread, started once by startPlayTTs, pulls queued PCM chunks and writes them to an
 * AudioTrack it owns. sendAudioData feeds the queue, and changeWriteStateFinish lets the thread
 * end once the queue runs dry. pausePlay, resumePlay and stopPlay signal the thread through
 * volatile flags and the shared lock, and the thread releases the track on exit. The companion's
 * calcMP3Duration reads a file's length in milliseconds.
 */
package com.valdenor.tts_flutter.media.audio.play

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Plays the TTS engine's PCM (16 kHz, mono, 16 bit) as it arrives: data is queued (also before the start) and
 * written to a streaming AudioTrack; once the writer has finished and the queue is drained, the complete action runs.
 */
class AudioPlayer {
    private val queue = LinkedBlockingQueue<ByteArray>()
    private val lock = Object()
    private var audioTrack: AudioTrack? = null
    private var playThread: Thread? = null
    private var completeAction: (() -> Unit)? = null
    /**
     * Set under the lock by the player thread as it exits, and true only when it ended by draining
     * rather than by stopPlay; setPlayCompleteAction reads it.
     */
    private var completed = false

    @Volatile
    private var writeFinished = false

    @Volatile
    private var paused = false

    @Volatile
    private var stopped = false

    fun isPlaying(): Boolean = playThread?.isAlive == true && !paused && !stopped

    fun startPlayTTs() {
        // playThread is never cleared, so any second call, even after playback has ended, does
        // nothing, and so does any call after stopPlay.
        if (playThread != null || stopped) {
            return
        }
        val minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // The buffer is at least 3200 bytes (SAMPLE_RATE / 5), which is 100 ms of 16-bit mono at
        // 16 kHz, or the platform minimum if that is larger.
        val track = AudioTrack(
            AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, SAMPLE_RATE / 5), AudioTrack.MODE_STREAM
        )
        audioTrack = track
        track.play()
        playThread = thread(isDaemon = true, name = "tts-player") {
            while (!stopped) {
                synchronized(lock) {
                    // The wait sits in a loop so every wakeup re-checks the flags; stopPlay's
                    // notifyAll ends it, so a paused player can still shut down.
                    while (paused && !stopped) {
                        lock.wait()
                    }
                }
                // The 20 ms timed poll lets the loop notice stopped and writeFinished without new
                // data; it exits only when the queue is empty and the writer has finished, so
                // chunks queued before changeWriteStateFinish still play.
                val data = queue.poll(20, TimeUnit.MILLISECONDS)
                if (data != null) {
                    track.write(data, 0, data.size)
                } else if (writeFinished) {
                    break
                }
            }
            val action = synchronized(lock) {
                track.stop()
                track.release()
                audioTrack = null
                completed = !stopped
                // The action is taken and cleared in one step, so it runs at most once and outside
                // the lock; after stopPlay it is dropped.
                completeAction.takeIf { completed }.also { completeAction = null }
            }
            action?.invoke()
        }
    }

    fun sendAudioData(data: ByteArray) {
        if (!stopped) {
            queue.offer(data)
        }
    }

    fun changeWriteStateFinish() {
        writeFinished = true
    }

    fun pausePlay() {
        synchronized(lock) {
            paused = true
            audioTrack?.pause()
        }
    }

    fun resumePlay() {
        synchronized(lock) {
            audioTrack?.play()
            paused = false
            lock.notifyAll()
        }
    }

    fun stopPlay() {
        synchronized(lock) {
            stopped = true
            audioTrack?.stop()
            lock.notifyAll()
        }
        queue.clear()
    }

    /** Runs [action] once the queue has drained after the writer finished (at once if that already happened). */
    fun setPlayCompleteAction(action: () -> Unit) {
        val now = synchronized(lock) {
            // Storing the action and reading completed in one locked block means either the
            // exiting thread sees the stored action or this call sees completed and runs it
            // itself. After stopPlay, or if startPlayTTs never runs, the action is never run.
            if (!completed) {
                completeAction = action
            }
            completed
        }
        if (now) {
            action()
        }
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private val MPEG1_KBPS = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
        private val MPEG2_KBPS = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
        private val RATES = intArrayOf(44100, 48000, 32000)

        /** Duration in ms of an MP3 file (summing its Layer III frames) or an MPEG-4 file (its mvhd box); 0 if none. */
        @JvmStatic
        fun calcMP3Duration(path: String): Long {
            val file = File(path)
            if (!file.isFile) {
                return 0
            }
            return try {
                RandomAccessFile(file, "r").use { raf ->
                    val head = ByteArray(8)
                    if (raf.length() >= 8) raf.readFully(head)
                    // If bytes 4 to 7 read ftyp, the file is parsed box by box as MPEG-4. Anything
                    // else, including files under 8 bytes, is read whole into memory and scanned
                    // as MP3.
                    if (String(head, 4, 4, Charsets.ISO_8859_1) == "ftyp") mp4Duration(raf) else mp3Duration(file.readBytes())
                }
            } catch (e: Exception) {
                0
            }
        }

        private fun mp4Duration(raf: RandomAccessFile): Long {
            var pos = 0L
            var end = raf.length()
            while (pos + 8 <= end) {
                raf.seek(pos)
                // Box sizes are unsigned 32-bit: 1 means a 64-bit size follows the type, 0 means
                // the box runs to the end, and a size smaller than its header gives 0.
                var size = raf.readInt().toLong() and 0xffffffffL
                val type = ByteArray(4).also { raf.readFully(it) }.toString(Charsets.ISO_8859_1)
                var header = 8L
                if (size == 1L) {
                    size = raf.readLong()
                    header = 16L
                } else if (size == 0L) {
                    size = end - pos
                }
                if (size < header) {
                    return 0
                }
                when (type) {
                    "moov" -> {
                        end = pos + size
                        pos += header
                    }
                    "mvhd" -> {
                        val version = raf.readInt() ushr 24
                        val timescale: Long
                        val duration: Long
                        if (version == 1) {
                            raf.skipBytes(16)
                            timescale = raf.readInt().toLong() and 0xffffffffL
                            duration = raf.readLong()
                        } else {
                            raf.skipBytes(8)
                            timescale = raf.readInt().toLong() and 0xffffffffL
                            duration = raf.readInt().toLong() and 0xffffffffL
                        }
                        // Duration is counted in timescale units: 270000 at a timescale of 90000
                        // gives 3000 ms.
                        return if (timescale > 0) duration * 1000 / timescale else 0
                    }
                    else -> pos += size
                }
            }
            return 0
        }

        private fun mp3Duration(data: ByteArray): Long {
            var pos = 0
            if (data.size > 10 && data[0] == 'I'.code.toByte() && data[1] == 'D'.code.toByte() && data[2] == '3'.code.toByte()) {
                // The ID3v2 tag size is four 7-bit bytes at positions 6 to 9, counted after the
                // 10-byte header, so frames start past both.
                pos = 10 + ((data[6].toInt() and 0x7f) shl 21 or (data[7].toInt() and 0x7f shl 14) or
                    (data[8].toInt() and 0x7f shl 7) or (data[9].toInt() and 0x7f))
            }
            var micros = 0L
            while (pos + 4 <= data.size) {
                val b1 = data[pos + 1].toInt() and 0xff
                val b2 = data[pos + 2].toInt() and 0xff
                val version = (b1 shr 3) and 3
                val bitrateIndex = b2 shr 4
                val rateIndex = (b2 shr 2) and 3
                // Accepts only an MPEG Layer III header with a known version, bitrate and rate;
                // any other byte moves the scan forward by one.
                if (data[pos].toInt() and 0xff != 0xff || b1 and 0xe0 != 0xe0 || version == 1 || (b1 shr 1) and 3 != 1 ||
                    bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3
                ) {
                    pos++
                    continue
                }
                val mpeg1 = version == 3
                val rate = RATES[rateIndex] shr (if (mpeg1) 0 else if (version == 2) 1 else 2)
                val kbps = (if (mpeg1) MPEG1_KBPS else MPEG2_KBPS)[bitrateIndex]
                val samples = if (mpeg1) 1152 else 576
                // Frame bytes are samples / 8 x bitrate / rate, plus the padding bit. MPEG-1 at
                // 128 kbps and 44100 Hz gives 144 x 128000 / 44100 = 417 bytes and adds 26122
                // microseconds.
                pos += samples / 8 * kbps * 1000 / rate + ((b2 shr 1) and 1)
                micros += samples * 1_000_000L / rate
            }
            return micros / 1000
        }
    }
}
