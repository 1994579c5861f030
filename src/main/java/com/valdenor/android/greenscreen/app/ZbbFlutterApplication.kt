/*
 * Sets up app-wide hooks when the Flutter application process starts. It pre-initializes analytics
 * at once, and leaves full initialization to the startInit callback of a listener handed to
 * HotfixFlutterPlugin. It also registers activity lifecycle callbacks that keep
 * LoginFlutterPlugin.mActivity pointing at the most recently created activity. Those callbacks
 * count started activities so that StreamFlutterPlugin's callback hears when the whole app enters
 * the foreground or the background, not when single screens switch.
 */
package com.valdenor.android.greenscreen.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.valdenor.android.greenscreen.umeng.UmengConfig
import com.valdenor.hotfix.HotfixFlutterPlugin
import com.valdenor.hotfix.InitHotFixListener
import com.valdenor.login.LoginFlutterPlugin
import com.valdenor.stream.StreamFlutterPlugin
import io.flutter.app.FlutterApplication

class ZbbFlutterApplication : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
        Log.i("热修复", "ZbbFlutterApplication->onCreate")
        registerActivityLifecycleCallbacks()
        // 统计预初始化；用户同意隐私政策（agreementPolicy）后再正式初始化
        UmengConfig.preInit(this)
        // In this class UmengConfig.init runs only from this listener's startInit, so analytics
        // stays pre-initialized until that callback fires.
        HotfixFlutterPlugin.initListener(object : InitHotFixListener {
            override fun startInit() {
                UmengConfig.init(this@ZbbFlutterApplication)
            }
        })
    }

    /**
     * Number of activities that are started and not yet stopped, changed only on the main thread
     * by the lifecycle callbacks below; zero means no activity is visible.
     */
    private var activityStartCount = 0

    private fun registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                //activity create的时候将Activity赋值到LoginFlutterPlugin中
                LoginFlutterPlugin.mActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
                // Example: A starts (count 1, foreground event), B starts (2), A stops (1, no
                // event), B stops (0, background event). Only the 0→1 and 1→0 transitions notify,
                // and a null mCallBack makes them silent.
                activityStartCount++
                if (activityStartCount == 1) {
                    //前台
                    Log.i("前后台测试", "ZbbFlutterApplication->进入前台")
                    StreamFlutterPlugin.mCallBack?.onForeground()
                }
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                activityStartCount--
                if (activityStartCount == 0) {
                    //后台
                    Log.i("前后台测试","ZbbFlutterApplication->进入后台")
                    StreamFlutterPlugin.mCallBack?.onBackground()
                }
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle
            ) {
            }

            // The identity check keeps a newer activity in place. If A and then B are created,
            // mActivity is B, and destroying A later must not clear it.
            override fun onActivityDestroyed(activity: Activity) {
                if (LoginFlutterPlugin.mActivity === activity) {
                    LoginFlutterPlugin.mActivity = null
                }
            }
        })
    }
}
