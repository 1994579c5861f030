/*
 * Adapts the socialbase Downloader to IDownloader. One call configures and starts a download, and
 * the downloader's callbacks and interception checks are forwarded to the Zeus listener and
 * interceptor passed in.
 */
package com.volcengine.zeus.download;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadInterceptor;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public final class ZeusDownloader implements IDownloader {
    /**
     * @param context       上下文
     * @param downloadUrl   下载链接
     * @param fileName      文件名称
     * @param onlyWifi      是否仅wifi下载
     * @param savePath      保存路径
     * @param maxRetryCount 最大下载重试次数
     * @param mimeType      产物类型
     * @param backupUrlList 备用下载链接列表
     * @param listener      下载监听器
     * @param interceptor   下载拦截器
     */
    @Override
    public void downloader(Context context, String downloadUrl, String fileName,
                           boolean onlyWifi, String savePath, int maxRetryCount,
                           String mimeType, List<String> backupUrlList, IZeusDownloadListener listener,
                           IZeusDownloadInterceptor interceptor) {

        // Progress is forwarded as current and total bytes, and success as save path, file name
        // and download time. listener must be non-null, since no callback checks it.
        AbsDownloadListener successListener = new AbsDownloadListener() {
            @Override
            public void onStart(DownloadInfo downloadInfo) {
                listener.onStart();
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                listener.onProgress(downloadInfo.getCurBytes(), downloadInfo.getTotalBytes());
            }

            @Override
            public void onSuccessed(DownloadInfo downloadInfo) {
                listener.onSuccess(downloadInfo.getSavePath(), downloadInfo.getName(), downloadInfo.getDownloadTime());
            }

            @Override
            public void onFailed(DownloadInfo downloadInfo, BaseException baseException) {
                // The failure passes the exception along with its error code and message split
                // out.
                listener.onFailed(baseException, baseException.getErrorCode(), baseException.getErrorMessage());
            }
        };

        // Whenever the downloader asks, the Zeus interceptor's answer is returned unchanged;
        // interceptor must be non-null.
        IDownloadInterceptor downloadInterceptor = new IDownloadInterceptor() {
            @Override
            public boolean intercepte() {
                return interceptor.intercept();
            }
        };


        // The adapter is registered through subThreadListener, and download() starts the
        // configured task.
        Downloader.with(context)
                .url(downloadUrl)
                .name(fileName)
                .onlyWifi(onlyWifi)
                .savePath(savePath)
                .retryCount(maxRetryCount)
                .mimeType(mimeType)
                .backUpUrls(backupUrlList)
                .subThreadListener(successListener)
                .interceptor(downloadInterceptor)
                .download();
    }
}
