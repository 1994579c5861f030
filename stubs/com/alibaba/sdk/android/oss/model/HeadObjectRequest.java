// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: a request for an object's metadata.
package com.alibaba.sdk.android.oss.model;

public class HeadObjectRequest {
    private final String bucketName;
    private final String objectKey;

    public HeadObjectRequest(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
