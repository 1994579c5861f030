/*
 * Every callback has an empty body, so a subclass overrides only the events it needs: progress
 * with finished and total sizes, completion with a path list, or an error message.
 */
package com.aliyun.maliang.android.libresin;

public class ResinCallback {

    public void onDownloadProgressCallback(int resType, String resId, String resUrl, String resPath, int finishSize, int totalSize) {

    }

    // resPath表示解压的目录
    public void onDownloadCompleteCallback(int resType, String resId, String resUrl, String resPath, String[] pathList) {

    }

    public void onDownloadErrorCallback(int resType, String resId, String resUrl, String resPath, String errorMsg) {

    }

}
