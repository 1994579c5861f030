// Stand-in for the Zeus plugin runtime's proxy activity (a host program, not rebuilt): a plain Activity.
package com.volcengine.zeus.activity;

import android.app.Activity;

public abstract class GenerateProxyActivity extends Activity {
    public abstract String getPluginPkgName();
}
