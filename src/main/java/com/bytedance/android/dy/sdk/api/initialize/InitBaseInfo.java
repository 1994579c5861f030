/*
 * Holds the host application's startup settings as public, mutable fields. The only public
 * constructor takes every field in order, so callers pass the optional values too, using null for
 * the boxed versionCode or the map when they have none.
 */
package com.bytedance.android.dy.sdk.api.initialize;

import android.app.Application;

import java.util.Map;

public class InitBaseInfo {
    public Application application;

    public String appId;                        //（必传）小程序appid
    public String appName;                      //（必传）宿主app的名称
    public String versionName;                  //（非必传）宿主app的versionName
    public Long versionCode;                    //（非必传）宿主app的versionCode
    public String channel;                      //（非必传）宿主app的渠道名
    public boolean onlySeries;                  //（必传)是否仅启用短剧功能
    /**
     * The false default applies only through the private no-argument constructor, because the
     * public constructor always overwrites it.
     */
    public boolean collectJumpDY = false;       //是否承接抖音流量
    public boolean isNightMode;                 //是否夜间模式
    public Map<String, String> initExtra;

    private InitBaseInfo() {
    }

    public InitBaseInfo(Application application, String appId, String appName, String versionName, Long versionCode, String channel, boolean onlySeries, boolean collectJumpDY, boolean isNightMode, Map<String, String> initExtra) {
        this.application = application;
        this.appId = appId;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
        this.onlySeries = onlySeries;
        this.collectJumpDY = collectJumpDY;
        this.isNightMode = isNightMode;
        this.initExtra = initExtra;
    }
}
