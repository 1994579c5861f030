// Stand-in for the Aliyun OSS Android SDK (not on Maven Central), part of a small local replacement: what a client signs its requests with.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
    String getAccessKeyId();

    String getAccessKeySecret();

    String getSecurityToken();
}
