/*
 * Shows a full-screen overlay window driven by Flutter above an Activity, and relays commands
 * between that overlay's Flutter engine and the host's main MethodChannel. startFloatView is the
 * entry point: showView inflates and adds the window, records the screen density, installs a
 * listener for visible-height changes, and then has createMethodChannel load the shared engine and
 * open its channels. Only after that does startFlutterConfig send the configuration, because it
 * needs the callback channel created there. closeFloatView removes the window, but the channels
 * and the IM bridge stay and are reused on the next start.
 */
package com.valdenor.barrage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.TrafficStats;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valdenor.barrage.im.ImSdkBridge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class BarrageFloatBridge {
    private static final String TAG = "BarrageFloatBridge";
    private Activity mActivity;
    private WindowManager windowManager;
    private FrameLayout floatingView;
    private WindowManager.LayoutParams floatParams;
    private MethodChannel methodChannel;
    /**
     * Channel on which the overlay's Flutter code sends commands; its handler is registered once,
     * when the channel is first created.
     */
    private MethodChannel mFloatChannel;
    /**
     * Channel used to push the config and height changes into the overlay; null until showView has
     * run.
     */
    private MethodChannel mFloatCallbackChannel;
    /**
     * Display density taken in showView and used to turn pixel heights into logical pixels; stays
     * 1 until then.
     */
    private float devicePixelRatio = 1;

    /**
     * Last visible frame height in pixels; 0 means no layout has been measured yet.
     */
    private int floatingViewShowHeight = 0;

    private ImSdkBridge mImSdkBridge;
    private MethodChannel mImChannel;

    public BarrageFloatBridge(Activity mActivity, MethodChannel methodChannel) {
        this.mActivity = mActivity;
        windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        this.methodChannel = methodChannel;
    }

    private void showView() {
        // Inflated with a null parent because the WindowManager, not a view group, becomes its
        // parent through addView.
        floatingView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.barrage_floating_window, null);

        // 设置窗口参数
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The window covers the full display in pixels and is anchored at the top-left by the
        // gravity and offsets below; FLAG_NOT_TOUCH_MODAL passes touches outside its bounds to the
        // windows behind it.
        floatParams = new WindowManager.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        floatParams.gravity = Gravity.START | Gravity.TOP;
        floatParams.x = 0;
        floatParams.y = 0;
        windowManager.addView(floatingView, floatParams);

        this.devicePixelRatio = mActivity.getResources().getDisplayMetrics().density;

        // 可见区域高度变化（如软键盘弹出）时通知Flutter端
        floatingView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            floatingView.getWindowVisibleDisplayFrame(r);
            int showHeight = r.height();
            // The first layout only records the height; later layouts report the difference.
            // Example: the height drops from 2000 to 1200 px when the keyboard opens, giving -800,
            // and with density 2.75 Flutter receives about -290.9.
            if (floatingViewShowHeight > 0 && showHeight > 0) {
                int changeHeight = showHeight - floatingViewShowHeight;
                Log.i(TAG, "------changeHeight is " + changeHeight);
                if (mFloatCallbackChannel != null && changeHeight != 0) {
                    mFloatCallbackChannel.invokeMethod("changeHeight", changeHeight / devicePixelRatio);
                }
            }
            floatingViewShowHeight = showHeight;
        });

        createMethodChannel();
    }

    /**
     * Looks up the system "navigation_bar_height" dimension by name and returns 0 when that
     * resource does not exist.
     */
    private int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        Resources resources = mActivity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    private void createMethodChannel() {
        // The engine must exist before its messenger is read below; loadEngine creates it only on
        // the first call.
        BarrageFloatFlutterView.loadEngine(mActivity);

        // Each channel is built only while its field is null, so running showView again after
        // closeFloatView keeps the earlier channels and handlers instead of registering them
        // twice.
        if (mFloatChannel == null) {
            BinaryMessenger binaryMessenger = BarrageFloatFlutterView.mFlutterEngine.getDartExecutor().getBinaryMessenger();
            mFloatChannel = new MethodChannel(binaryMessenger, "com.valdenor.channel.float.barrage");
            Log.i(TAG, "------create mFloatChannel");
            registerFlutterCallback();
        }
        if (mFloatCallbackChannel == null) {
            BinaryMessenger binaryMessenger = BarrageFloatFlutterView.mFlutterEngine.getDartExecutor().getBinaryMessenger();
            mFloatCallbackChannel = new MethodChannel(binaryMessenger, "com.valdenor.channel.float.barrage.callback");
        }
        if (mImChannel == null) {
            BinaryMessenger binaryMessenger = BarrageFloatFlutterView.mFlutterEngine.getDartExecutor().getBinaryMessenger();
            mImChannel = new MethodChannel(binaryMessenger, "com.valdenor.channel.float.im");
            EventChannel mEventChannel = new EventChannel(binaryMessenger, "com.valdenor.channel.float.im.event");
            Log.i(TAG, "------create mImChannel");
            // The IM bridge gets its own method and event channels on the same engine and
            // registers its handlers once, here.
            mImSdkBridge = new ImSdkBridge(mImChannel, mEventChannel, mActivity);
            mImSdkBridge.registerFlutterCallback();
        }
    }

    public void startFloatView(String barrageInfo, String token, String liveToken) {
        showView();
        startFlutterConfig(barrageInfo, token, liveToken);
    }

    private void startFlutterConfig(String barrageInfo, String token, String liveToken) {
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put("barrageInfo", barrageInfo);
        messageMap.put("liveToken", liveToken);
        messageMap.put("token", token);
        // Uses the callback channel, so showView must have run first; startFloatView keeps that
        // order.
        mFloatCallbackChannel.invokeMethod("updateConfig", messageMap);
    }

    private void registerFlutterCallback() {
        mFloatChannel.setMethodCallHandler((methodCall, result) -> {
            switch (methodCall.method) {
                case "openMic":
                    // Each command is acknowledged to Flutter before it is forwarded, so the reply
                    // does not depend on how the host handles the call.
                    result.success(null);
                    methodChannel.invokeMethod("openMic", null);
                    break;
                case "closeMic":
                    result.success(null);
                    methodChannel.invokeMethod("closeMic", null);
                    break;
                case "changeCamera":
                    result.success(null);
                    methodChannel.invokeMethod("changeCamera", null);
                    break;
                case "changeBeauty":
                    String beauty = methodCall.arguments.toString();
                    result.success(null);
                    methodChannel.invokeMethod("changeBeauty", beauty);
                    break;
                case "stopStream":
                    result.success(null);
                    // The overlay is closed before the host is told to stop, so the window is
                    // already gone when the host handles it.
                    closeFloatView();
                    methodChannel.invokeMethod("stopStream", null);
                    break;
                case "pauseStream":
                    result.success(null);
                    methodChannel.invokeMethod("pauseStream", null);
                    break;
                case "resumeStream":
                    result.success(null);
                    methodChannel.invokeMethod("resumeStream", null);
                    break;
                case "pauseStreamExit":
                    result.success(null);
                    closeFloatView();
                    methodChannel.invokeMethod("pauseStreamExit", null);
                    break;
                case "closeView":
                    result.success(null);
                    closeFloatView();
                    break;
                case "getTotalSentBytes":
                    // Total bytes sent by the whole device over all interfaces since boot, not
                    // only by this app.
                    result.success(TrafficStats.getTotalTxBytes());
                    break;
            }
        });
    }

    public void closeFloatView() {
        // Clearing the field makes repeated calls do nothing and lets showView add a fresh view
        // next time.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }


}
