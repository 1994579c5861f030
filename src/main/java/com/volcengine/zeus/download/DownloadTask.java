package com.volcengine.zeus.download;

/**
 * 下载任务的公共基类
 */
class DownloadTask {
}
