/*
 * Connects the Aliyun push side to Flutter over the channel valdenor.com/app_alicloud_push. On
 * engine attach it creates the channel, handles its calls and publishes it in the companion, so
 * static code and permission callbacks can call into Dart. Incoming calls create a notification
 * channel, cancel a notification by id, or check POST_NOTIFICATIONS. When that permission is
 * missing, the check asks for it from the current activity. The result of that request reaches
 * Dart later as a separate notificationResultSelResult call, not as the reply. Detaching clears
 * the handler, and unpublishes the channel only if the companion still holds this instance's
 * channel.
 */
package com.valdenor.push

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import com.aliyun.ams.push.AliyunPushLog
import com.hjq.permissions.XXPermissions
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 包路径：com.valdenor.push
 */
class AliCloudPushFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var mMessenger: BinaryMessenger? = null                 // 和FLutter端交互
    private var mContext: Context? = null                           // 全局上下文
    /**
     * Set on activity attach and never cleared. checkNotification tests isInitialized first, so a
     * check made before any activity attaches only reports the state and requests nothing.
     */
    private lateinit var mActivity: Activity                        // 全局activity

    private var mChannel: MethodChannel? = null

    companion object {
        private const val TAG: String = "AliCloudPushFlutterPlugin"
        /**
         * Null before any engine attach and after the owning plugin detaches; invokes through it
         * are then skipped.
         */
        internal var methodChannel: MethodChannel? = null

        internal fun bindChannel(methodChannel: MethodChannel?) {
            Companion.methodChannel = methodChannel
        }


        /**
         * 当应用在后台，然后通知被打开了触发
         *
         * @param jumpType 0：打开应用 1:打开URL地址
         * @param jumpUrl URL地址
         */
        fun toFlutterOfflineOpenApp(jumpType: String?, jumpUrl: String?) {
            val jumpMap = mapOf("jumpType" to jumpType, "jumpUrl" to jumpUrl)
            AliyunPushLog.d(
                TAG, "toFlutterOfflineOpenApp=>mChannel=${Companion.methodChannel}"
            )
            if (Companion.methodChannel != null) {
                Companion.methodChannel?.invokeMethod("offlineOpenApp", jumpMap)
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {

            "createNotificationChannel" -> {
                // 创建Android 8.0的通知渠道
                createNotificationChannel()
                result.success(null)
            }

            // 取消通知
            "cancelNotification" -> {
                // 取消通知
                val id = call.argument<String>("notification_id")
                // notification_id arrives as a string and is parsed with toInt. A missing argument
                // skips the cancel but still replies success. A non-numeric string such as "abc"
                // throws NumberFormatException before any reply.
                if (id != null) {
                    cancelNotification(id.toInt())
                }
                result.success(null)
            }

            "checkNotification" -> {
                // 检测是否开启了通知权限
                val isGrant = XXPermissions.isGranted(mContext!!, "android.permission.POST_NOTIFICATIONS")
                AliyunPushLog.d(TAG, "reqNotifity=>isGrant=${isGrant}")

                val resultMap = mapOf("notificationIsOpen" to isGrant)
                // The reply goes out before any request, so Dart gets the current state at once
                // (notificationIsOpen false when not yet granted).
                result.success(resultMap)

                if (!isGrant && this::mActivity.isInitialized) {
                    XXPermissions.with(mActivity).permission("android.permission.POST_NOTIFICATIONS")
                        .request(AliCloudPushFlutterPluginOnMethodCall1())
                }
            }

            else -> result.notImplemented()
        }
    }


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AliyunPushLog.d(TAG, "onAttachedToEngine")

        val context = binding.applicationContext

        this.mContext = context
        this.mMessenger = binding.binaryMessenger


        // 建立通道
        val methodChannel = MethodChannel(binding.binaryMessenger, "valdenor.com/app_alicloud_push")
        this.mChannel = methodChannel

        // 将methodChannel和Handle绑定
        methodChannel.setMethodCallHandler(this)

        // 传值给伴生对象的通道
        bindChannel(methodChannel)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AliyunPushLog.d(TAG, "onDetachedFromEngine")

        this.mContext = null

        this.mChannel?.setMethodCallHandler(null);
        // The identity check stops this instance from clearing a channel published by another
        // instance.
        if (Companion.methodChannel === this.mChannel) bindChannel(null)
        this.mChannel = null;

        this.mMessenger = null
    }


    /**
     * 创建Android 8.0的通知渠道
     */
    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions nothing happens and the
        // call still replies success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AliyunPushLog.d(TAG, "问题排查：createNotificationChannel")

            val notificationManager =
                mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Fixed id: creating the channel again with the same id does not add a second channel.
            val id = "1"
            val name: CharSequence = "主播宝"
            val description = "主播宝陪伴你的每一场直播"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(id, name, importance)

            // 配置通知渠道的属性
            notificationChannel.description = description

            notificationChannel.enableLights(true)
            // 设置通知出现时的闪灯(如果 android 设备支持的话)
            notificationChannel.lightColor = Color.RED

            notificationChannel.enableVibration(true)
            // Alternating off/on durations in milliseconds, starting with a 100 ms delay.
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            // 最后在notificationManager中创建该通知渠道
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }


    /**
     * 取消通知
     *
     * @param notifyId 通知ID
     */
    private fun cancelNotification(notifyId: Int) {
        // manager为通知栏管理类 NotificationManager
        val manager = mContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 通过ID取消消息
        manager.cancel(notifyId)
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.mActivity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    /**
     * Replaces mActivity with the activity recreated after the configuration change.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
    }
}
