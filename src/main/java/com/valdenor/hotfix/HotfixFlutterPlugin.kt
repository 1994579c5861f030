/*
 * Bridges native patch-loading status to Dart over the valdenor.com/app_hotfix channel. On engine
 * attach it creates the channel and publishes a FlutterPatchLoadStatusListener in the companion's
 * sHotfixListener. A status reported there is turned into a text message and sent to Dart as a
 * sophixStatus call on the UI thread. Dart in turn sends agreementPolicy to run the registered
 * InitHotFixListener, and queryAndLoadNewPatch to ask FlutterPatch for a patch. Status messages
 * are delivered only while both an Activity and the channel are attached.
 */
package com.valdenor.hotfix

import android.app.Activity
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class HotfixFlutterPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private var mAct: Activity? = null
    private var mChannel: MethodChannel? = null
    private var mMessenger: BinaryMessenger? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onAttachedToEngine")
        mMessenger = binding.binaryMessenger
        mChannel = MethodChannel(binding.binaryMessenger, "valdenor.com/app_hotfix")
        mChannel!!.setMethodCallHandler(this)
        // There is one static slot: a later engine attach replaces this listener and any detach
        // clears it, after which status reports have no receiver.
        sHotfixListener = object : FlutterPatchLoadStatusListener {
            override fun onLoad(mode: Int, code: Int, info: String, handlePatchVersion: Int) {
                // Codes 1, 12, 9 and 100 are logged under the status names shown, 6 is sent
                // without a log line, and any other code forwards info, e.g. code 3 with info "x"
                // sends "patch：x".
                when (code) {
                    1 -> {
                        Log.w(TAG, "onMethodCall>>>PatchStatus.CODE_LOAD_SUCCESS")
                        invokeSophixStatus("patch：$handlePatchVersion load success  \n")
                    }

                    12 -> {
                        Log.w(TAG, "onMethodCall>>>PatchStatus.CODE_LOAD_RELAUNCH")
                        invokeSophixStatus("kill app，relaunch app  \n")
                    }

                    9 -> {
                        Log.w(TAG, "onMethodCall>>>PatchStatus.CODE_DOWNLOAD_SUCCESS")
                        invokeSophixStatus("download success,preloading(about a minute)  \n")
                    }

                    100 -> {
                        Log.w(TAG, "onMethodCall>>>PatchStatus.CODE_PRELOAD_SUCCESS")
                        invokeSophixStatus("preload success  \n")
                    }
                    6 -> {
                        invokeSophixStatus("patch no update or not patch  \n")
                    }

                    else -> {
                        Log.w(TAG, "onMethodCall>>>$info")
                        invokeSophixStatus("patch：$info  \n")
                    }

                }
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onDetachedFromEngine")
        mChannel?.setMethodCallHandler(null)
        mChannel = null
        mMessenger = null
        sHotfixListener = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {

            ///疑是同意隐私权政策，初始化
            "agreementPolicy" -> {
                Log.w(TAG, "onMethodCall>>>agreementPolicy")
                // Does nothing when no listener was registered through initListener, yet Dart
                // still receives success(null).
                sInitListener?.startInit()
            }

            //查询并且加载补丁
            "queryAndLoadNewPatch" -> {
                val patchVersion: Int? = call.argument("patchVersion")
                // A missing patchVersion is passed as -99.
                val res = FlutterPatch.findNewPatch(patchVersion ?: -99)
                Log.w(TAG, "onMethodCall>>>patchVersion=$patchVersion result=$res")
                // Only a true result tells Dart that a download is under way; later progress
                // arrives through sHotfixListener.
                if(res){
                    invokeSophixStatus("patch downloading...  \n")
                }
            }

            else -> {
                result.notImplemented()
                // Returning skips the shared success(null) below, since a Result may be answered
                // only once.
                return
            }
        }
        result.success(null)
    }

    private fun invokeSophixStatus(msg: String) {
        // invokeMethod must run on the main thread; with no Activity or no channel the message is
        // dropped silently.
        mAct?.runOnUiThread {
            mChannel?.invokeMethod("sophixStatus", msg)
        }
    }

    ///region 静态方法
    companion object {
        var sHotfixListener: FlutterPatchLoadStatusListener? = null
        private const val TAG = "HotFixFlutterPlugin"

        /**
         * Must be called before Dart sends agreementPolicy, or that call has no effect.
         */
        fun initListener(initListener: InitHotFixListener) {
            sInitListener = initListener
        }

        /*********** init info  */
        var sInitListener: InitHotFixListener? = null
    }

    ///endregion

    ///region ActivityAware -change
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d(TAG, "onAttachedToActivity")
        mAct = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.d(TAG, "onReattachedToActivityForConfigChanges")
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        Log.d(TAG, "onDetachedFromActivity")
        // Clearing it stops status messages until an Activity attaches again.
        mAct = null
    }
    ///endregion
}
