/*
 * Bridges Flutter method-channel calls to the XXPermissions library so Dart code can request
 * Android runtime permissions, open the permission settings page and check current grant status.
 * Attaching to the engine creates the channel, registers this object as its handler and publishes
 * the channel in a static field. Attaching to an activity supplies the Activity that every handled
 * method passes to XXPermissions. Request methods reply later from the library callback, usually
 * with a map holding "isGrant" or "liveIsGrant" and, on denial, "doNotAskAgain". Check methods
 * reply at once with a Boolean, except checkNotification, which replies with a map and may then
 * start a request whose outcome reaches Dart as a separate channel call.
 */
package com.valdenor.permission

import android.app.Activity
import android.content.Context
import android.util.Log
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Serves as the plugin entry point, the channel handler and the activity listener at once, so
 * engine and activity callbacks both feed state that onMethodCall reads.
 */
class PermissionFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Set from the application context on engine attach and cleared to null on engine detach.
     */
    private var mContext: Context? = null
    private var mMessenger: BinaryMessenger? = null
    private var mChannel: MethodChannel? = null
    /**
     * Set only in onAttachedToActivity; every handled method reads it, so a call that arrives
     * before any activity is attached throws UninitializedPropertyAccessException for this
     * lateinit property.
     */
    private lateinit var mActivity: Activity

    companion object {
        private const val TAG = "PermissionFlutterPlugin"
        @JvmField
        var methodChannel: MethodChannel? = null // 用于回调结果
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onAttachedToEngine")
        mContext = binding.applicationContext
        mMessenger = binding.binaryMessenger
        // The Dart side must open a MethodChannel with exactly this name, or its calls never reach
        // onMethodCall.
        mChannel = MethodChannel(binding.binaryMessenger, "valdenor.com/app_permission")
        // The non-null assertion cannot fail because the channel was assigned on the previous
        // line.
        mChannel!!.setMethodCallHandler(this)
        // Whichever instance attached most recently owns the shared static field.
        methodChannel = mChannel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onDetachedFromEngine")
        mContext = null
        // Unregistering the handler stops the detached engine's messages from reaching this
        // object.
        mChannel?.setMethodCallHandler(null)
        // Identity comparison clears the shared field only if this instance still owns it, so one
        // instance detaching does not drop a channel published later by another instance.
        if (methodChannel === mChannel) methodChannel = null
        mChannel = null
        mMessenger = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Dispatches on the method name sent from Dart; names not listed fall through to
        // notImplemented.
        when (call.method) {
            "openPermissionSetting" -> { // 前往设置页面
                // Opens the permission settings screen and answers null at once, without waiting
                // for the user to come back, so Dart must re-check status afterwards.
                XXPermissions.startPermissionActivity(mActivity)
                result.success(null)
            }
            "requestCameraPermission" -> { // 相机权限申请
                // The request is asynchronous, and the Result is answered only inside whichever
                // callback the library invokes.
                XXPermissions.with(mActivity)
                    .permission(Permission.CAMERA)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            Log.d(TAG, "requestCameraPermission=>允许=>allGranted=$allGranted permissions=$permissions")
                            // For a single-permission request, allGranted tells Dart whether the
                            // camera is now usable.
                            val map = mapOf<String, Boolean>("isGrant" to allGranted)
                            // Any exception thrown by result.success is printed instead of
                            // propagating into the library's callback.
                            try {
                                result.success(map)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                            // Delegates to the interface's default onDenied before building this
                            // plugin's reply.
                            super.onDenied(permissions, doNotAskAgain)
                            Log.d(TAG, "requestCameraPermission=>拒绝=>doNotAskAgain=$doNotAskAgain permissions=$permissions")
                            // Example: denying the camera with "don't ask again" replies
                            // {"isGrant": false, "doNotAskAgain": true}, which lets Dart choose
                            // between asking again and sending the user to settings.
                            val map = mapOf<String, Boolean>(
                                "isGrant" to false,
                                "doNotAskAgain" to doNotAskAgain,
                            )
                            try {
                                result.success(map)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
            }

            // 相册权限
            "requestMediaPermission" -> { // 相册+视频 权限申请
                // Images and video are requested together, and the Result is handed to a separate
                // callback object that is responsible for answering it.
                XXPermissions.with(mActivity)
                    .permission(arrayOf(
                        Permission.READ_MEDIA_IMAGES,
                        Permission.READ_MEDIA_VIDEO,
                    ))
                    .request(PermissionFlutterPluginOnMethodCallClosure7(result))
            }

            "requestAudioPermission" -> { // 音频 权限申请
                // Follows the same request pattern and reply keys as the camera request, applied
                // to the audio media permission.
                XXPermissions.with(mActivity)
                    .permission(
                        Permission.READ_MEDIA_AUDIO,
                    )
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            Log.d(TAG, "requestAudioPermission=>允许=>allGranted=$allGranted permissions=$permissions")
                            try {
                                // Building the map inside the try has the same effect as the
                                // camera branch, because mapOf does not throw here.
                                val map = mapOf<String, Boolean>("isGrant" to allGranted)
                                result.success(map)
                            } catch (e: Exception) { e.printStackTrace() }
                        } // 拒绝时单独处理并回调成 false，避免漏回调
                        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                            super.onDenied(permissions, doNotAskAgain)
                            Log.d(TAG, "requestAudioPermission=>拒绝=>doNotAskAgain=$doNotAskAgain permissions=$permissions")
                            try {
                                val map = mapOf<String, Boolean>(
                                    "isGrant" to false,
                                    "doNotAskAgain" to doNotAskAgain,
                                )
                                result.success(map)
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                    })
            }

            "requestRecordPermission" -> { // 录音权限申请
                // Follows the same pattern as the audio request, for microphone recording.
                XXPermissions.with(mActivity)
                    .permission(Permission.RECORD_AUDIO)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            Log.d(TAG, "requestRecordPermission=>允许=>allGranted=$allGranted permissions=$permissions")
                            try {
                                val map = mapOf<String, Boolean>("isGrant" to allGranted)
                                result.success(map)
                            } catch (e: Exception) { e.printStackTrace() }
                        } // 拒绝时单独处理并回调成 false，避免漏回调
                        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                            super.onDenied(permissions, doNotAskAgain)
                            Log.d(TAG, "requestRecordPermission=>拒绝=>doNotAskAgain=$doNotAskAgain permissions=$permissions")
                            try {
                                val map = mapOf<String, Boolean>(
                                    "isGrant" to false,
                                    "doNotAskAgain" to doNotAskAgain,
                                )
                                result.success(map)
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                    })
            }

            "requestLivePermission" -> { // 相机+录音+文件 权限申请
                // Requests five permissions in one prompt sequence, and allGranted is true only if
                // all of them end up granted.
                XXPermissions.with(mActivity)
                    .permission(arrayOf(
                        Permission.CAMERA,
                        Permission.RECORD_AUDIO,
                        Permission.READ_MEDIA_IMAGES,
                        Permission.READ_MEDIA_VIDEO,
                        Permission.READ_MEDIA_AUDIO,
                    ))
                    .request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            Log.d(TAG, "requestLivePermission=>允许=>allGranted=$allGranted permissions=$permissions")
                            // This reply uses the key "liveIsGrant" rather than "isGrant", so the
                            // Dart side must read a different key for this method.
                            val map = mapOf<String, Boolean>("liveIsGrant" to allGranted)
                            try { result.success(map) } catch (e: Exception) { e.printStackTrace() }
                        }
                        // 拒绝时单独处理并回调成 false，避免漏回调
                        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                            super.onDenied(permissions, doNotAskAgain)
                            Log.d(TAG, "requestLivePermission=>拒绝=>doNotAskAgain=$doNotAskAgain permissions=$permissions")
                            val map = mapOf<String, Boolean>(
                                "liveIsGrant" to false,
                                "doNotAskAgain" to doNotAskAgain,
                            )
                            try {
                                result.success(map)
                            } catch (e: Exception) { e.printStackTrace() }
                        }
                    })
            }

            "requestOverlaysPermission" -> { // 内容覆盖权限申请
                // Overlay permission is special: it is granted through a system settings screen,
                // not through a runtime dialog.
                XXPermissions.with(mActivity)
                    .permission(Permission.SYSTEM_ALERT_WINDOW) // 悬浮窗权限
                    .request(object : OnPermissionCallback {
                        // 申请成功回调
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            // Unlike the other request methods, this one replies with a bare
                            // Boolean and no "doNotAskAgain", and the reply is not wrapped in
                            // try/catch.
                            result.success(true)
                            Log.d(TAG, "requestOverlaysPermission-callback=>isGrant")
                        }
                        // 申请失败回调
                        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                            super.onDenied(permissions, doNotAskAgain)
                            // Any denial, including "don't ask again", is reported to Dart as
                            // plain false.
                            result.success(false)
                            Log.d(TAG, "requestOverlaysPermission-callback=>isDenied")
                        }
                    })
            }

            // 检测 相机权限
            "checkCameraPermissionStatus" -> {
                // Reads the current grant state synchronously, showing no dialog, and replies at
                // once.
                val isGranted: Boolean = XXPermissions.isGranted(mActivity, Permission.CAMERA)
                Log.d(TAG, "checkCameraPermissionStatus=>isGrant=$isGranted")
                result.success(isGranted)
            }

            // 检测 录音权限
            "checkRecordPermissionStatus" -> {
                // Same synchronous check as the camera branch, for microphone recording.
                val isGranted: Boolean = XXPermissions.isGranted(mActivity, Permission.RECORD_AUDIO)
                Log.d(TAG, "checkRecordPermissionStatus=>isGrant=$isGranted")
                result.success(isGranted)
            }
            
            // 检测相册权限（已授权）
            "checkMediaPermissionStatus" -> {
                // Full media access requires both images and video to be granted.
                var isMediaGranted: Boolean = XXPermissions.isGranted(
                    mActivity, 
                    arrayOf(
                        Permission.READ_MEDIA_IMAGES, 
                        Permission.READ_MEDIA_VIDEO
                    )
                )
                // 未完全授权时，检测部分图片/视频权限
                if (!isMediaGranted) {
                    // Selected-photos access is counted as granted. Example: the user allowed only
                    // chosen photos, so the first check is false, this one is true, and the reply
                    // is true.
                    val mediaUserSelectedGranted = XXPermissions.isGranted(mActivity, Permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    isMediaGranted = mediaUserSelectedGranted
                    Log.d(TAG, "checkMediaPermissionStatus=>mediaIsGrant=$mediaUserSelectedGranted 部分图片/视频权限")
                }
                Log.d(TAG, "checkMediaPermissionStatus=>mediaIsGrant=$isMediaGranted")
                result.success(isMediaGranted)
            }

            // 检测音频权限（已授权）
            "checkAudioPermissionStatus" -> {
                // Only the audio media permission is checked; no partial-access fallback applies.
                val isAudioGranted: Boolean = XXPermissions.isGranted(
                    mActivity,
                    Permission.READ_MEDIA_AUDIO
                )
                Log.d(TAG, "checkAudioPermissionStatus=>isGrant=$isAudioGranted")
                result.success(isAudioGranted)
            }

            // 检测录播权限（已授权）
            "checkLivePermissionStatus" -> {
                // Starts with the strict result, true only when all five permissions are granted.
                var allIsGrant = XXPermissions.isGranted(
                    mActivity,
                    arrayOf(
                        Permission.CAMERA,
                        Permission.RECORD_AUDIO,
                        Permission.READ_MEDIA_IMAGES,
                        Permission.READ_MEDIA_VIDEO,
                        Permission.READ_MEDIA_AUDIO,
                    )
                )
                // Looks for a fallback only when the strict check failed.
                if (!allIsGrant) {
                    // Groups the permissions that have no partial form: camera, microphone and
                    // audio.
                    val allowIsGrant = XXPermissions.isGranted(
                        mActivity,
                        arrayOf(
                            Permission.CAMERA,
                            Permission.RECORD_AUDIO,
                            Permission.READ_MEDIA_AUDIO,
                        )
                    )
                    // Checks separately whether full image and video access is missing.
                    val photoIsGrant = XXPermissions.isGranted(
                        mActivity,
                        arrayOf(
                            Permission.READ_MEDIA_IMAGES,
                            Permission.READ_MEDIA_VIDEO,
                        )
                    )
                    // Example: camera, microphone and audio granted but only selected photos
                    // allowed, so the user-selected check decides and the reply is true. If any
                    // non-media permission is missing, the reply stays false whatever the media
                    // state.
                    if (allowIsGrant && !photoIsGrant) {
                        allIsGrant = XXPermissions.isGranted(
                            mActivity,
                            Permission.READ_MEDIA_VISUAL_USER_SELECTED,
                        )
                        Log.d(TAG, "checkLivePermissionStatus=>mediaVisualGrant=$allIsGrant")
                    }
                }
                Log.d(TAG, "checkLivePermissionStatus=>allIsGrant=$allIsGrant")
                result.success(allIsGrant)
            }

            // 检测悬浮窗权限（已授权）
            "checkOverlaysPermission" -> {
                // Synchronous check of the overlay permission, with no prompt shown.
                val isOverlays: Boolean = XXPermissions.isGranted(
                    mActivity, 
                    Permission.SYSTEM_ALERT_WINDOW
                )
                Log.d(TAG, "checkOverlay=>isGrant=$isOverlays")
                result.success(isOverlays)
            }

            "checkNotification" -> { // 检测通知权限
                // Checks the notification permission, then replies to Dart before any request is
                // made.
                val isNotification: Boolean = XXPermissions.isGranted(mActivity, Permission.POST_NOTIFICATIONS)
                Log.d(TAG, "checkNotification=>isGrant=$isNotification")
                val map = mapOf<String, Boolean>("notificationIsOpen" to isNotification)
                // The Result is used up here, so the outcome of the request below cannot go back
                // through it.
                result.success(map)
                // A prompt is triggered only when notifications are off, and this happens on every
                // such check call.
                if (!isNotification) {
                    XXPermissions.with(mActivity).permission(Permission.POST_NOTIFICATIONS).request(object : OnPermissionCallback {
                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            Log.d(TAG, "checkNotification=>通知权限允许")
                            val map = mapOf<String, Boolean>("isGrant" to true)
                            // The outcome goes to Dart as a new call on the shared static channel,
                            // named "notificationResultSelResult"; if no channel is published, the
                            // safe call drops it.
                            methodChannel?.invokeMethod("notificationResultSelResult", map)
                        }
                        override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                            Log.d(TAG, "checkNotification=>通知权限拒绝")
                            // Example: a denial with "don't ask again" sends {"isGrant": false,
                            // "doNotAskAgain": true} to Dart.
                            val map = mapOf<String, Boolean>(
                                "isGrant" to false,
                                "doNotAskAgain" to doNotAskAgain,
                            )
                            methodChannel?.invokeMethod("notificationResultSelResult", map)
                        }
                    })
                }
            }

            else -> {
                // Tells Dart the method is unsupported, which surfaces there as a
                // MissingPluginException.
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Captures the host activity that every permission call in onMethodCall uses.
        mActivity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // After a configuration change the activity is recreated, so the new instance replaces the
        // stored one through the same path.
        onAttachedToActivity(binding)
    }

    /**
     * Both activity-detach callbacks leave mActivity unchanged.
     */
    override fun onDetachedFromActivity() {}
    override fun onDetachedFromActivityForConfigChanges() {}
}
