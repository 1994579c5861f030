// Stand-in for the Aliyun NUI speech SDK (a cloud service, not on Maven Central): the constants the app names.
package com.alibaba.idst.nui;

public class Constants {
    public enum ModeType { MODE_TTS }

    public enum LogLevel { LOG_LEVEL_VERBOSE }

    public enum NuiEvent { EVENT_FILE_TRANS_UPLOADED, EVENT_FILE_TRANS_RESULT, EVENT_ASR_ERROR }
}
