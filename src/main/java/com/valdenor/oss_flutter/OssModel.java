package com.valdenor.oss_flutter;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import io.flutter.plugin.common.EventChannel;

/** One upload client as Dart set it up with "init": its settings, event sink, OSS client and current task. */
public class OssModel {
    public String id;
    public String accessKeyId;
    public String accessKeySecret;
    public String bucketName;
    public String endPoint;
    public String uploadPath;
    public String securityToken;
    public String fileId;
    public EventChannel.EventSink events;
    public OSSClient ossClient;
    public OSSAsyncTask<?> task;
}
