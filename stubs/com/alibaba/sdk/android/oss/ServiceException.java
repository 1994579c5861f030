// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: an error answer of the store (e.g. 404 NoSuchKey).
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    public ServiceException(int statusCode, String message) {
        super(statusCode + " " + message);
    }
}
