package com.aliyun.im.interaction;

/**
 * 附件上传进度回调
 */
public interface ImAttachmentProgressCallback extends ImAttachmentResultCallback {
}
