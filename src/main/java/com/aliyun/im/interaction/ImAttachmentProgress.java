package com.aliyun.im.interaction;

/**
 * 附件上传进度
 */
public final class ImAttachmentProgress {
}
