// Stand-in for the Aliyun NUI speech SDK (a cloud service, not on Maven Central): the file transcription callback.
package com.alibaba.idst.nui;

public interface INativeFileTransCallback {
    void onFileTransEventCallback(Constants.NuiEvent event, int resultCode, int status, AsrResult result, String taskId);
}
