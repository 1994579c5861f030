// Stand-in for the Queen SDK's native audio detector of an engine: no native engine runs, so there is no detection to stop.
package com.aliyun.android.libqueen;

public class AudioProcessor {
    public static AudioProcessor get(long enginePtr) {
        return new AudioProcessor();
    }

    public void stopDetect() {
    }
}
