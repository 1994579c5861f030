/*
 * Runs a floating overlay window that hosts a Flutter teleprompter view. The user drags the window
 * by a top strip and resizes it from a corner handle. onCreate restores the saved size and
 * position from preferences, adds the window, connects a Flutter engine and the
 * "com.valdenor.channel.float" method channel, then adds the two touch handles. Intents reaching
 * onStartCommand are forwarded to Dart as "setItemId", and Dart drives the window back through
 * "close", "resetPosition", "viewMode" and "editMode". floatParams is the single layout object
 * every handler mutates before calling updateViewLayout, while rect keeps the view-mode bounds so
 * editMode can be undone.
 */
package com.valdenor.floatview;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdenor.mine.R;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提词器悬浮窗口服务
 */
public class TeleprompterFloatingWindowService extends Service {
    private final static String TAG = "TeleprompterFloatingWindowService";

    /**
     * Root overlay container inflated from the layout resource; the drag strip and resize handle
     * are added to it as extra children.
     */
    private FrameLayout floatingView;
    /**
     * Shared layout params of the overlay window; onCreate, both touch listeners and the channel
     * handler all mutate this one object, then push it with updateViewLayout.
     */
    private WindowManager.LayoutParams floatParams;
    private WindowManager windowManager;
    private static MethodChannel mChannel;
    /**
     * Channel to the Dart side, created in createMethodChannel during onCreate, which the service
     * lifecycle runs before onStartCommand uses it.
     */
    private MethodChannel mFloatChannel;
    private SharedPreferences preferences;
    private View moveView;
    private View scaleView;
    /**
     * Guard flags that turn repeated add or remove calls into no-ops, so switching modes twice
     * never adds a handle twice.
     */
    private boolean hasMoveView = false;
    private boolean hasScaleView = false;
    /**
     * A touch released within this many milliseconds of ACTION_DOWN counts as a click.
     */
    private final static long MaxClickTime = 200L;
    /**
     * Shared by both handles' listeners; each ACTION_DOWN overwrites it.
     */
    private long startTouchTime;
    /**
     * Screen density used to turn dp sizes into pixels; it stays 1.0 until onCreate reads it.
     */
    private float devicePixelRatio = 1.0f;
    /**
     * Window bounds as last set outside edit mode; editMode leaves it untouched, so viewMode can
     * restore the earlier placement from it.
     */
    private Rect rect = new Rect();

    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("float_position", Context.MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 实例化悬浮窗口对象
        floatingView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.teleprompter_floating_window, null);

        // 获取是否存在记录尺寸和位置
	DisplayMetrics dm = new DisplayMetrics();
	windowManager.getDefaultDisplay().getMetrics(dm);
        // Defaults when nothing is saved are a 40 px margin on each side, height at 14/9 of width,
        // and vertical centring. For a 1080x2340 screen that gives width 1000, height 1000*14/9 =
        // 1555 (integer division), x 40 and y (2340-1555)/2 = 392.
        int paramsWidth = preferences.getInt("paramsWidth", dm.widthPixels-80);
        int paramsHeight = preferences.getInt("paramsHeight", (dm.widthPixels-80)*14/9);
        int paramsX = preferences.getInt("paramsX", 40);
        int paramsY = preferences.getInt("paramsY", (dm.heightPixels-paramsHeight)/2);

        // TYPE_APPLICATION_OVERLAY needs the overlay permission; FLAG_NOT_FOCUSABLE leaves key
        // input with the app below while the window still receives touches.
        floatParams = new WindowManager.LayoutParams(
                paramsWidth,
                paramsHeight,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // 悬浮窗口类型
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y absolute pixel offsets from the screen's top-left corner,
        // which the drag arithmetic relies on.
        floatParams.gravity = Gravity.START | Gravity.TOP;
        floatParams.x = paramsX;
        floatParams.y = paramsY;
        // Seeds rect with the starting bounds, so a viewMode call before any drag still restores a
        // valid size.
        rect.left = floatParams.x;
        rect.top = floatParams.y;
        rect.right = floatParams.x + floatParams.width;
        rect.bottom = floatParams.y + floatParams.height;

        // 悬浮窗口标题，用于过滤
        setParamsTitle(floatParams);

        // The window is added only after its title has been set on the params, so it is created
        // with that title.
        windowManager.addView(floatingView, floatParams);

        // The channel comes after addView because its handlers call updateViewLayout on this
        // already-added window.
        createMethodChannel();

        // Density must be read before the handles are added, since their sizes are dp values
        // multiplied by it. With the default 1.0 they would be a third of the intended size on a
        // density-3 screen.
        devicePixelRatio = getResources().getDisplayMetrics().density;

        // 添加移动视图，用于拖动移动
        addMoveView();

        // 添加缩放视图，用于拖动缩放
        addScaleView();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped. Otherwise itemId defaults to 0 and token may be null, and both
        // go to Dart as a map under "setItemId".
        if(intent != null) {
            int itemId = intent.getIntExtra("itemId", 0);
            String token = intent.getStringExtra("token");
            Map<String,Object> arguments = new HashMap<>();
            arguments.put("itemId", itemId);
            arguments.put("token", token);
            mFloatChannel.invokeMethod("setItemId", arguments);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Adds a transparent strip along the top that drags the whole overlay. Its width is the window
     * width less 88 dp, centred, leaving 44 dp free at each corner. At density 3 and a 1000 px
     * window the strip is 736 x 132 px.
     */
    private void addMoveView() {
        if(hasMoveView) {
            return;
        }
        moveView = new View(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                floatParams.width - (int)(88*devicePixelRatio),
                (int)(44*devicePixelRatio));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        moveView.setLayoutParams(layoutParams);
        floatingView.addView(moveView);
        hasMoveView = true;

        moveView.setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch point are captured at ACTION_DOWN, and every move is
            // measured from them rather than from the previous event, so rounding errors do not
            // build up.
            private float initialTouchX;
            private float initialTouchY;
            private int initialX;
            private int initialY;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTouchTime = System.currentTimeMillis();
                        initialX = floatParams.x;
                        initialY = floatParams.y;
                        // Raw coordinates are screen-based, so they stay valid while the window
                        // moves under the finger.
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is the total distance from the down point. A press at
                        // (500,300) now at (560,280) moves a window that started at (40,392) to
                        // (100,372).
                        int moveX = (int) (event.getRawX() - initialTouchX);
                        int moveY = (int) (event.getRawY() - initialTouchY);
                        floatParams.x = initialX + moveX;
                        floatParams.y = initialY + moveY;
                        // Keeps rect in step so viewMode can later restore this position.
                        rect.left = floatParams.x;
                        rect.top = floatParams.y;
                        rect.right = floatParams.x + floatParams.width;
                        rect.bottom = floatParams.y + floatParams.height;
                        windowManager.updateViewLayout(floatingView, floatParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release within 200 ms of the press calls performClick; ACTION_UP
                        // returns false either way.
                        if((System.currentTimeMillis() - startTouchTime) < MaxClickTime) {
                            v.performClick();
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Adds a 32 dp square handle at the bottom-right corner. Dragging it resizes the window from
     * the horizontal drag only, keeping height at 14/9 of width with the top-left corner fixed.
     */
    private void addScaleView() {
        if(hasScaleView) {
            return;
        }
        scaleView = new View(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int)(32*devicePixelRatio), (int)(32*devicePixelRatio));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        scaleView.setLayoutParams(layoutParams);
        floatingView.addView(scaleView);
        hasScaleView = true;

        scaleView.setOnTouchListener(new View.OnTouchListener() {
            private float initialTouchX;
            private float initialTouchY;
            private int width;
            private int height;
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTouchTime = System.currentTimeMillis();
                        // Size at press time; as with the move strip, resizing is measured from
                        // the down point.
                        width = floatParams.width;
                        height = floatParams.height;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) (event.getRawX() - initialTouchX);
                        int moveY = (int) (event.getRawY() - initialTouchY);
                        int newWidth = width + moveX;
                        // Widths of 600 px or less are rejected and the window keeps its last
                        // size. From width 1000, a drag of -300 gives 700 x 1088 (700*14/9 with
                        // integer division); a drag of -450 would give 550 and is ignored.
                        if(newWidth <= 600) {
                            return true;
                        }
                        int newHeight = newWidth*14/9;
                        floatParams.width = newWidth;
                        floatParams.height = newHeight;
                        rect.left = floatParams.x;
                        rect.top = floatParams.y;
                        rect.right = floatParams.x + floatParams.width;
                        rect.bottom = floatParams.y + floatParams.height;
                        windowManager.updateViewLayout(floatingView, floatParams);
                        // The strip's width derives from the window width, so it is rebuilt after
                        // each resize to keep the 44 dp corner gaps.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                floatParams.width - (int)(devicePixelRatio*88),
                                (int)(devicePixelRatio*44));
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        moveView.setLayoutParams(layoutParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if((System.currentTimeMillis() - startTouchTime) < MaxClickTime) {
                            v.performClick();
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Detaches a handle so touches reach the overlay's own content in edit mode; the flag makes
     * the call a no-op when the handle is already gone.
     */
    private void removeMoveView() {
        if(hasMoveView) {
            floatingView.removeView(moveView);
            hasMoveView = false;
        }
    }

    private void removeScaleView() {
        if(hasScaleView) {
            floatingView.removeView(scaleView);
            hasScaleView = false;
        }
    }

    /**
     * 设置悬浮窗口标题，方便过滤
     *
     * @param layoutParams 悬浮窗口Layout参数
     */
    private void setParamsTitle(WindowManager.LayoutParams layoutParams) {
        // Checks several vendor system properties in order and sets a fixed window title for the
        // first one present. The Build.DISPLAY and manufacturer checks come last; if nothing
        // matches, no title is set. TextUtils.isEmpty treats both a null result from getProp and
        // an empty line as absent.
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
            //miui
            try {
                layoutParams.flags |= 0x1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            layoutParams.setTitle("com.miui.screenrecorder");
        } else if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
            //emui  others/android/华为
            layoutParams.setTitle("ScreenRecorderTimer");
        } else if (!TextUtils.isEmpty(getProp("ro.build.version.opporom"))) {
            //coloros   others/android/欧珀
            layoutParams.setTitle("com.coloros.screenrecorder.FloatView");
        } else if (!TextUtils.isEmpty(getProp("ro.vivo.os.version"))) {
            //originos   others/android/维沃
            layoutParams.setTitle("screen_record_menu");
        } else if (Build.DISPLAY.toUpperCase().contains("FLYME")) {
            //flymeos   others/android/meizu
            layoutParams.setTitle("SysScreenRecorder");
        } else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            //coloros others/android/一加
            layoutParams.setTitle("com.oplus.screenrecorder.FloatView");
        }
    }

    /**
     * Runs the getprop shell command and returns the first line of its output, or null if the
     * command cannot be started or prints nothing. The finally block destroys the process and
     * closes the reader on every path, including after the return.
     */
    public static String getProp(String propName) {
        Process process = null;
        BufferedReader processBR = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + propName);
            processBR = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            return processBR.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
            if (processBR != null) {
                try {
                    processBR.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * loadEngine must run first because the static mFlutterEngine is read right after it. The
     * handler answers clipboard requests from Dart here; the other platform requests are accepted
     * and ignored.
     */
    private void createMethodChannel() {
        TeleprompterFloatFlutterView.loadEngine(this);

        TeleprompterFloatFlutterView.mFlutterEngine.getPlatformChannel().setPlatformMessageHandler(new PlatformChannel.PlatformMessageHandler() {
            @Override
            public CharSequence getClipboardData(@Nullable PlatformChannel.ClipboardContentFormat format) {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Only plain text, or an unspecified format, is returned, and only from the first
                // clip item. Other formats, an empty clipboard and a null clip all yield null.
                if(!clipboard.hasPrimaryClip()) {
                    return null;
                }
                try {
                    final ClipData clip = clipboard.getPrimaryClip();
                    if(clip == null) {
                        return null;
                    } else if(format == null || format == PlatformChannel.ClipboardContentFormat.PLAIN_TEXT) {
                        final ClipData.Item item = clip.getItemAt(0);
                        final Uri uri = item.getUri();
                        if (uri != null) {
                            ContentResolver cr = getContentResolver();
                            AssetFileDescriptor afd =
                                    cr.openTypedAssetFileDescriptor(uri, "text/*", null);
                            if (afd != null) {
                                afd.close();
                            }
                        }
                        // coerceToText turns a text, intent or URI item into a CharSequence.
                        return item.coerceToText(TeleprompterFloatingWindowService.this);
                    }
                } catch(SecurityException e) {
                    Log.w(TAG, "Attempted to get clipboard data that requires additional permission(s).\n" +
                            "See the exception details for which permission(s) are required, and consider adding them to your Android Manifest as described in:\n" +
                            "https://developer.android.com/guide/topics/permissions/overview",
                            e);
                    return null;
                } catch(FileNotFoundException e) {
                    return null;
                } catch(IOException e) {
                    return null;
                }
                return null;
            }

            @Override
            public void setClipboardData(@NonNull String text) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is always stored as a plain-text clip, replacing the current primary
                // clip.
                ClipData clip = ClipData.newPlainText("text label?", text);
                clipboard.setPrimaryClip(clip);
            }

            @Override
            public boolean clipboardHasStrings() {
                // Answers from the clip description's MIME types without reading the clip itself.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if(!clipboard.hasPrimaryClip()) {
                    return false;
                }
                final ClipDescription description = clipboard.getPrimaryClipDescription();
                if (description == null) {
                    return false;
                }
                return description.hasMimeType("text/*");
            }

            // These platform requests have no effect on the floating window, so the handlers are
            // empty.
            @Override
            public void playSystemSound(@NonNull PlatformChannel.SoundType soundType) {

            }

            @Override
            public void popSystemNavigator() {

            }

            @Override
            public void restoreSystemUiOverlays() {

            }

            @Override
            public void setPreferredOrientations(int androidOrientation) {

            }

            @Override
            public void setSystemUiOverlayStyle(@NonNull PlatformChannel.SystemChromeStyle systemChromeStyle) {

            }

            @Override
            public void showSystemOverlays(@NonNull List<PlatformChannel.SystemUiOverlay> list) {

            }

            @Override
            public void vibrateHapticFeedback(@NonNull PlatformChannel.HapticFeedbackType hapticFeedbackType) {

            }

            @Override
            public void setApplicationSwitcherDescription(@NonNull PlatformChannel.AppSwitcherDescription appSwitcherDescription) {

            }
        });

        BinaryMessenger binaryMessenger = TeleprompterFloatFlutterView.mFlutterEngine.getDartExecutor().getBinaryMessenger();

        // 悬浮窗口Channel通信
        mFloatChannel = new MethodChannel(binaryMessenger, "com.valdenor.channel.float");
        // floatParams is passed in, so params inside the handler is the same object as
        // floatParams.
        registerFlutterCallback(floatParams);
    }

    /**
     * 注册 flutter 侧MethodChannel 回调
     * @param params 悬浮窗口Layout参数
     */
    private void registerFlutterCallback(WindowManager.LayoutParams params) {
        // Handles window commands from Dart; unknown method names are ignored without a reply.
        mFloatChannel.setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "close":
                    // Saves the current bounds as the next onCreate's defaults, replies, then
                    // stops the service; onDestroy then removes the window.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("paramsWidth", floatParams.width);
                    editor.putInt("paramsHeight", floatParams.height);
                    editor.putInt("paramsX", floatParams.x);
                    editor.putInt("paramsY", floatParams.y);
                    editor.apply();
                    result.success(null);
                    stopSelf();
                    break;
                case "resetPosition": {
		    DisplayMetrics dm = new DisplayMetrics();
    		    windowManager.getDefaultDisplay().getMetrics(dm);
                    // Same defaults as onCreate. rect is refreshed here too, so a later viewMode
                    // keeps this reset placement.
                    params.width = dm.widthPixels-80;
                    params.height = (dm.widthPixels-80)*14/9;
                    params.x = 40;
                    params.y = (dm.heightPixels-params.height)/2;
                    rect.left = floatParams.x;
                    rect.top = floatParams.y;
                    rect.right = floatParams.x + floatParams.width;
                    rect.bottom = floatParams.y + floatParams.height;
                    windowManager.updateViewLayout(floatingView, params);
                    result.success(null);
                    break;
                }
                case "viewMode": {
                    // Restores the bounds saved in rect, makes the window unfocusable again and
                    // re-adds both handles. Assigning flags replaces every flag bit rather than
                    // adding one.
                    params.x = rect.left;
                    params.y = rect.top;
                    params.width = rect.right - rect.left;
                    params.height = rect.bottom - rect.top;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(floatingView, params);
                    addMoveView();
                    addScaleView();
                    result.success(null);
                    break;
                }
                case "editMode": {
		    DisplayMetrics dm = new DisplayMetrics();
    		    windowManager.getDefaultDisplay().getMetrics(dm);
                    // Expands to the default size without touching rect, so viewMode can return
                    // the window to where the user left it. FLAG_NOT_TOUCH_MODAL lets the window
                    // take focus for typing while touches outside it go to windows behind. The
                    // handles are removed so drags reach the content.
                    params.width = dm.widthPixels-80;
                    params.height = (dm.widthPixels-80)*14/9;
                    params.x = 40;
                    params.y = (dm.heightPixels-params.height)/2;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    windowManager.updateViewLayout(floatingView, params);
                    removeMoveView();
                    removeScaleView();
                    result.success(null);
                    break;
                }
                default:
                    break;
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();

        // 移除悬浮窗口
        if(floatingView != null) {
            // The overlay is taken off screen only here, when the service is destroyed.
            windowManager.removeView(floatingView);
        }
    }
}
