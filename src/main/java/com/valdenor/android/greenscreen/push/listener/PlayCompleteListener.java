package com.valdenor.android.greenscreen.push.listener;

/** End of an audio stream mixed into the push: 0 when the file played to its end, negative on failure. */
public interface PlayCompleteListener {
    void onComplete(int errCode);
}
