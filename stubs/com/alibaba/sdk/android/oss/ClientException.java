// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: a request that failed on this side (refused, unreadable source, cancelled).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    private final boolean canceled;

    public ClientException(String message) {
        this(message, false);
    }

    public ClientException(String message, boolean canceled) {
        super(message);
        this.canceled = canceled;
    }

    public boolean isCanceledException() {
        return canceled;
    }
}
