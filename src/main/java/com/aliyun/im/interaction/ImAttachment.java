/*
 * Immutable description of an attachment, built from an upload request or handed back by native
 * upload results, with a package-level validity check.
 */
package com.aliyun.im.interaction;

public class ImAttachment {
    private String mId;
    private ImAttachmentType mType;
    private String mName;
    /**
     * In attachments that the attachment proxy builds from an upload request, this slot holds the
     * request's local file path.
     */
    private String mAccessKey;
    private int mFileSize;
    private String mExtra;

    public ImAttachment(String id, ImAttachmentType type,
                        String name, String accessKey,
                        int fileSize, String extra) {
        mId = id;
        mType = type;
        mName = name;
        mAccessKey = accessKey;
        mFileSize = fileSize;
        mExtra = extra;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public String getExtra() {
        return mExtra;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ImAttachmentType getType() {
        return mType;
    }

    /**
     * Requires a non-empty id, name and access key and a type other than NONE. File size and extra
     * are not checked, so a zero size still counts as valid.
     */
    boolean isValid() {
        if (mId == null || mId.isEmpty()) return false;
        if (mType == ImAttachmentType.NONE) return false;
        if (mName == null || mName.isEmpty()) return false;
        if (mAccessKey == null || mAccessKey.isEmpty()) return false;
        return true;
    }

    @Override
    public String toString() {
        return "ImAttachment{" +
                "mId='" + mId + '\'' +
                ", mType=" + mType +
                ", mName='" + mName + '\'' +
                ", mAccessKey='" + mAccessKey + '\'' +
                ", mFileSize=" + mFileSize +
                ", mExtra='" + mExtra + '\'' +
                '}';
    }
}
