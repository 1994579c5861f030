/*
 * Connects a Flutter method channel named "valdenor.com/app_install" to Android features: APK
 * installation behind the install-unknown-apps permission, teleprompter and comment overlay
 * windows, launcher badge counts per manufacturer, launching or detecting the
 * "com.valdenor.assistant" package, and opening the app's store page. Engine attachment supplies
 * the application context, notification manager and channel, while activity attachment supplies
 * the Activity and a CommentFloatBridge. Most handlers need the Activity or the bridge and do
 * nothing through `?.` while those are null. Starting the teleprompter stores its arguments in
 * fields, so the activity-result listener can start the service once the overlay permission screen
 * returns. Most calls reply `success(null)` after dispatch; the two assistant queries reply with a
 * Boolean.
 */
package com.valdenor.mine

import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.valdenor.badge.HuaweiBadge
import com.valdenor.badge.MiuiBadge
import com.valdenor.badge.VivoBadge
import com.valdenor.floatview.CommentFloatBridge
import com.valdenor.floatview.CommentFloatFlutterView
import com.valdenor.floatview.TeleprompterFloatFlutterView
import com.valdenor.floatview.TeleprompterFloatingWindowService

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.File
import java.util.Locale

/**
 * flutter->native 调用类
 * */
class MineFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private var mMessenger: BinaryMessenger? = null
    private var mNotificationManager: NotificationManager? = null
    private var mChannel: MethodChannel? = null
    /**
     * Set in onAttachedToActivity and cleared in onDetachedFromActivity; the teleprompter paths
     * dereference it with `!!`, so they need an attached Activity.
     */
    private var mAct: Activity? = null
    /**
     * Application context from the engine binding, used for badges and engine loading, so those
     * calls do not depend on an attached Activity.
     */
    private var mContext: Context? = null

    //提词器相关参数
    private var itemId: Int? = null
    /**
     * Together with itemId, keeps the last teleprompter arguments for
     * startTeleprompterFloatingWindowService; startCommentFloatView also overwrites it, so the
     * most recent call of either kind wins.
     */
    private var token: String? = null
    private var broadType: Int? = null
    private var liveWss: String? = null
    /**
     * Recreated on every activity attach and nulled on detach; comment calls made while it is null
     * are silently skipped.
     */
    private var commentBridge: CommentFloatBridge? = null

    companion object {

        private const val TAG = "MineFlutterPlugin"

        // =============== 一些常量定义 ==================
        //提词器悬浮权限请求码
        private const val TELEPROMPTER_FLOAT_REQUEST_CODE = 89176305

        /**
         * Permission name passed to XXPermissions both to check and to request install rights.
         */
        private const val P_INSTALL = "android.permission.REQUEST_INSTALL_PACKAGES"

        private const val REQUEST_FLOAT_PERMISSION_REQUEST_CODE = 89172121

    }

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        Log.d(TAG, "onAttachedToEngine")
        mMessenger = binding.binaryMessenger
        mContext = binding.applicationContext
        mNotificationManager = ContextCompat.getSystemService(
            binding.applicationContext,
            NotificationManager::class.java
        )
        // The channel name has to match the one used on the Dart side, or no calls arrive here.
        mChannel = MethodChannel(binding.binaryMessenger, "valdenor.com/app_install")
        mChannel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        Log.d(TAG, "onDetachedFromEngine")
        // The handler is removed before the channel reference is dropped, so no further calls
        // reach this instance after detach.
        mChannel?.setMethodCallHandler(null)
        mChannel = null
        mMessenger = null
    }

    /**
     * Branches that fall through reply `success(null)` at the end. The two query branches and
     * `notImplemented` reply themselves and return early, because a MethodChannel result must be
     * answered exactly once.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.w(TAG, "onMethodCall>>>method=${call.method}")
        when (call.method) {
            //安装应用：APK绝对路径
            "startAppInstall" -> {
                // The reply is sent right away and does not wait for the permission prompt or the
                // installer, so Dart learns nothing about the outcome.
                handleInstallApp(call.argument("apkPath"))
            }
            //开启带货+评论
            "startCommentFloatView" -> {
                val token: String? = call.argument("token")
                val liveWss: String? = call.argument("liveWss")
                // broadType is later unwrapped with `!!`, so a missing "broadType" argument throws
                // once a bridge exists.
                val broadType: Int? = call.argument("broadType")
                startCommentFloatView(token, liveWss, broadType)
            }
            //恢复带货+评论
            "resumeCommentFloatView" -> {
                resumeCommentFloatingWindowService()
            }
            //清除评论
            "clearComment" -> {
                clearCommentFloating()
            }
            //加载提词器引擎
            "loadTeleprompterFloatEngine" -> {
                TeleprompterFloatFlutterView.loadEngine(mContext)
            }
            //开启提词器
            "startTeleprompterFloatView" -> {
                val itemId: Int? = call.argument("itemId")
                val token: String? = call.argument("token")
                startTeleprompterFloatView(token, itemId)
            }
            //加载评论悬浮引擎
            "loadCommentFloatEngine" -> {
                CommentFloatFlutterView.loadEngine(mContext)
            }
            //设置角标
            "setBadgeNum" -> {
                val badgeNum: Int? = call.argument("badgeNum")
                // A missing "badgeNum" argument is treated as 0.
                setBadgeNum(badgeNum ?: 0)
            }
            //清除角标
            "clearBadgeNum" -> {
                clearBadgeNum()
            }
            //跳转到爱直播助手
            "jumpToAizb" -> {
                // Replies false when there is no Activity or it is finishing or destroyed;
                // otherwise it replies with whether the launch intent was started.
                mAct?.apply {
                    result.success(
                        if (isFinishing || isDestroyed) {
                            false
                        } else {
                            handleJumpToApp(this, "com.valdenor.assistant")
                        }
                    )
                } ?: result.success(false)
                return
            }
            //查询是否安装的爱直播助手
            "checkAizbIsInstall" -> {
                mAct?.apply {
                    result.success(
                        if (isFinishing || isDestroyed) {
                            false
                        } else {
                            checkAppIsInstall(this, "com.valdenor.assistant")
                        }
                    )
                } ?: result.success(false)
                return
            }
            //去软件商店进行评论
            "openAppInPlayStore" -> {
                // The Boolean from openAppInPlayStore is not returned; Dart always gets null for
                // this method.
                mAct?.apply {
                    openAppInPlayStore(this)
                }
            }
            else -> {
                result.notImplemented()
                return
            }
        }

        result.success(null)
    }

    /**
     * 检测是否安装
     */
    private fun checkAppIsInstall(act: Activity, packageName: String): Boolean {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which turns into
            // the false return.
            val packageInfo = act.packageManager.getPackageInfo(packageName, 0)
            Log.d(TAG, "包信息：" + packageInfo.versionName)
            return true
        } catch (ignore: PackageManager.NameNotFoundException) {
            Log.d(TAG, "包不存在：NameNotFoundException")
        }
        return false
    }

    /**
     * 打开应用
     */
    private fun handleJumpToApp(act: Activity, packageName: String): Boolean {
        var jumpSuccess = true
        val packageManager = act.packageManager
        // 获取指定包名对应应用的启动Intent，如果没有返回null
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        try {
            intent?.let {
                act.startActivity(it)
            } ?: let {
                jumpSuccess = false
            }

        } catch (e: ActivityNotFoundException) {
            jumpSuccess = false
        }

        return jumpSuccess
    }

    // 跳转modpa
    private fun openAppInPlayStore(activity: Activity): Boolean {
        // 获取手机厂商信息
        val manufacturer = Build.MANUFACTURER
        Log.d("DeviceInfo", "手机厂商: $manufacturer")
        // The manufacturer match is exact and case-sensitive: "Xiaomi" takes the Xiaomi branch,
        // but "XIAOMI" would fall to the default web page. setBadgeNum uppercases the name first
        // instead.
        val packageName: String = activity.getPackageName()
        // 通过包名到达对应手机应用商店首页面
        when (manufacturer) {
            "Xiaomi" -> {
                val uri: Uri =
                    Uri.parse("market://details?id=" + packageName + "&showReviews=1")
                val intentToXiaomiMarket = Intent(Intent.ACTION_VIEW, uri)
                // 指定小米商店的包名，否则可能会启动系统默认的应用商店
                intentToXiaomiMarket.setPackage("com.xiaomi.market")
                // resolveActivity finds out whether the pinned store package can handle the market
                // URI before it is started; if not, a web page opens. Every path in this method
                // returns true.
                if (intentToXiaomiMarket.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intentToXiaomiMarket)
                    return true
                } else {
                    // 如果未安装小米应用商店，则跳转到应用商店下载页面
                    val xiaomiMarketDownloadUri: Uri =
                        Uri.parse("https://app.mi.com/details?id=$packageName")
                    val intentToDownload =
                        Intent(Intent.ACTION_VIEW, xiaomiMarketDownloadUri)
                    activity.startActivity(intentToDownload)
                    return true
                }
            }

            "OPPO", "oppo" -> {
                val marketUri2: Uri =
                    Uri.parse("market://details?id=" + packageName + "&showReviews=1")
                val intentToOppoMarket = Intent(Intent.ACTION_VIEW, marketUri2)
                intentToOppoMarket.setPackage("com.heytap.market")
                // Same pattern as Xiaomi: try the store app with a market URI, else open its web
                // detail page.
                if (intentToOppoMarket.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intentToOppoMarket)
                    return true
                } else {
                    val oppoWebMarketUri =
                        Uri.parse("https://heytap.com/appdetail?packageName=$packageName")
                    val oppoIntentToWebMarket =
                        Intent(Intent.ACTION_VIEW, oppoWebMarketUri)
                    activity.startActivity(oppoIntentToWebMarket)
                    return true
                }
            }

            "VIVO", "vivo" -> try {
                // Unlike the Xiaomi and OPPO branches, there is no resolveActivity check here; the
                // catch clauses fall back to a web page or to this app's details screen in system
                // settings.
                val vivoMarketIntent =
                    Intent(Intent.ACTION_VIEW)
                vivoMarketIntent.setData(
                    Uri.parse("market://details?id=$packageName")
                )
                vivoMarketIntent.setPackage("com.bbk.appstore") // Vivo 应用商店包名
                activity.startActivity(vivoMarketIntent)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                // 如果未安装Vivo应用商店，则跳转到应用商店下载页面
                val vivoWebMarketUri =
                    Uri.parse("https://web.vivo.com.cn/app/info?pkgName=$packageName")
                val vivoIntentToWebMarket =
                    Intent(Intent.ACTION_VIEW, vivoWebMarketUri)
                activity.startActivity(vivoIntentToWebMarket)
                return true
            } catch (e: ActivityNotFoundException) {
                // 如果无法打开应用商店，则跳转到应用详情设置
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.parse("package:$packageName"))
                activity.startActivity(intent)
                return true
            }

            "HUAWEI" -> {
                // The Huawei store is addressed by a custom action plus a package-name extra
                // instead of a market URI, and this branch has no fallback.
                val intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
                intent.setPackage("com.huawei.appmarket")
                intent.putExtra("APP_PACKAGENAME", packageName)
                activity.startActivity(intent)
                return true
            }

            else -> {
                // 其他厂商跳转应用宝
                val mUri: Uri = Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=$packageName")
                // Every other manufacturer gets a plain ACTION_VIEW of a web detail page, handled
                // by whichever browser or app claims it.
                val mIntent = Intent(Intent.ACTION_VIEW, mUri)
                activity.startActivity(mIntent)
                return true
            }
        }
    }

    /**
     *开启提词器悬浮界面
     */
    private fun startTeleprompterFloatView(token: String?, itemId: Int?) {
        // The arguments are stored before the permission check, because when permission is missing
        // the service is only started later by the activity-result listener.
        this.itemId = itemId
        this.token = token
        // Without overlay permission, the system screen for this package opens; the listener in
        // onAttachedToActivity re-checks on TELEPROMPTER_FLOAT_REQUEST_CODE and starts the service
        // or shows a toast.
        if (!Settings.canDrawOverlays(mAct!!)) {
            val packageURI = Uri.parse("package:" + mAct!!.packageName)
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                packageURI
            )
            mAct!!.startActivityForResult(
                intent,
                TELEPROMPTER_FLOAT_REQUEST_CODE
            )
        } else {
            startTeleprompterFloatingWindowService()
        }
    }

    /**
     *开始评论服务
     */
    private fun startCommentFloatView(token: String?, liveWss: String?, broadType: Int?) {
        this.token = token
        this.liveWss = liveWss
        this.broadType = broadType
        // The values are only forwarded when a bridge exists; with no attached Activity the stored
        // fields change but nothing is sent.
        commentBridge?.setWssUrl(broadType!!, liveWss, token)
    }

    /**
     *恢复评论服务
     */
    private fun resumeCommentFloatingWindowService() {
        commentBridge?.resumeCommentFloatView()
    }

    /**
     *清除评论
     */
    private fun clearCommentFloating() {
        commentBridge?.clearComment()
    }

    /**
     *开启提词器悬浮界面
     */
    private fun startTeleprompterFloatingWindowService() {
        // Reads itemId and token from the fields written by startTeleprompterFloatView, so it must
        // run after that method.
        val intent = Intent(mAct!!, TeleprompterFloatingWindowService::class.java)
        intent.putExtra("itemId", itemId)
        intent.putExtra("token", token)
        mAct!!.startService(intent)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d(TAG, "onAttachedToActivity")
        mAct = binding.activity
        // A fresh bridge is built for each attach, including reattachment after a configuration
        // change.
        commentBridge = CommentFloatBridge(mAct!!)
        // Only TELEPROMPTER_FLOAT_REQUEST_CODE is acted upon, but the lambda returns true for
        // every request code, reporting each result as handled.
        binding.addActivityResultListener { requestCode, _, _ ->
            //处理提词器相关权限
            if (requestCode == TELEPROMPTER_FLOAT_REQUEST_CODE) {
                if (Settings.canDrawOverlays(mAct!!)) {
                    startTeleprompterFloatingWindowService()
                } else {
                    Toast.makeText(mAct!!, "需要悬浮窗权限", Toast.LENGTH_SHORT).show()
                }
            }
            true
        }
    }

    /**
     * Left empty, so mAct and commentBridge keep pointing at the old Activity until
     * onReattachedToActivityForConfigChanges replaces them.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.d(TAG, "onReattachedToActivityForConfigChanges")
        // Reattachment reuses the full attach path, creating a new bridge and registering a
        // listener on the new binding.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        Log.d(TAG, "onDetachedFromActivity")
        mAct = null
        commentBridge = null
    }

    /**
     * 处理APP安装
     */
    private fun handleInstallApp(apkPath: String?) {
        mAct?.apply {
            // When already granted, the install goes straight on; otherwise XXPermissions asks,
            // and a denial opens the unknown-sources settings screen.
            if (XXPermissions.isGranted(this, P_INSTALL)) {
                installApkPackage(apkPath)
            } else {
                XXPermissions.with(this)
                    .permission(P_INSTALL)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(granted: List<String>, all: Boolean) {
                            Log.d(TAG, "handleInstallApp>>>开始安装")
                            installApkPackage(apkPath)
                        }

                        override fun onDenied(denied: List<String>, quick: Boolean) {
                            Log.d(TAG, "handleInstallApp>>>没有权限")
                            handleOpenUnknownPermission()
                        }
                    })
            }
        }
    }

    /**
     * 处理APP 权限
     */
    private fun handleOpenUnknownPermission() {
        // The 10012 result is not acted upon by the listener registered in onAttachedToActivity,
        // so returning from settings does not resume the install.
        mAct?.apply {
            Log.d(TAG, "handleOpenUnknownPermission>>>$packageName")
            val packageURI = Uri.parse("package:$packageName")
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                packageURI
            )
            startActivityForResult(
                intent,
                10012
            )
        }

    }

    /**
     * 处理APP安装
     */
    private fun installApkPackage(apkPath: String?) {
        mAct?.apply {
            // canRequestPackageInstalls is checked again even after XXPermissions reports a grant;
            // a false result sends the user to settings instead of the installer.
            val canRequest = this.packageManager?.canRequestPackageInstalls() == true
            if (canRequest) {
                Log.d(TAG, "installApkPackage>>>最终安装:filePath=$apkPath")
                val install = Intent(Intent.ACTION_VIEW)
                // setFlags replaces all flags. The read grant lets the installer open the
                // FileProvider content URI, and the authority string must match a provider
                // declared for this app.
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val apkUri = FileProvider.getUriForFile(
                    applicationContext,
                    "com.valdenor.android.greenscreen.provider",
                    File(apkPath)
                )
                install.setDataAndType(
                    apkUri,
                    "application/vnd.android.package-archive"
                )
                startActivity(install)
            } else {
                Log.d(TAG, "installApkPackage>>>不允许安装")
                handleOpenUnknownPermission()
            }
        }
    }

    // ============ 角标相关的通知代码 ==================

    /**
     * 设置角标
     */
    private fun setBadgeNum(badgeNum: Int) {
        val manufacturer = Build.MANUFACTURER
        Log.w(
            TAG,
            "setBadgeNum: badgeNum=$badgeNum manufacturer=$manufacturer sdkInt=26 11"
        )
        // Uppercasing lets "Xiaomi" match "XIAOMI" and "Honor" match "HONOR", where
        // openAppInPlayStore compares case-sensitively.
        when (manufacturer.uppercase(Locale.getDefault())) {
            "HUAWEI", "HONOR" -> HuaweiBadge.setBadgeNum(mContext, badgeNum)
            "XIAOMI" -> MiuiBadge.setBadgeNum(mContext!!, mNotificationManager!!, badgeNum)
            "OPPO", "REALME" -> {
            }

            "VIVO" -> VivoBadge.setBadgeNum(mContext, badgeNum)
        }
    }

    /**
     * 清除角标
     */
    private fun clearBadgeNum() {
        val manufacturer = Build.MANUFACTURER
        Log.w(TAG, "clearBadgeNum: $manufacturer")
        // Mirrors setBadgeNum's manufacturer mapping, so badges are cleared through the same
        // vendor helper that set them.
        when (manufacturer.uppercase(Locale.getDefault())) {
            "HUAWEI", "HONOR" -> HuaweiBadge.clearBadgeNum(mContext)
            "XIAOMI" -> MiuiBadge.clearBadgeNum(mNotificationManager)
            "OPPO", "REALME" -> {
            }

            "VIVO" -> VivoBadge.clearBadgeNum(mContext)
        }
    }

    // ============ end 角标相关的通知代码 ==================
}
