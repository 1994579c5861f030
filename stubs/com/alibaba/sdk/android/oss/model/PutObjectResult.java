// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: the answer to an upload (the body of the app server's callback, null: no callback server is reached).
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
    private final String serverCallbackReturnBody;

    public PutObjectResult(String serverCallbackReturnBody) {
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
