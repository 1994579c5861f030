package com.aliyun.im.interaction;

public interface ImAttachmentResultCallback {

    /**
     * 上传进度变化回调
     *
     * @param progress 上传进度
     */
    void onProgress(ImAttachmentProgress progress);
}
