/*
 * Flutter plugin that drives a floating barrage view from Dart. Calls arrive on one method
 * channel. A BarrageFloatBridge, built each time an activity attaches, does the actual float-view
 * work and gets a second channel for calls back to Dart. Engine attachment must come before
 * activity attachment, because the callback channel is created in onAttachedToEngine and then
 * handed to the bridge. Start and end requests made while no activity is attached do nothing but
 * are still answered with success.
 */
package com.valdenor.barrage

import android.app.Activity
import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class BarrageFlutterPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    companion object {
        private const val TAG = "BarrageFlutterPlugin"
    }

    private var mContext: Context? = null
    private var mAct: Activity? = null
    private var mMessenger: BinaryMessenger? = null
    private var mChannel: MethodChannel? = null
    private var mMainChannel: MethodChannel? = null //对应于flutter mainChannel 弹幕

    private var barrageBridge: BarrageFloatBridge? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onAttachedToEngine")
        this.mMessenger = binding.binaryMessenger
        this.mContext = binding.applicationContext
        mChannel = MethodChannel(binding.binaryMessenger, "valdenor.com/barrary")
        mChannel!!.setMethodCallHandler(this)

        //回调通道
        mMainChannel =
            MethodChannel(binding.binaryMessenger, "valdenor.com/barrary/callback")

    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d(TAG, "onDetachedFromEngine")
        mChannel?.setMethodCallHandler(null)
        mChannel = null
        mMessenger = null
    }

    /**
     * Every known method replies success(null) at once, whether or not the bridge exists; any
     * other method name gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.w(TAG, "onMethodCall>>>method=" + call.method)
        when (call.method) {
            "loadBarrageFloatEngine" -> {
                // mAct is null when no activity is attached, and it is passed on as it is.
                BarrageFloatFlutterView.loadEngine(mAct)
                result.success(null)
            }
            "startBarrageView" -> {
                // A missing argument key yields null rather than an error, and the null is
                // forwarded unchanged to the bridge.
                val barrageInfo = call.argument<String>("barrageInfo")
                val token = call.argument<String>("token")
                val liveToken = call.argument<String>("liveToken")
                startBarrageView(barrageInfo, token, liveToken)
                result.success(null)
            }
            "endBarrageView" -> {
                endBarrageView()
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    private fun startBarrageView(barrageInfo: String?, token: String?, liveToken: String?) {
        barrageBridge?.startFloatView(barrageInfo, token, liveToken)
    }

    private fun endBarrageView() {
        barrageBridge?.closeFloatView()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d(TAG, "onAttachedToActivity")
        mAct = binding.activity
        // Each attach, including a reattach after a configuration change, replaces any earlier
        // bridge with one bound to the new activity and the existing callback channel.
        barrageBridge = BarrageFloatBridge(mAct!!, this.mMainChannel)
    }

    /**
     * Nothing is cleared here, so the old activity and bridge stay in place until
     * onReattachedToActivityForConfigChanges rebuilds them.
     */
    override fun onDetachedFromActivityForConfigChanges() {

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.d(TAG, "onReattachedToActivityForConfigChanges")
        onAttachedToActivity(binding)
    }

    /**
     * After this, startBarrageView and endBarrageView become no-ops through the null-safe bridge
     * calls.
     */
    override fun onDetachedFromActivity() {
        Log.d(TAG, "onDetachedFromActivity")
        mAct = null
        barrageBridge = null
    }
}
