/*
 * Shows a Flutter-rendered comment panel as a floating window over the host activity, and
 * exchanges calls with Dart over the "com.valdenor.channel.float.comment" method channel.
 * setWssUrl or resumeCommentFloatView first makes sure the shared engine and channel exist, sends
 * a message to Dart, then adds the window. Two transparent handle views are added inside the
 * window: a top strip that drags it and a top-right square that resizes it. Both edit the one
 * shared floatParams. When the window is closed, its size and position are saved to
 * SharedPreferences so the next addView restores them.
 */
package com.valdenor.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valdenor.mine.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 悬浮视图，显示flutter视图
 */
public class CommentFloatBridge {
    private WindowManager windowManager;
    private FrameLayout floatingView;
    /**
     * Guards that stop addMoveView and addScaleView from adding a second handle to the same
     * window; closeFloatView resets them.
     */
    private boolean hasMoveView = false;
    private View moveView;
    private boolean hasScaleView = false;
    private View scaleView;
    private WindowManager.LayoutParams floatParams;
    /**
     * A touch released less than 200 ms after ACTION_DOWN counts as a click; startTouchTime is one
     * field shared by both handle listeners.
     */
    private static final long MaxClickTime = 200;
    private long startTouchTime;
    private static final String TAG = "CommentFloatBridge";
    private MethodChannel mFloatChannel;
    /**
     * Screen density, used to convert the 44 dp and 32 dp handle sizes into pixels.
     */
    private float devicePixelRatio = 1.0f;
    private SharedPreferences preferences;
    private Activity mActivity;

    public CommentFloatBridge(Activity activity) {
        this.mActivity = activity;
        init();
    }

    public void init() {
        // Private store holding the last window width, height, x and y, written on close and read
        // back by addView.
        preferences = mActivity.getSharedPreferences("comment_float_position", Context.MODE_PRIVATE);
        windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        devicePixelRatio = mActivity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addView() {
        // Inflated with no parent because the WindowManager, not a view group, becomes the
        // container.
        floatingView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.comment_floating_window, null);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Defaults on first use: with widthPixels 1080 the width is 1040 and the height is
        // (int)(1040 / 1.5) = 693, offset 20 px from the bottom-left corner.
        int paramsWidth = preferences.getInt("paramsWidth", dm.widthPixels - 40);
        int paramsHeight = preferences.getInt("paramsHeight", ((int) ((dm.widthPixels - 40) / 1.5)));
        int paramsX = preferences.getInt("paramsX", 20);
        int paramsY = preferences.getInt("paramsY", 20);
        // An attached-dialog window sits over the activity's window, and FLAG_NOT_FOCUSABLE keeps
        // key focus with the activity while touches on the panel still reach it.
        floatParams = new WindowManager.LayoutParams(paramsWidth, paramsHeight, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        floatParams.gravity = Gravity.BOTTOM|Gravity.START;            // 调整悬浮窗显示的停靠位置
        floatParams.x = paramsX;              // 设置x、y初始值，相对于gravity
        floatParams.y = paramsY;
        windowManager.addView(floatingView, floatParams);      // 将悬浮窗控件添加到WindowManager
        // The handles are added after the window because the drag strip's width is computed from
        // floatParams.width.
        addMoveView();
        addScaleView();
    }

    /**
     * 移动view
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addMoveView() {
        if (hasMoveView) {
            return;
        }

        moveView = new View(mActivity);
        // The strip spans the window width minus two 44 dp margins; at density 2 and width 1040
        // that is 1040 - 176 = 864 px wide and 88 px tall.
        FrameLayout.LayoutParams moveViewFloatParams = new FrameLayout.LayoutParams(
                floatParams.width - (int) (44 * devicePixelRatio * 2),
                (int) (44 * devicePixelRatio));
        moveViewFloatParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        moveView.setLayoutParams(moveViewFloatParams);
        floatingView.addView(moveView);
        hasMoveView = true;

        // Start values captured on ACTION_DOWN let each ACTION_MOVE compute an absolute position
        // from the total finger offset, so rounding errors don't accumulate.
        moveView.setOnTouchListener(new View.OnTouchListener() {
            private float initialTouchX;
            private float initialTouchY;
            private int initialX;
            private int initialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTouchTime = System.currentTimeMillis();
                        initialX = floatParams.x;
                        initialY = floatParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A short tap is passed on as a click; a drag is not.
                        if (System.currentTimeMillis() - startTouchTime < MaxClickTime) {
                            v.performClick();
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) (event.getRawX() - initialTouchX);
                        int moveY = (int) (event.getRawY() - initialTouchY);

                        floatParams.x = initialX + moveX;
                        // y is subtracted because BOTTOM gravity measures y upward from the screen
                        // bottom: dragging 50 px down turns y 20 into -30.
                        floatParams.y = initialY - moveY;

                        windowManager.updateViewLayout(floatingView, floatParams);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * 调整view宽高
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addScaleView() {
        if (hasScaleView) {
            return;
        }

        scaleView = new View(mActivity);
        // A 32 dp square pinned to the window's top-right corner.
        FrameLayout.LayoutParams scaleViewFloatParams = new FrameLayout.LayoutParams(
                (int) (32 * devicePixelRatio),
                (int) (32 * devicePixelRatio));
        scaleViewFloatParams.gravity = Gravity.END | Gravity.TOP;
        scaleView.setLayoutParams(scaleViewFloatParams);
        floatingView.addView(scaleView);
        hasScaleView = true;

        scaleView.setOnTouchListener(new View.OnTouchListener() {
            private float initialTouchX;
            private float initialTouchY;
            private int width;
            private int height;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTouchTime = System.currentTimeMillis();
                        width = floatParams.width;
                        height = floatParams.height;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - startTouchTime < MaxClickTime) {
                            v.performClick();
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) (event.getRawX() - initialTouchX);
                        int moveY = (int) (event.getRawY() - initialTouchY);
                        int tempWidth = width + moveX;
                        // Widths of 600 px or less are ignored, so the panel cannot shrink below
                        // about 601 px; for example, 1040 - 500 = 540 leaves the size unchanged.
                        if (tempWidth <= 600) {
                            return true;
                        }

                        floatParams.width = tempWidth;
                        // Height follows width at a 3:2 ratio, so 900 gives 600; vertical finger
                        // movement (moveY) is not used.
                        floatParams.height = (int) (tempWidth / 1.5);

                        windowManager.updateViewLayout(floatingView, floatParams);

                        // The drag strip is resized to the new width with the same formula as in
                        // addMoveView, so it keeps its 44 dp side margins.
                        FrameLayout.LayoutParams moveViewParams = new FrameLayout.LayoutParams(
                                floatParams.width - (int) (44 * devicePixelRatio * 2),
                                (int) (44 * devicePixelRatio));
                        moveViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        moveView.setLayoutParams(moveViewParams);
                        return true;
                }
                return false;
            }
        });
    }

    public void createMethodChannel() {
        // The engine must exist before the channel, since the messenger comes from the static
        // engine held by CommentFloatFlutterView.
        CommentFloatFlutterView.loadEngine(mActivity);

        // The channel and its handler are created once per bridge; later calls only make sure the
        // engine is loaded.
        if (null == mFloatChannel) {
            // 用于与flutter交互的channel
            BinaryMessenger messenger = CommentFloatFlutterView.mFlutterEngine.getDartExecutor().getBinaryMessenger();
            mFloatChannel = new MethodChannel(messenger, "com.valdenor.channel.float.comment");
            Log.i(TAG, "------create mFloatChannel");

            registerFlutterCallback();
        }
    }

    private void registerFlutterCallback() {
        // 注册native方法，接收从flutter调用过来的方法
        mFloatChannel.setMethodCallHandler((call, result) -> {
            Log.i(TAG, "------receive method is " + call.method);
            if (call.method.equals("close")) {
                Log.i(TAG, "------receive close" );
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("paramsWidth", floatParams.width);
                editor.putInt("paramsHeight", floatParams.height);
                editor.putInt("paramsX", floatParams.x);
                editor.putInt("paramsY", floatParams.y);
                // apply() writes the preferences asynchronously, so closing does not wait on
                // storage.
                editor.apply();

                // Dart receives its reply before the window is removed.
                result.success(null);
                closeFloatView();
            }
        });
    }

    /**
     * 向flutter传递wss
     */
    public void setWssUrl(int broadType, String wss, String token) {
        // A null address is sent to Dart as an empty string; token is passed through as given.
        if (wss == null) {
            wss = "";
        }

        // Creating the channel first makes sure Dart can receive the setWssUrl message before the
        // window appears.
        createMethodChannel();

        Map<String, Object> wssMaps = new HashMap<>();
        wssMaps.put("liveWss", wss);
        wssMaps.put("token", token);
        wssMaps.put("broadType", broadType);
        mFloatChannel.invokeMethod("setWssUrl", wssMaps);
        // Each call inflates and adds a new window.
        addView();
    }

    public void clearComment(){
        Log.i(TAG, "------close comment");
        // Dart is told to clear its comments before the geometry is saved and the window removed.
        mFloatChannel.invokeMethod("clearComment", null);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("paramsWidth", floatParams.width);
        editor.putInt("paramsHeight", floatParams.height);
        editor.putInt("paramsX", floatParams.x);
        editor.putInt("paramsY", floatParams.y);
        editor.apply();

        closeFloatView();
    }

    public void resumeCommentFloatView() {
        // Builds the channel if no earlier setWssUrl has done so.
        if (mFloatChannel == null) {
            createMethodChannel();
        }

        mFloatChannel.invokeMethod("resumeCommentFloatView", null);

        addView();
    }

    public void closeFloatView() {
        // Makes repeated closes harmless: after the first removal floatingView is null and the
        // rest is skipped.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
            // The handles went with the window: the next addView makes new ones.
            hasMoveView = false;
            hasScaleView = false;
        }
    }
}
