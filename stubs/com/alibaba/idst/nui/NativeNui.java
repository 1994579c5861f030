// Stand-in for the Aliyun NUI speech SDK (a cloud service, not on Maven Central). Refuses a ticket without app_key
// or token. TTS: on a worker thread START, then audio synthesised from the text (one tone a character, pitch from
// the character and the voice, length from speed_level, loudness from volume) in 100 ms chunks, PCM or MP3 by
// encode_type, then END; a cancel ends a task with no further event. File transcription cannot run offline: it
// reports the transcript kept beside the audio file (<file_path>.txt) as the result, else EVENT_ASR_ERROR.
package com.alibaba.idst.nui;

import de.sciss.jump3r.lowlevel.LameEncoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sound.sampled.AudioFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the cloud SDK, which sends text and audio to Aliyun's speech service, every result here
 * is made inside this process on one shared daemon thread. Speech synthesis and file transcription
 * therefore wait behind each other. A newer startTts, or any cancel, silences an older TTS task by
 * bumping the shared generation counter.
 */
public class NativeNui {
    public static final int ERR_CREDENTIALS = 240001;
    public static final int ERR_NOT_INITIALIZED = 240002;
    public static final int ERR_FILE = 240003;
    public static final int ERR_NO_TRANSCRIPT = 240004;
    public static final int ERR_EMPTY_TEXT = 240005;

    private static NativeNui instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "nui-worker");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> ttsParams = new ConcurrentHashMap<>();
    private final AtomicInteger generation = new AtomicInteger();
    private volatile INativeTtsCallback ttsCallback;
    private volatile INativeFileTransCallback transCallback;
    private volatile String transTaskId = "";

    public NativeNui() {
    }

    public NativeNui(Constants.ModeType mode) {
    }

    public static synchronized NativeNui GetInstance() {
        if (instance == null) {
            instance = new NativeNui();
        }
        return instance;
    }

    private static boolean hasCredentials(String ticket) {
        try {
            JSONObject json = new JSONObject(ticket);
            return !json.optString("app_key").isEmpty() && !json.optString("token").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    // ---- TTS ----

    public int tts_initialize(INativeTtsCallback callback, String ticket, Constants.LogLevel level, boolean saveLog) {
        // Only checks that app_key and token are not empty, so a wrong or expired token passes
        // here, where the cloud service would reject it.
        ttsCallback = hasCredentials(ticket) ? callback : null;
        if (ttsCallback == null) {
            return ERR_CREDENTIALS;
        }
        return 0;
    }

    public int setparamTts(String key, String value) {
        ttsParams.put(key, value);
        return 0;
    }

    public String getparamTts(String key) {
        return ttsParams.getOrDefault(key, "");
    }

    public int getUtf8CharsNum(String text) {
        return text.codePointCount(0, text.length());
    }

    public int startTts(String priority, String taskId, String text) {
        INativeTtsCallback callback = ttsCallback;
        if (callback == null) {
            return ERR_NOT_INITIALIZED;
        }
        int task = generation.incrementAndGet();
        String id = taskId == null || taskId.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : taskId;
        worker.execute(() -> synthesize(callback, task, id, text));
        return 0;
    }

    public int cancelTts(String taskId) {
        generation.incrementAndGet();
        return 0;
    }

    /** TtsManager passes these on, but nothing in the app calls its pause or resume: they do nothing. */
    public int pauseTts() {
        return 0;
    }

    public int resumeTts() {
        return 0;
    }

    public int tts_release() {
        cancelTts("");
        ttsCallback = null;
        return 0;
    }

    /** False once the task was cancelled or replaced. */
    private boolean running(int task) {
        return generation.get() == task;
    }

    private static float number(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    private void synthesize(INativeTtsCallback callback, int task, String id, String text) {
        if (!running(task)) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            ttsParams.put("error_msg", "text is empty");
            callback.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_ERROR, id, ERR_EMPTY_TEXT);
            return;
        }
        int rate = (int) number(ttsParams.get("sample_rate"), 16000);
        float speed = Math.max(0.2f, number(ttsParams.get("speed_level"), 1f));
        float volume = Math.min(2f, Math.max(0f, number(ttsParams.get("volume"), 1f)));
        int voice = Math.floorMod(getparamTts("font_name").hashCode(), 7);
        byte[] pcm = tones(text, rate, speed, volume, voice);
        boolean mp3 = "mp3".equals(ttsParams.get("encode_type"));
        LameEncoder encoder = mp3 ? new LameEncoder(new AudioFormat(rate, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false) : null;
        callback.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_START, id, 0);
        int chunk = rate / 10 * 2;
        for (int off = 0; off < pcm.length; off += chunk) {
            if (!running(task)) {
                return;
            }
            int len = Math.min(chunk, pcm.length - off);
            byte[] data = encoder == null ? java.util.Arrays.copyOfRange(pcm, off, off + len)
                    : encode(encoder, pcm, off, len);
            if (data.length > 0) {
                callback.onTtsDataCallback("", data.length, data);
            }
        }
        if (encoder != null) {
            byte[] tail = new byte[encoder.getMP3BufferSize()];
            int n = encoder.encodeFinish(tail);
            encoder.close();
            if (!running(task)) {
                return;
            }
            if (n > 0) {
                callback.onTtsDataCallback("", n, java.util.Arrays.copyOf(tail, n));
            }
        }
        if (running(task)) {
            callback.onTtsEventCallback(INativeTtsCallback.TtsEvent.TTS_EVENT_END, id, 0);
        }
    }

    /** 16-bit mono PCM: each character a short tone whose pitch follows the character; spaces and marks are rests. */
    private static byte[] tones(String text, int rate, float speed, float volume, int voice) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int toneLen = (int) (rate * 0.2f / speed);
        int gapLen = (int) (rate * 0.05f / speed);
        text.codePoints().forEach(cp -> {
            boolean rest = !Character.isLetterOrDigit(cp);
            double freq = 180 + voice * 20 + (cp % 32) * 12;
            int len = rest ? toneLen : toneLen + gapLen;
            for (int i = 0; i < len; i++) {
                double envelope = rest || i >= toneLen ? 0 : Math.min(1, Math.min(i, toneLen - i) / (rate * 0.01));
                int s = (int) (Math.sin(2 * Math.PI * freq * i / rate) * envelope * volume * 0.4 * Short.MAX_VALUE);
                out.write(s & 0xff);
                out.write((s >> 8) & 0xff);
            }
        });
        return out.toByteArray();
    }

    private static byte[] encode(LameEncoder encoder, byte[] pcm, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[encoder.getMP3BufferSize()];
        int step = encoder.getPCMBufferSize();
        for (int i = off; i < off + len; i += step) {
            int n = encoder.encodeBuffer(pcm, i, Math.min(step, off + len - i), buf);
            out.write(buf, 0, Math.max(0, n));
        }
        return out.toByteArray();
    }

    // ---- File transcription ----

    public int initialize(INativeFileTransCallback callback, String ticket, Constants.LogLevel level) {
        transCallback = hasCredentials(ticket) ? callback : null;
        if (transCallback == null) {
            return ERR_CREDENTIALS;
        }
        return 0;
    }

    public int startFileTranscriber(String params, byte[] taskId) {
        INativeFileTransCallback callback = transCallback;
        if (callback == null) {
            return ERR_NOT_INITIALIZED;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        System.arraycopy(id.getBytes(StandardCharsets.UTF_8), 0, taskId, 0, Math.min(32, taskId.length));
        transTaskId = id;
        worker.execute(() -> transcribe(callback, id, params));
        return 0;
    }

    public int cancelFileTranscriber(String taskId) {
        // Only stops the callbacks for the current task, and the worker still finishes reading the
        // files; the cloud SDK instead cancels the task on the service.
        if (transTaskId.equals(taskId)) {
            transTaskId = "";
        }
        return 0;
    }

    private void transcribe(INativeFileTransCallback callback, String id, String params) {
        AsrResult none = new AsrResult("");
        try {
            File audio = new File(new JSONObject(params).getString("file_path"));
            if (!audio.isFile()) {
                if (id.equals(transTaskId)) {
                    callback.onFileTransEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, ERR_FILE, 0, none, id);
                }
                return;
            }
            if (!id.equals(transTaskId)) {
                return;
            }
            callback.onFileTransEventCallback(Constants.NuiEvent.EVENT_FILE_TRANS_UPLOADED, 0, 0, none, id);
            File transcript = new File(audio.getPath() + ".txt");
            if (!transcript.isFile()) {
                if (id.equals(transTaskId)) {
                    callback.onFileTransEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, ERR_NO_TRANSCRIPT, 0, none, id);
                }
                return;
            }
            JSONArray sentences = new JSONArray();
            for (String line : Files.readAllLines(transcript.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    sentences.put(new JSONObject().put("text", line.trim()));
                }
            }
            String json = new JSONObject().put("flash_result", new JSONObject().put("sentences", sentences)).toString();
            if (id.equals(transTaskId)) {
                callback.onFileTransEventCallback(Constants.NuiEvent.EVENT_FILE_TRANS_RESULT, 0, 0, new AsrResult(json), id);
            }
        } catch (Exception e) {
            if (id.equals(transTaskId)) {
                callback.onFileTransEventCallback(Constants.NuiEvent.EVENT_ASR_ERROR, ERR_FILE, 0, none, id);
            }
        }
    }
}
