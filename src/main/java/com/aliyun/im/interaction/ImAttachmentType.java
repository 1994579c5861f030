/*
 * Attachment kinds, with NONE marking that there is no attachment.
 */
package com.aliyun.im.interaction;

/**
 * 附件类型
 */
public enum ImAttachmentType {
    NONE,
    IMAGE,
    AUDIO,
    VIDEO,
    OTHER,
}
