// Stand-in for the Aliyun NUI speech SDK (a cloud service, not on Maven Central): a transcription result (JSON).
package com.alibaba.idst.nui;

public class AsrResult {
    public String asrResult;

    public AsrResult(String asrResult) {
        this.asrResult = asrResult;
    }

    @Override
    public String toString() {
        return String.valueOf(asrResult);
    }
}
