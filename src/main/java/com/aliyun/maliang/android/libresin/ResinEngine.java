/*
 * Singleton whose public methods each pass their arguments unchanged to a matching native method.
 * Its documentation asks for init before setResinCallback. The download methods return nothing,
 * and the callback class offers progress, completion and error events.
 */
package com.aliyun.maliang.android.libresin;

public class ResinEngine {
    private ResinEngine() {
    }

    /**
     * The JVM initializes this holder class only on the first call to getInstance, and does so
     * once even under concurrent calls, so exactly one ResinEngine is created lazily.
     */
    static class LAZY_HOLDER {
        static ResinEngine sInstance = new ResinEngine();
    }

    public static ResinEngine getInstance() {
        return LAZY_HOLDER.sInstance;
    }

    /**
     * 初始化华映下载组件，使用sts token模式
     *
     * @param config 包含下载华映资源用到的阿里ak、sk和sts所需的token
     */
    public void init(final ResinConfig config) {
        nInit(config);
    }

    /**
     * 华映下载组件的文件下载回调，设置时机要晚于{@link ResinEngine#init(ResinConfig)}
     *
     * @param callback Resin回调
     */
    public void setResinCallback(final ResinCallback callback) {
        // The callback is kept in a Java field as well as being passed to the native side.
        mResinCallback = callback;
        nSetResinCallback(callback);
    }

    /**
     * 通过链接下载资源
     */
    public void downloadByUrl(String url, boolean isUnzip, String aesInfo, String outputPath) {
        nDownloadByUrl(url, isUnzip, aesInfo, outputPath);
    }

    /**
     * 通过Tag下载资源
     */
    public void downloadByTag(String tag, boolean isUnzip, String outputPath) {
        nDownloadByTag(tag, isUnzip, outputPath);
    }


    /**
     * 通过地马下发的文件id下载资源
     */
    public void downloadByResourceIds(String fileIds, boolean isUnzip, String aesInfo, String outputPath) {
        // fileIds is a single String passed through unchanged, with no splitting on the Java side.
        nDownloadByResourceIds(fileIds, isUnzip, aesInfo, outputPath);
    }

    // cpp接口的java转发
    public native void nInit(final ResinConfig config);

    public native void nDownloadByUrl(String url, boolean isUnzip, String aesInfo, String outputPath);

    public native void nDownloadByTag(String tag, boolean isUnzip, String outputPath);

    public native void nDownloadByResourceIds(String fileIds, boolean isUnzip, String aesInfo, String outputPath);

    public native void nSetResinCallback(final ResinCallback callback);

    private ResinCallback mResinCallback = null;
}
