package com.valdenor.android.greenscreen.push.engine;

import android.content.Context;
import com.valdenor.android.greenscreen.push.listener.PushListener;

/** The live pusher: one push to one URL at a time. */
public interface IEngine {
    void initLivePusher(Context context, PushListener listener);

    boolean getPushState();

    void startCustomVideoPush(String url, boolean useMic, int resolution, int fps);

    void stopCustomVideoPush();

    void onDestroy();
}
