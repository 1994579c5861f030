// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: the progress of an upload.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<Request> {
    void onProgress(Request request, long currentSize, long totalSize);
}
