/*
 * Wraps the analytics SDK's two-step setup. preInit turns debug and log output off and registers
 * the app key and channel without starting collection. init then fully starts the SDK as a phone
 * device with the same key and channel, and turns on automatic page tracking. The application
 * calls preInit first.
 */
package com.valdenor.android.greenscreen.umeng

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengConfig {
    fun preInit(context:Context) {
        //设置LOG开关，默认为false
        MobclickAgent.setDebugMode(false)
        UMConfigure.preInit(
            context,
            "YOUR_UMENG_APPKEY",
            "official"
        )
        UMConfigure.setLogEnabled(false)
    }
    fun init(context:Context){
        // 在此处调用基础组件包提供的初始化函数
        // 参数一：当前上下文context；
        // 参数二：应用申请的Appkey（需替换）；
        // 参数三：渠道名称；
        // 参数四：设备类型，必须参数，传参数为UMConfigure.DEVICE_TYPE_PHONE则表示手机；传参数为UMConfigure.DEVICE_TYPE_BOX则表示盒子；默认为手机；
        // 参数五：Push推送业务的secret 填充Umeng Message Secret对应信息（需替换）
        UMConfigure.init(
            context,
            "YOUR_UMENG_APPKEY",
            "official",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // AUTO mode makes the SDK record activity page views by itself, without manual page-start
        // and page-end calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
