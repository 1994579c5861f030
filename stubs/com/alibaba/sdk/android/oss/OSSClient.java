// Stand-in for the Aliyun OSS Android SDK (not on Maven Central): a small local replacement of the client. The
// endpoint setting chooses the store: "file:///some/folder" (or an absolute path) keeps bucket/key under that
// folder on this machine; any other endpoint is refused, as no OSS server is reached. Requests with empty STS
// credentials are refused. Uploads run on a worker, copy in 64 KB chunks with progress, stop on cancel, and a
// resumable upload keeps its part in the store and its record in the request's record folder, so a later upload
// of the same file to the same key continues from there. Head-object answers from the stored file.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the OSS SDK, which signs each request and sends it over HTTP to the service, every
 * request here is file work under a local folder, run on a shared pool of daemon threads. The
 * credentials are only checked for being non-empty, never verified or used to sign.
 */
public class OSSClient {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "oss-worker");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final String endpoint;
    private final File root;
    private final OSSCredentialProvider credentials;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentials) {
        this.context = context.getApplicationContext();
        this.endpoint = endpoint;
        this.credentials = credentials;
        String path = endpoint == null ? null : endpoint.startsWith("file:") ? Uri.parse(endpoint).getPath() : endpoint;
        this.root = path != null && path.startsWith("/") ? new File(path) : null;
    }

    private interface Work<T> {
        T run(OSSAsyncTask<T> task) throws ClientException, ServiceException;
    }

    private <Q, T> OSSAsyncTask<T> submit(Q request, OSSCompletedCallback<Q, T> callback, Work<T> work) {
        OSSAsyncTask<T> task = new OSSAsyncTask<>();
        WORKERS.execute(() -> {
            try {
                if (empty(credentials.getAccessKeyId()) || empty(credentials.getAccessKeySecret())
                        || empty(credentials.getSecurityToken())) {
                    throw new ClientException("refused: empty STS credentials");
                }
                if (root == null) {
                    throw new ClientException("endpoint " + endpoint + " is no folder of this machine (use file:///folder)");
                }
                callback.onSuccess(request, work.run(task));
            } catch (ClientException e) {
                callback.onFailure(request, e, null);
            } catch (ServiceException e) {
                callback.onFailure(request, null, e);
            }
        });
        return task;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        return submit(request, callback, task -> {
            store(request.getBucketName(), request.getObjectKey(), request.getUploadUri(), request.getUploadFilePath(),
                    null, true, task, (done, total) -> {
                        // Progress counts bytes copied into the local part file, one report per 64
                        // KB read, rather than bytes sent to a server.
                        if (progress != null) {
                            progress.onProgress(request, done, total);
                        }
                    });
            return new PutObjectResult(null);
        });
    }

    public OSSAsyncTask<ResumableUploadResult> asyncResumableUpload(ResumableUploadRequest request,
            OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> callback) {
        OSSProgressCallback<ResumableUploadRequest> progress = request.getProgressCallback();
        return submit(request, callback, task -> {
            store(request.getBucketName(), request.getObjectKey(), request.getUploadUri(), request.getUploadFilePath(),
                    request.getRecordDirectory(), !Boolean.FALSE.equals(request.getDeleteUploadOnCancelling()), task,
                    (done, total) -> {
                        if (progress != null) {
                            progress.onProgress(request, done, total);
                        }
                    });
            return new ResumableUploadResult(null);
        });
    }

    public OSSAsyncTask<HeadObjectResult> asyncHeadObject(HeadObjectRequest request,
            OSSCompletedCallback<HeadObjectRequest, HeadObjectResult> callback) {
        return submit(request, callback, task -> {
            File object = new File(new File(root, request.getBucketName()), request.getObjectKey());
            if (!object.isFile()) {
                throw new ServiceException(404, "NoSuchKey: " + request.getObjectKey());
            }
            try {
                File meta = new File(root, ".meta/" + request.getBucketName() + "/" + request.getObjectKey());
                String type = meta.isFile() ? new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8) : "Normal";
                String contentType = URLConnection.guessContentTypeFromName(object.getName());
                try (InputStream in = new FileInputStream(object)) {
                    // The ETag here is the uppercase MD5 hex of the whole file, even for a
                    // Multipart object, whose ETag in OSS is not a content MD5.
                    return new HeadObjectResult(new ObjectMetadata(object.length(), md5(in), type,
                            contentType == null ? "application/octet-stream" : contentType));
                }
            } catch (IOException e) {
                throw new ClientException(e.toString());
            }
        });
    }

    private interface Progress {
        void report(long done, long total);
    }

    /** Copies the source to bucket/key through a part file; with a record folder, a cancelled copy stays to resume. */
    private void store(String bucket, String key, Uri uri, String path, String recordDir, boolean deleteOnCancel,
            OSSAsyncTask<?> task, Progress progress) throws ClientException {
        try {
            String source = uri != null ? uri.toString() : path;
            String uploadId = md5(new java.io.ByteArrayInputStream(
                    (bucket + "/" + key + "|" + source).getBytes(StandardCharsets.UTF_8)));
            File part = new File(root, ".uploads/" + uploadId);
            File record = recordDir == null ? null : new File(recordDir, uploadId);
            part.getParentFile().mkdirs();
            long offset = record != null && record.isFile() && part.isFile() ? part.length() : 0;
            if (record != null) {
                Files.write(record.toPath(), (bucket + "/" + key).getBytes(StandardCharsets.UTF_8));
            }
            long total = size(uri, path);
            try (InputStream in = uri != null ? context.getContentResolver().openInputStream(uri) : new FileInputStream(path);
                    OutputStream out = new FileOutputStream(part, offset > 0)) {
                for (long skipped = 0; skipped < offset; ) {
                    long n = in.skip(offset - skipped);
                    if (n <= 0) {
                        throw new IOException("source is shorter than the uploaded part");
                    }
                    skipped += n;
                }
                byte[] buf = new byte[64 * 1024];
                long done = offset;
                for (int n; ; ) {
                    if (task.isCanceled()) {
                        break;
                    }
                    n = in.read(buf);
                    if (n < 0 || task.isCanceled()) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    progress.report(done, total);
                }
            }
            if (task.isCanceled()) {
                if (deleteOnCancel || record == null) {
                    part.delete();
                    if (record != null) {
                        record.delete();
                    }
                }
                throw new ClientException("upload cancelled", true);
            }
            File object = new File(new File(root, bucket), key);
            object.getParentFile().mkdirs();
            Files.move(part.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            File meta = new File(root, ".meta/" + bucket + "/" + key);
            meta.getParentFile().mkdirs();
            Files.write(meta.toPath(), (record != null ? "Multipart" : "Normal").getBytes(StandardCharsets.UTF_8));
            if (record != null) {
                record.delete();
            }
        } catch (IOException | RuntimeException e) {
            throw new ClientException(e.toString());
        }
    }

    private long size(Uri uri, String path) {
        if (uri == null) {
            return new File(path).length();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private static String md5(InputStream in) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
