// Stand-in for PictureSelector (com.luck.picture.lib): one media item of the device's media store.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String fileName;
    private final String realPath;
    private final long duration;

    public LocalMedia(String fileName, String realPath, long duration) {
        this.fileName = fileName;
        this.realPath = realPath;
        this.duration = duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRealPath() {
        return realPath;
    }

    public long getDuration() {
        return duration;
    }
}
