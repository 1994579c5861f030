/*
 * Counts started activities to tell when the whole app enters or leaves the foreground. The count
 * going from 0 to 1 sends EVENT_FOREGROUND to the registered AppEventListener, and going from 1 to
 * 0 sends EVENT_BACKGROUND. Only the start and stop callbacks do any work; the others are empty
 * bodies required by the two interfaces.
 */
package com.aliyun.im;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 统计已启动的 Activity，应用切到前台/后台时通知 {@link AppEventListener}
 */
public class AppLifecycleListener implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /** event: the app came to the foreground */
    public static final int EVENT_FOREGROUND = 0;
    /** event: the app went to the background */
    public static final int EVENT_BACKGROUND = 1;

    private AppEventListener eventListener;
    /**
     * Activities currently started. When switching activities, Android starts the new one before
     * stopping the old one, so the count stays above zero and no background event fires.
     */
    private int startedCount = 0;

    public void setEventListener(AppEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedCount == 1 && eventListener != null) {
            eventListener.notifyAppEvent(EVENT_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The greater-than-zero guard keeps an unmatched stop from driving the count negative.
        if (startedCount > 0 && --startedCount == 0 && eventListener != null) {
            eventListener.notifyAppEvent(EVENT_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
