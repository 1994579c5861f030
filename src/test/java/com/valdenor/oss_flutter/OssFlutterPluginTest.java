/*
 * Runs the OSS upload plugin against a local store: the endpoint is a file URI into a JUnit
 * temporary folder, so objects land as plain files under the bucket and the upload path. Each test
 * clears the plugin's static handler, builds a MainActivity and calls the oss channel, while
 * upload progress, success and failure arrive on the client's event channel. gatedFile serves a
 * source through the content resolver that holds its first read at 256 KB until the gate opens,
 * which lets cancel and pause land in the middle of an upload. The tests cover upload and file
 * info, MD5, cancel, pause and resume, and refusal of an empty token.
 */
package com.valdenor.oss_flutter;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import androidx.core.content.FileProvider;
import com.valdenor.android.greenscreen.DartSide;
import com.valdenor.android.greenscreen.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OssFlutterPluginTest {
    private static final String OSS = "valdenor.com/oss";
    /**
     * The event channel name ends in the client id that init passes, c1.
     */
    private static final String EVENTS = "valdenor.com/oss/upload_events_c1";

    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    /**
     * One gate per test instance; counting it down releases the held first read.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private Application app;
    private FlutterEngine engine;

    @Before
    public void boot() throws Exception {
        // the handler is a process-wide singleton holding the first Application; each test has its own
        Field handler = OssClientHandler.class.getDeclaredField("mOssClientHandler");
        handler.setAccessible(true);
        handler.set(null, null);
        app = RuntimeEnvironment.getApplication();
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        // The returned list is not kept; tests read events through DartSide.await.
        DartSide.listen();
    }

    private void init(String securityToken) {
        Map<String, Object> args = new HashMap<>(Map.of("id", "c1", "accessKeyId", "ak", "accessKeySecret", "sk",
                "bucketName", "live", "uploadPath", "videos/", "endPoint", "file://" + store.getRoot()));
        args.put("securityToken", securityToken);
        // init replies true, and only after that is the client's event channel subscribed.
        assertEquals(true, DartSide.reply(call(engine, OSS, "init", args)));
        assertTrue(engine.getDartExecutor().listen(EVENTS, null));
    }

    private static Map<String, Object> upload(File file) {
        // Every upload uses client c1 and file id f1 and stores the object under the file's own
        // name.
        return Map.of("id", "c1", "filePath", file.getPath(), "fileId", "f1", "ossFileName", file.getName());
    }

    private File file(String name, byte[] data) throws IOException {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** A 1 MB file whose first read through the content resolver stops after 256 KB until the gate opens. */
    private File gatedFile() throws IOException {
        // 1 << 20 bytes is 1 MB; the fixed seed 7 gives the same contents on every run.
        byte[] data = new byte[1 << 20];
        new Random(7).nextBytes(data);
        File file = file("big.bin", data);
        AtomicInteger opened = new AtomicInteger();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                FileProvider.getUriForFile(app, app.getPackageName() + ".sharefileprovider", file), () -> {
                    try {
                        InputStream in = new FileInputStream(file);
                        // Only the first stream opened is gated; later opens, such as a resumed
                        // upload reading the file again, read straight through.
                        return opened.getAndIncrement() > 0 ? in : new FilterInputStream(in) {
                            private int left = 256 * 1024;

                            @Override
                            public int read(byte[] b, int off, int len) throws IOException {
                                // When the 256 KB budget is spent, the read blocks on the gate;
                                // left is then set to -1, so every later read passes with no
                                // limit.
                                if (left == 0) {
                                    try {
                                        gate.await();
                                    } catch (InterruptedException e) {
                                        throw new IOException(e);
                                    }
                                    left = -1;
                                }
                                // While budget remains, a read is capped by it: a 100 KB request
                                // with 60 KB left reads at most 60 KB, and an end-of-stream n of
                                // -1 subtracts nothing.
                                int n = super.read(b, off, left > 0 ? Math.min(len, left) : len);
                                left = left > 0 ? left - Math.max(n, 0) : left;
                                return n;
                            }
                        };
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                });
        return file;
    }

    private File stored(String name) {
        // Where the local store puts an object: bucket live, then upload path videos/, then the
        // name.
        return new File(store.getRoot(), "live/videos/" + name);
    }

    @Test
    public void uploadsAFileAndReadsItsInfoBack() throws Exception {
        init("sts");
        File file = file("hello.txt", "hello oss".getBytes(StandardCharsets.UTF_8));
        call(engine, OSS, "uploadFile", upload(file));
        // Progress 1.0 means the whole file was sent.
        assertEquals(1.0, DartSide.await(EVENTS, "onProgress").get("progress"));
        assertEquals("f1", DartSide.await(EVENTS, "onUploadSuccess").get("fileId"));
        init("sts"); // a finished upload drops its client
        Object info = DartSide.reply(call(engine, OSS, "getFileInfo", Map.of("id", "c1", "objectKey", "videos/hello.txt")));
        // Content-Length 9 is the byte count of "hello oss".
        assertEquals(Map.of("Content-Length", "9", "ETag", "337B33C02F89493026843983FF272A30", "x-oss-object-type", "Normal", "Content-Type", "text/plain"), info);
    }

    @Test
    public void answersInfoForAClientItNoLongerHas() {
        // Without init there is no client c1, and the reply is an error map, not a channel error.
        assertEquals(Map.of("errMsg", "unknown error"),
                DartSide.reply(call(engine, OSS, "getFileInfo", Map.of("id", "c1", "objectKey", "videos/hello.txt"))));
    }

    @Test
    public void givesTheMd5OfAFile() throws Exception {
        File file = file("abc.txt", "abc".getBytes(StandardCharsets.US_ASCII));
        // The MD5 comes back as upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72",
                DartSide.reply(call(engine, OSS, "getFileMD5", Map.of("filePath", file.getPath()))));
    }

    @Test
    public void cancelsAnUpload() throws Exception {
        init("sts");
        File file = gatedFile();
        call(engine, OSS, "uploadFile", upload(file));
        DartSide.await(EVENTS, "onProgress");
        // The cancel is sent while the first read is held at 256 KB; opening the gate afterwards
        // lets the upload reach its failure path.
        call(engine, OSS, "cancelWithFileId", Map.of("id", "c1"));
        gate.countDown();
        Map<String, Object> fail = DartSide.await(EVENTS, "onUploadFail");
        assertEquals(true, fail.get("isCancelled"));
        // A cancelled upload leaves no object in the store.
        assertFalse(stored(file.getName()).exists());
    }

    @Test
    public void pausedResumableUploadContinuesFromItsRecord() throws Exception {
        init("sts");
        File file = gatedFile();
        call(engine, OSS, "resumeableUpload", upload(file));
        // Progress events are drained until one reaches 0.25, i.e. 256 KB of the 1 MB file, where
        // the gated read holds.
        while ((Double) DartSide.await(EVENTS, "onProgress").get("progress") < 0.25) {
            continue; // until the source stops at the gate
        }
        // pause names the upload by its ossFileName; the failure that follows is marked as
        // cancelled.
        call(engine, OSS, "pause", Map.of("id", "c1", "ossFileName", file.getName()));
        gate.countDown();
        assertEquals(true, DartSide.await(EVENTS, "onUploadFail").get("isCancelled"));
        call(engine, OSS, "resume", upload(file));
        // A first progress above 0.25 shows that the resumed upload continued from its record
        // rather than from zero; the stored bytes must then equal the source.
        double first = (Double) DartSide.await(EVENTS, "onProgress").get("progress");
        assertTrue("resumed at " + first, first > 0.25);
        DartSide.await(EVENTS, "onUploadSuccess");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored(file.getName()).toPath()));
    }

    @Test
    public void emptyCredentialsAreRefused() throws Exception {
        // With an empty securityToken, init still replies true, but the upload fails without being
        // cancelled and its error message contains "refused".
        init("");
        call(engine, OSS, "uploadFile", upload(file("hello.txt", new byte[9])));
        Map<String, Object> fail = DartSide.await(EVENTS, "onUploadFail");
        assertEquals(false, fail.get("isCancelled"));
        assertTrue((String) fail.get("errMsg"), ((String) fail.get("errMsg")).contains("refused"));
    }
}
