// Stand-in for the Aliyun NUI speech SDK (a cloud service, not on Maven Central): the TTS callback. The stand-in
// sends no PAUSE or RESUME and no volume level (TtsManager handles them, nothing in the app asks for them).
package com.alibaba.idst.nui;

public interface INativeTtsCallback {
    enum TtsEvent { TTS_EVENT_START, TTS_EVENT_END, TTS_EVENT_PAUSE, TTS_EVENT_RESUME, TTS_EVENT_ERROR }

    void onTtsEventCallback(TtsEvent event, String taskId, int retCode);

    void onTtsDataCallback(String info, int len, byte[] data);

    void onTtsVolCallback(int vol);
}
