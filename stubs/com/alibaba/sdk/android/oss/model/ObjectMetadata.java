// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: what the store knows of an object.
package com.alibaba.sdk.android.oss.model;

public class ObjectMetadata {
    private final long contentLength;
    private final String eTag;
    private final String objectType;
    private final String contentType;

    public ObjectMetadata(long contentLength, String eTag, String objectType, String contentType) {
        this.contentLength = contentLength;
        this.eTag = eTag;
        this.objectType = objectType;
        this.contentType = contentType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getETag() {
        return eTag;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getContentType() {
        return contentType;
    }
}
