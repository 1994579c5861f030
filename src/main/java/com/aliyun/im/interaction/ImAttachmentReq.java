/*
 * Upload request for one attachment. The private constructor is reached only through four
 * factories that fix the type (audio, file as OTHER, image, video), while extra and file size are
 * set through optional setters. isValid decides whether the attachment proxy converts the request
 * into an ImAttachment for native upload.
 */
package com.aliyun.im.interaction;

public class ImAttachmentReq {
    private String mAttachmentId;
    private ImAttachmentType mType;
    private String mName;
    private String mFilePath;
    private String mExtra;
    private int mFileSize;

    private ImAttachmentReq(String attachmentId, ImAttachmentType type, String name, String filePath) {
        mAttachmentId = attachmentId;
        mType = type;
        mName = name;
        mFilePath = filePath;
        // Size starts at 0 until setFileSize is called, and extra stays null until setExtra is
        // called.
        mFileSize = 0;
    }

    public static ImAttachmentReq CreateAudioAttachment(String attachmentId, String name, String filePath) {
        return new ImAttachmentReq(attachmentId, ImAttachmentType.AUDIO, name, filePath);
    }

    /**
     * Generic files are tagged OTHER.
     */
    public static ImAttachmentReq CreateFileAttachment(String attachmentId, String name, String filePath) {
        return new ImAttachmentReq(attachmentId, ImAttachmentType.OTHER, name, filePath);
    }

    public static ImAttachmentReq CreateImageAttachment(String attachmentId, String name, String filePath) {
        return new ImAttachmentReq(attachmentId, ImAttachmentType.IMAGE, name, filePath);
    }

    public static ImAttachmentReq CreateVideoAttachment(String attachmentId, String name, String filePath) {
        return new ImAttachmentReq(attachmentId, ImAttachmentType.VIDEO, name, filePath);
    }

    public String getAttachmentId() {
        return mAttachmentId;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public String getName() {
        return mName;
    }

    public ImAttachmentType getType() {
        return mType;
    }

    /**
     * All four identifying values must be non-empty or non-NONE. An invalid request makes
     * uploadAttachment pass a null attachment and drop the progress callback. Size and extra are
     * not checked.
     */
    public boolean isValid() {
        if (mAttachmentId == null || mAttachmentId.isEmpty()) return false;
        if (mType == ImAttachmentType.NONE) return false;
        if (mName == null || mName.isEmpty()) return false;
        if (mFilePath == null || mFilePath.isEmpty()) return false;
        return true;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }

    @Override
    public String toString() {
        return "ImAttachmentReq{" +
                "mAttachmentId='" + mAttachmentId + '\'' +
                ", mType=" + mType +
                ", mName='" + mName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mExtra='" + mExtra + '\'' +
                ", mFileSize='" + mFileSize + '\'' +
                '}';
    }
}
