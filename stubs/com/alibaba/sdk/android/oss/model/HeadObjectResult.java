// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: an object's metadata.
package com.alibaba.sdk.android.oss.model;

public class HeadObjectResult {
    private final ObjectMetadata metadata;

    public HeadObjectResult(ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }
}
