/*
 * Routes payment requests from Dart and reports their outcome back as events. A call on the
 * "valdenor.com/pay" channel reads the order arguments. For alipay it records the order, marks a
 * payment as pending and opens the jump URL with a VIEW intent. When the host activity next
 * reaches ON_RESUME, the pending flag is cleared and an onPaySuccess event goes out through the
 * sink held in the companion object, which the static result methods also use. Events reach Dart
 * only while it listens, since the sink is set in onListen and cleared in onCancel and on engine
 * detach.
 */
package com.valdenor.pay_flutter

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class PayFlutterPlugin : FlutterPlugin, ActivityAware, LifecycleObserver, MethodCallHandler, StreamHandler {

  /**
   * Set just before the Alipay intent is launched and consumed by the next ON_RESUME, so coming
   * back to the app reports success once per launch. It is cleared when the launch throws and when
   * the event stream is cancelled.
   */
  private var isAliPyExecute: Boolean = false

  /**
   * Order id and number are saved at launch so that the resume callback can report them.
   */
  private var mOrderId: Int = 0

  private var mOrderNo: String = ""

  private var mActivity: FlutterActivity? = null

  private var mMessenger: BinaryMessenger? = null
  private var mChannel: MethodChannel? = null
  private var mEventChannel: EventChannel? = null

  override fun onAttachedToEngine(binding: FlutterPluginBinding) {
    mMessenger = binding.binaryMessenger

    mChannel = MethodChannel(mMessenger, "valdenor.com/pay")
    mChannel!!.setMethodCallHandler(this)

    mEventChannel = EventChannel(mMessenger, "valdenor.com/pay/pay_events")
    mEventChannel!!.setStreamHandler(this)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.w(TAG, "onAttachedToActivity...")
    // The cast throws if the host is not a FlutterActivity. Observing its lifecycle is what makes
    // pageOnResume fire.
    mActivity = binding.activity as FlutterActivity
    mActivity?.lifecycle?.addObserver(this)
  }

  override fun onDetachedFromActivity() {
    Log.w(TAG, "onDetachedFromActivity...")
    mActivity?.lifecycle?.removeObserver(this)
    mActivity = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.w(TAG, "onDetachedFromActivityForConfigChanges...")
    // A configuration change is treated as a full detach, and
    // onReattachedToActivityForConfigChanges adds the observer again.
    onDetachedFromActivity()
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.w(TAG, "onReattachedToActivityForConfigChanges...")
    onAttachedToActivity(binding)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun pageOnResume() {
    Log.w(TAG, "pageOnResume...")
    if (isAliPyExecute) {
      isAliPyExecute = false
      Log.w(TAG, "pageOnResume...开始轮询")
      payResultSuccess(mOrderId.toString(), mOrderNo)
    }
  }

  companion object {
    private const val TAG = "PayFlutterPlugin"

    /**
     * Kept in the companion so that payResultSuccess and payResultFail work without a plugin
     * instance. While it is null, events are dropped.
     */
    private var mEventSink: EventSink? = null

    fun payResultSuccess(orderId: String, orderNo: String?) {
      // A null, empty or literal "undefined" number is sent as "". orderId.toInt() throws
      // NumberFormatException on non-numeric text.
      val myOrderNo = if (orderNo.isNullOrEmpty() || orderNo == "undefined") "" else orderNo
      mEventSink?.success(
        mapOf(
          "event" to "onPaySuccess",
          "orderId" to orderId.toInt(),
          "orderNo" to myOrderNo,
        )
      )
    }

    /**
     * 支付失败
     *
     * @param orderId     订单id
     * @param errMsg      错误失败提示
     * @param isCancelled 是否是主动取消了。
     */
    fun payResultFail(orderId: String, orderNo: String, errMsg: String?, isCancelled: Boolean) {
      var myOrderId = orderId
      // An empty or "undefined" id is sent as -1, so "" becomes -1. Any other non-numeric text
      // still makes toInt throw.
      if (myOrderId.isEmpty() || myOrderId == "undefined") {
        myOrderId = "-1"
      }
      var myOrderNo = orderNo
      if (myOrderNo.isEmpty() || myOrderNo == "undefined") {
        myOrderNo = ""
      }
      mEventSink?.success(
        mapOf(
          "event" to "onPayFail",
          "orderId" to myOrderId.toInt(),
          "orderNo" to myOrderNo,
          "errMsg" to errMsg,
          "isCancelled" to isCancelled,
        )
      )
    }
  }

  override fun onListen(arguments: Any?, events: EventSink?) {
    Log.w(TAG, "onListen>>>eventChannel 建立连接")
    mEventSink = events
  }

  override fun onCancel(arguments: Any?) {
    Log.w(TAG, "onCancel>>>eventChannel 断开连接")
    // Clearing the pending flag here stops a later resume from reporting a payment that nothing is
    // listening for.
    isAliPyExecute = false
    mOrderId = 0
    mEventSink = null
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    Log.w(TAG, "method=${call.method}，params=${call.arguments}")
    when (call.method) {
      "memberPayment", "goodsPayment" -> {
        val from = call.argument<String?>("from")
        val orderId = call.argument<Int?>("orderId")
        val orderNo = call.argument<String?>("orderNo")
        val payType = call.argument<String?>("payType")
        val jumpUrl = call.argument<String?>("jumpUrl")
        if (payType == "wechat") { // 微信支付
          val env = call.argument<String?>("env")
          handleWeChatPay(orderId, jumpUrl, env)
        } else if (payType== "alipay") { // 支付宝支付
          handleAlipay(jumpUrl, orderId, orderNo)
        } else { // 其它支付类型暂不支持
          Log.w(TAG, "未来支付类型...")
        }
        // Null is returned at once for every payment type. The real outcome arrives later as an
        // event, not through this result.
        result.success(null)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    mChannel?.setMethodCallHandler(null)
    mEventChannel?.setStreamHandler(null)
    mEventSink = null
    mMessenger = null
  }

  private fun handleWeChatPay(orderId: Int?, path: String?, env: String?) {
    if (path.isNullOrEmpty()) return
    Log.w(TAG, "handleWeChatPay->start，env=${env}")
    Log.w(TAG, "handleWeChatPay->end，env=${env}")
  }

  private fun handleAlipay(jumpUrl: String?, orderId: Int?, orderNo: String?) {
    // Both a URL and an order id are required. Without them nothing is launched and no event is
    // sent.
    if (jumpUrl.isNullOrEmpty() || orderId==null) return
    try {
      isAliPyExecute = true
      mOrderId = orderId!!
      mOrderNo = orderNo ?: ""
      val intent = Intent()
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      intent.action = "android.intent.action.VIEW"
      val aliPayUrl = jumpUrl
      val alipayUri = Uri.parse(aliPayUrl)
      intent.data = alipayUri
      // If no app handles the URI, startActivity throws ActivityNotFoundException, which the catch
      // below handles.
      mActivity?.startActivity(intent)
    } catch (e: Exception) {
      isAliPyExecute = false
      e.printStackTrace()
      Log.w(TAG, "handleAlipay->error=${e.message}")
      // Failure is reported with the saved order and isCancelled set to false, so Dart sees an
      // error rather than a user cancel.
      PayFlutterPlugin.payResultFail(mOrderId.toString(), mOrderNo, "请先安装/登录支付宝APP", false)
    }
  }


}
