// Stand-in for the Zeus plugin runtime's Application wrapper (a host program, not rebuilt): holds the host's Application.
package com.volcengine.zeus.wrapper;

import android.app.Application;

public class PluginApplicationWrapper extends Application {
    public Application mOriginApplication;
}
