/*
 * Answers one pending Flutter method call with the result of a media permission request made
 * through XXPermissions. A grant replies with mediaIsGrant true; a denial replies with
 * mediaIsGrant false plus the doNotAskAgain flag. Any exception thrown while replying is printed
 * and not rethrown.
 */
package com.valdenor.permission

import android.util.Log
import com.hjq.permissions.OnPermissionCallback
import io.flutter.plugin.common.MethodChannel

class PermissionFlutterPluginOnMethodCallClosure7(private val result: MethodChannel.Result) :
    OnPermissionCallback {

    /**
     * 允许
     */
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        Log.d("PermissionFlutterPlugin", "requestMediaPermission=>允许=>allGranted=$allGranted")

        // allGranted is only logged, so the reply is true even when only some of the requested
        // permissions were granted.
        val resultMap = mapOf("mediaIsGrant" to true)

        try {
            result.success(resultMap)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * 拒绝
     */
    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        super<OnPermissionCallback>.onDenied(permissions, doNotAskAgain)
        Log.d("PermissionFlutterPlugin", "requestMediaPermission=>拒绝=>doNotAskAgain=$doNotAskAgain")

        val resultMap = mapOf("mediaIsGrant" to false, "doNotAskAgain" to doNotAskAgain)

        try {
            result.success(resultMap)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
