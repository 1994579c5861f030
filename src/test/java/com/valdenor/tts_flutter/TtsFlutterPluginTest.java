/*
 * Exercises the speech-synthesis, background-save and file-transcription method channels of
 * MainActivity's Flutter engine, reading results from their event channels through DartSide.await.
 * boot builds the activity, starts recording and opens the three event channels. Most tests call
 * an init method with KEYS before a start call, and the answer comes back as an event map.
 * Transcripts are read from a .txt file beside the audio, which the audio helper writes when given
 * one.
 */
package com.valdenor.tts_flutter;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdenor.android.greenscreen.DartSide;
import com.valdenor.android.greenscreen.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import android.media.MediaFormat;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TtsFlutterPluginTest {
    private static final String TTS = "valdenor.com/tts";
    private static final String TTS_SAVE = "valdenor.com/tts_save";
    private static final String EVENTS = "valdenor.com/tts/save_events";
    private static final String BG_EVENTS = "valdenor.com/tts/save_events_bg";
    private static final String ASR = "valdenor.com/filetranscriber";
    private static final String ASR_EVENTS = "valdenor.com/filetranscriber/events";
    /**
     * Both credentials are non-empty; emptyCredentialsAreRefused shows that an empty value in
     * either key leaves the following start call sending nothing.
     */
    private static final Map<String, Object> KEYS = Map.of("appKey", "app-key", "securityToken", "sts-token");

    private FlutterEngine engine;
    private List<String> dart;

    @Before
    public void boot() {
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        // Recording begins here, after the activity is built, unlike the stream tests, which start
        // it before.
        dart = DartSide.listen();
        for (String channel : List.of(EVENTS, BG_EVENTS, ASR_EVENTS)) {
            // Boot fails if any of the three event channels refuses the listen.
            assertTrue(channel, engine.getDartExecutor().listen(channel, null));
        }
    }

    private JSONObject save(String channel, String events, String text) throws Exception {
        call(engine, channel, "saveTTS", Map.of("content", text));
        // The onSaveSuccess event's callback is a JSON string holding localUrl, duration and desc;
        // it is parsed here for the assertions.
        return new JSONObject((String) DartSide.await(events, "onSaveSuccess").get("callback"));
    }

    private File audio(String name, String transcript) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The audio is 64 zero bytes. Its transcript name keeps the whole file name, so talk.mp3
        // gets talk.mp3.txt.
        Files.write(file.toPath(), new byte[64]);
        if (transcript != null) {
            Files.write(new File(file.getPath() + ".txt").toPath(), transcript.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void speaksText() {
        call(engine, TTS, "init", KEYS);
        call(engine, TTS, "startTTS", Map.of("content", "欢迎来到直播间"));
        assertEquals("onPlaySuccess", DartSide.await(EVENTS, "onPlaySuccess").get("callback"));
    }

    @Test
    public void savesTextToAnMp3UnderAudioFiles() throws Exception {
        call(engine, TTS, "init", KEYS);
        JSONObject saved = save(TTS, EVENTS, "今天的新品上架了");
        assertTrue(saved.getString("localUrl"), saved.getString("localUrl").contains("/audio_files/"));
        assertTrue(new File(saved.getString("localUrl")).length() > 0);
        // The saved clip's duration must exceed 1000.
        assertTrue(saved.getLong("duration") > 1000);
        assertEquals("今天的新品上架了", saved.getString("desc"));
    }

    @Test
    public void savesInTheBackgroundOnItsOwnEngine() throws Exception {
        call(engine, TTS_SAVE, "init", KEYS);
        JSONObject saved = save(TTS_SAVE, BG_EVENTS, "感谢关注");
        assertTrue(new File(saved.getString("localUrl")).isFile());
        assertEquals("感谢关注", saved.getString("desc"));
    }

    @Test
    public void emptyCredentialsAreRefused() throws Exception {
        call(engine, TTS, "init", Map.of("appKey", "app-key", "securityToken", ""));
        call(engine, TTS, "startTTS", Map.of("content", "欢迎"));
        call(engine, ASR, "initTranscriber", Map.of("appKey", "", "securityToken", "sts-token"));
        call(engine, ASR, "startTranscriber", Map.of("filePath", audio("talk.wav", "你好").getPath()));
        // Waits the full 500 ms with a condition that never holds, so late events have time to
        // arrive before the test asserts none did.
        DartSide.until(() -> false, 500);
        assertEquals(List.of(), dart);
    }

    @Test
    public void transcribesFromTheTranscriptBesideTheAudioElseFails() throws Exception {
        call(engine, ASR, "initTranscriber", KEYS);
        call(engine, ASR, "startTranscriber", Map.of("filePath", audio("talk.mp3", "第一句\n第二句\n").getPath()));
        Map<String, Object> done = DartSide.await(ASR_EVENTS, "onTranscriberSuccess");
        // The transcript's lines come back joined with their newlines removed.
        assertEquals("第一句第二句", done.get("callback"));
        call(engine, ASR, "startTranscriber", Map.of("filePath", audio("noise.wav", null).getPath()));
        // With no .txt file beside the audio, the failure's errMsg is the library's
        // ERR_NO_TRANSCRIPT code rendered as text.
        assertEquals(String.valueOf(com.alibaba.idst.nui.NativeNui.ERR_NO_TRANSCRIPT),
                DartSide.await(ASR_EVENTS, "onTranscriberFailed").get("errMsg"));
    }

    @Test
    public void refusesAnUnsupportedAudioType() throws Exception {
        call(engine, ASR, "initTranscriber", KEYS);
        // The .flac file is refused for its type even though a transcript is present beside it.
        call(engine, ASR, "startTranscriber", Map.of("filePath", audio("talk.flac", "你好").getPath()));
        assertEquals("类型错误", DartSide.await(ASR_EVENTS, "onTranscriberFailed").get("errMsg"));
    }

    @Test
    public void extractsTheAudioOfAVideoElseFails() throws Exception {
        // an MP4 whose header says 5 s, with a video and an audio track
        ByteBuffer mp4 = ByteBuffer.allocate(132);
        mp4.putInt(16).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0);
        mp4.putInt(116).put("moov".getBytes(StandardCharsets.ISO_8859_1));
        // After version, flags and the creation and modification times, mvhd holds timescale 1000
        // and duration 5000, which is the 5000 the success event must report. The box sizes, 16
        // plus 116, fill the 132-byte buffer exactly.
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(5000);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), mp4.array());
        MediaFormat picture = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        picture.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        MediaFormat sound = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        sound.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        // Tracks are registered for the file's path, video first and then audio, for
        // MediaExtractor to report.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), picture, new byte[4096]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), sound, new byte[4096]);

        call(engine, ASR, "extractionAudio", Map.of("videoPath", video.getPath()));
        Map<String, Object> done = DartSide.await(ASR_EVENTS, "onExtractionSuccess");
        assertEquals(5000L, done.get("duration"));
        File audio = new File((String) done.get("filePath"));
        // The output keeps the video's base name, so clip.mp4 yields a file whose name ends in
        // clip.mp3.
        assertTrue(audio.getName().endsWith("clip.mp3") && audio.length() > 0);

        // A path that does not exist must end in onExtractionFailed.
        call(engine, ASR, "extractionAudio", Map.of("videoPath", "/nowhere/clip.mp4"));
        assertEquals("提取失败", DartSide.await(ASR_EVENTS, "onExtractionFailed").get("errMsg"));
    }
}
