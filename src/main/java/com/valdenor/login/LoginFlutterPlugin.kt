/*
 * Bridges a Flutter login flow to native Android code. On attach it registers this object as the
 * handler of two method channels, then dispatches each incoming call by method name, and sends
 * later events back to Dart as calls on the main channel. One-click login goes through an
 * OnePassHelper that "startOnePass" creates and later calls reuse. Stored agreement and token
 * values are read from DataStoreModule on an IO coroutine and answered on the main thread. Calls
 * that need a context or activity only work between onAttachedToEngine and onDetachedFromEngine,
 * and the activity ones need the companion's mActivity to be set.
 */
package com.valdenor.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.oldun.login.R
import com.valdenor.login.dialog.ConfirmDialog
import com.valdenor.login.dialog.NotificationPrepDialog
import com.valdenor.login.entity.TokenVO
import com.valdenor.login.module.DataStoreModule
import com.valdenor.login.onepass.OnePassHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LoginFlutterPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Kept only so the channels can be built from it; non-null from attach until detach.
     */
    private var messenger: BinaryMessenger? = null
    private var mChannel: MethodChannel? = null
    private var mNotificationChannel: MethodChannel? = null
    /**
     * Stays null until "startOnePass" runs, so before that the calls that use it do nothing with
     * it, and "checkEnvAvailable" answers null.
     */
    private var mOnePassHelper: OnePassHelper? = null
    /**
     * Holds the permission dialog so that either permission callback or
     * "dismissNotificationPremTips" can close it later.
     */
    private var mDialog: NotificationPrepDialog? = null
    private var mContext: Context? = null

    override fun onMethodCall(call: MethodCall, result: Result) {
        Log.w(TAG, "onMethodCall>>>${call.method}")
        when (call.method) {
            "startOnePass" -> {
                // A missing or null isAuto counts as false, so login failures are reported to
                // Dart.
                val isAuto: Boolean? = call.argument<Boolean>("isAuto")
                startOnePass(isAuto ?: false)
                // Answered at once; the login outcome arrives later through the listener events
                // sent over mChannel.
                result.success(null)
            }

            "checkEnvAvailable" -> {
                val isAvailable: Boolean? = mOnePassHelper?.checkEnvAvailable()
                Log.w(TAG, "isAvailable=$isAvailable")
                result.success(isAvailable)
            }

            "verUpReadNativeAgreement" -> {
                // Each call builds its own scope, so the DataStore read runs off the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    if (mContext == null) this@launch.cancel()
                    else {
                        val isAgree = DataStoreModule.getNativeAgreeValue(mContext!!)
                        Log.w(TAG, "是否授权隐私政策isAgree=$isAgree")
                        // The reply is posted to the main looper so that the Flutter result is
                        // answered on the platform thread.
                        Handler(Looper.getMainLooper()).post {
                            result.success(mapOf("agree_policy" to isAgree))
                        }
                        // Cancelling only ends this coroutine's job; the runnable is already
                        // queued on the main looper, so it still runs and replies.
                        this@launch.cancel()
                    }
                }
            }

            "ProtocolAgree" -> {
                result.success(null)
            }

            "verUpReadNativeToken" -> {
                CoroutineScope(Dispatchers.IO).launch {
                    if (mContext == null) this@launch.cancel()
                    else {
                        // isLogined is true whenever a TokenVO comes back, even if its token
                        // fields are null.
                        val tokenVo: TokenVO? = DataStoreModule.getNativeTokenInfo(mContext!!)
                        Log.w(TAG, "tokenVo=$tokenVo")
                        Handler(Looper.getMainLooper()).post {
                            result.success(
                                mapOf(
                                    "isLogined" to (tokenVo != null),
                                    "accessToken" to tokenVo?.accessToken,
                                    "refreshToken" to tokenVo?.refreshToken
                                )
                            )
                        }
                        this@launch.cancel()
                    }
                }
            }

            "loginSuccess" -> {
                // Success and failure both close the native login page the same way; the outcome
                // itself is Dart's concern.
                mOnePassHelper?.quitLoginPage()
                result.success(null)
            }

            "loginFail" -> {
                mOnePassHelper?.quitLoginPage()
                result.success(null)
            }

            "startAppInstall" -> {
                val filePath: String? = call.argument<String>("apkPath")
                handleInstallApp(filePath)
                result.success(null)
            }

            "showNotificationPremTips" -> {
                // With no activity, or with the permission already granted, nothing is shown, but
                // the call still succeeds.
                mActivity?.let { activity ->
                    if (!XXPermissions.isGranted(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                        // The dialog stays on screen while the system request runs, and each
                        // callback below closes it.
                        mDialog = NotificationPrepDialog(activity).also { it.show() }
                        XXPermissions.with(activity)
                            .permission(Manifest.permission.POST_NOTIFICATIONS)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: MutableList<String>,
                                    all: Boolean
                                ) {
                                    Log.d(TAG, "showNotificationPremTips=>通知权限允许")
                                    mDialog?.dismiss()
                                }

                                override fun onDenied(
                                    permissions: MutableList<String>,
                                    never: Boolean
                                ) {
                                    Log.d(TAG, "showNotificationPremTips=>通知权限拒绝 doNotAskAgain=$never")
                                    // never means the user chose not to be asked again, so Dart
                                    // gets "doNotAskAgain" and a toast is shown, because the
                                    // system prompt will not appear again.
                                    if (never) {
                                        mChannel?.invokeMethod("doNotAskAgain", null)
                                        showToast(
                                            mContext,
                                            "通知权限：未开启，如需开启前往设置中主动开启"
                                        )
                                    }
                                    mDialog?.dismiss()
                                }
                            })
                    }
                }
                result.success(null)
            }

            "dismissNotificationPremTips" -> {
                mDialog?.dismiss()
                result.success(null)
            }

            "kickOutWarn" -> {
                // Both checks are compared with false, so a null activity fails them and the call
                // gets notImplemented.
                if (mActivity?.isDestroyed == false && mActivity?.isFinishing == false) {
                    // Any loading view from the helper is hidden first so it does not sit over the
                    // confirm dialog.
                    mOnePassHelper?.hideLoading()
                    // The user's choice returns asynchronously as "kickOutWarnAction", with true
                    // for confirm and false for cancel; this call is answered right away.
                    ConfirmDialog(
                        mActivity!!,
                        onConfirm = {
                            mChannel?.invokeMethod("kickOutWarnAction", true)
                        },
                        onCancel = {
                            mChannel?.invokeMethod("kickOutWarnAction", false)
                        }).show()
                    result.success(null)
                } else {
                    result.notImplemented()
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Each call replaces the earlier helper; mContext!! throws if the plugin is detached.
     */
    private fun startOnePass(isAuto: Boolean) {
        mOnePassHelper = OnePassHelper(mContext!!)
        mOnePassHelper?.oneKeyLogin(object : OnePassHelper.OnePassTokenResultListener {
            override fun onBack() {
                mChannel?.invokeMethod("onBack", null)
            }

            override fun onOneKeyLogin() {
                mChannel?.invokeMethod("onOneKeyLogin", null)
            }

            override fun onCutPhone() {
                mChannel?.invokeMethod("onCutPhone", null)
            }

            override fun onAuthPageStart() {
                mChannel?.invokeMethod("onAuthPageStart", null)
            }

            override fun onTokenSuccess(token: String) {
                mChannel?.invokeMethod("onTokenSuccess", token)
            }

            override fun onFailed(code: String) {
                // In auto mode failures are not sent to Dart, so an automatic attempt fails
                // silently; the other events are always forwarded.
                if (!isAuto) {
                    mChannel?.invokeMethod("onFailed", code)
                }
            }
        })
    }

    /**
     * 安装应用程序
     */
    private fun handleInstallApp(filePath: String?) {
        // The install runs only when the package manager reports canRequestPackageInstalls;
        // otherwise nothing happens and Dart still gets success.
        mContext?.let {
            var flag = false
            it.packageManager?.let {
                if (it.canRequestPackageInstalls())
                    flag = true
            }
            if (flag) {
                val i = Intent(Intent.ACTION_VIEW).apply {
                    // started from the application context, so it needs a task of its own
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                    // FileProvider builds a content Uri under this authority; it throws
                    // IllegalArgumentException when the file is outside the provider's configured
                    // paths.
                    val uri = FileProvider.getUriForFile(
                        it.applicationContext,
                        "com.valdenor.android.greenscreen.provider",
                        File(filePath)
                    )
                    // The APK MIME type makes ACTION_VIEW open the system package installer.
                    setDataAndType(uri, "application/vnd.android.package-archive")
                }
                it.startActivity(i)
            }
        }

    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.mContext = flutterPluginBinding.applicationContext
        this.messenger = flutterPluginBinding.binaryMessenger
        // Both channels route to this same handler, so a method name acts the same whichever
        // channel carries it.
        this.mChannel = MethodChannel(messenger!!, "valdenor.com/login").also {
            it.setMethodCallHandler(this)
        }
        this.mNotificationChannel = MethodChannel(messenger!!, "valdenor.com/login/notification").also {
            it.setMethodCallHandler(this)
        }
        Log.w(TAG, "onAttachedToEngine")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.mContext = null
        this.messenger = null
        // Removing the handlers stops further calls from reaching a detached plugin; the shared
        // mActivity is also reset below.
        this.mChannel?.setMethodCallHandler(null)
        this.mChannel = null
        this.mNotificationChannel?.setMethodCallHandler(null)
        this.mNotificationChannel = null
        mActivity = null
    }

    companion object {
        const val TAG = "LoginFlutterPlugin"
        /**
         * This lives in the companion, so it is shared by every plugin instance. The notification
         * and kick-out branches read it.
         */
        var mActivity: Activity? = null

        /**
         * 自定义toast
         */
        fun showToast(context: Context?, message: String) {
            // A null context shows nothing rather than throwing.
            if (context != null) {
                val layout: View =
                    LayoutInflater.from(context).inflate(R.layout.toast_text, null)
                val text: TextView = layout.findViewById(R.id.textView)
                text.setText(message)
                // The toast uses the inflated custom layout, is centered with zero offsets, and is
                // shown for the short duration.
                val toast: Toast = Toast(context).also {
                    it.view = layout
                    it.duration = Toast.LENGTH_SHORT
                    it.setGravity(Gravity.CENTER, 0, 0)
                }
                toast.show()
            }
        }
    }

}
