/*
 * Receives the result of the notification permission request started by checkNotification and
 * forwards it to Dart as notificationResultSelResult on the shared companion channel. A grant
 * sends isGrant true; a denial sends isGrant false with doNotAskAgain. If no channel is published,
 * the result is only logged.
 */
package com.valdenor.push

import com.aliyun.ams.push.AliyunPushLog
import com.hjq.permissions.OnPermissionCallback

class AliCloudPushFlutterPluginOnMethodCall1 : OnPermissionCallback {

    /**
     * 允许
     */
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        AliyunPushLog.d("AliCloudPushFlutterPlugin", "reqNotifity=>通知权限允许")

        val resultMap = mapOf("isGrant" to true)
        AliCloudPushFlutterPlugin.methodChannel?.invokeMethod("notificationResultSelResult", resultMap)
    }


    /**
     * 拒绝
     */
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        AliyunPushLog.d("AliCloudPushFlutterPlugin", "reqNotifity=>通知权限拒绝")

        val resultMap = mapOf("isGrant" to false, "doNotAskAgain" to doNotAskAgain)
        AliCloudPushFlutterPlugin.methodChannel?.invokeMethod("notificationResultSelResult", resultMap)
    }
}
