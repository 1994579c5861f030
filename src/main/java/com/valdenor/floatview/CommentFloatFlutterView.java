/*
 * A FlutterView that draws into a texture view and runs on one engine shared by every instance and
 * by CommentFloatBridge. loadEngine creates that engine lazily once, starts it at route
 * "float_view_comment" with the default Dart entrypoint, and installs its own platform message
 * handler. Each view loads the engine when it is attached to a window and detaches from it when
 * removed. The engine itself stays in the static field. The handler implements only the clipboard
 * requests; the other system requests it receives do nothing.
 */
package com.valdenor.floatview;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterTextureView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 评论悬浮窗 dart  原生交互 视图
 */
public class CommentFloatFlutterView extends FlutterView {
    private static final String TAG = "CommentFloatFlutterView";
    private Context mContext;
    /**
     * Package-visible so CommentFloatBridge can take the engine's messenger; it is set once by
     * loadEngine and never cleared in this class.
     */
    static FlutterEngine mFlutterEngine;

    public CommentFloatFlutterView(@NonNull Context context) {
        super(context, new FlutterTextureView(context));
        // The application context is kept so the shared engine is not tied to one activity.
        mContext = context.getApplicationContext();
    }

    public CommentFloatFlutterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The attributes are ignored; XML inflation builds the same view as the one-argument
        // constructor.
        this(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // The superclass attach runs first, then the engine is loaded if needed and this view
        // connects to it.
        super.onAttachedToWindow();
        // 加载flutter引擎
        loadEngine(mContext);
        // 连接flutter引擎
        attachToFlutterEngine(mFlutterEngine);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching the view leaves the static engine running, so a later attach reuses it and its
        // Dart state.
        detachFromFlutterEngine();
    }

    @Override
    public void detachFromFlutterEngine() {
        super.detachFromFlutterEngine();
    }

    public static void loadEngine(Context context) {
        // Only the first call builds the engine; later calls, from views or the bridge, do
        // nothing.
        if (mFlutterEngine == null) {
            FlutterLoader loader = FlutterInjector.instance().flutterLoader();

            // The Flutter loader is started before the engine is constructed, which the engine
            // needs in order to find its assets.
            loader.startInitialization(context.getApplicationContext());

            mFlutterEngine = new FlutterEngine(context.getApplicationContext());

            // The route is set before the entrypoint runs so the Dart app reads it at startup.
            mFlutterEngine.getNavigationChannel().setInitialRoute("float_view_comment");

            mFlutterEngine.getDartExecutor().executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault());

            final Context appContext = context.getApplicationContext();
            // Replaces the engine's default platform handler; the methods with empty bodies ignore
            // their requests.
            mFlutterEngine.getPlatformChannel().setPlatformMessageHandler(new PlatformChannel.PlatformMessageHandler() {

                @Override
                public void vibrateHapticFeedback(PlatformChannel.HapticFeedbackType feedbackType) {

                }

                @Override
                public void playSystemSound(PlatformChannel.SoundType soundType) {

                }

                @Override
                public void popSystemNavigator() {

                }

                @Override
                public CharSequence getClipboardData(@Nullable PlatformChannel.ClipboardContentFormat format) {
                    // appContext is the application context of the first loadEngine call, captured by this
                    // handler.
                    ClipboardManager clipboard =
                            (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Empty clipboard: Dart receives null.
                    if (!clipboard.hasPrimaryClip())
                        return null;
                    try {
                        ClipData clip = clipboard.getPrimaryClip();

                        if (clip == null)
                            return null;
                        // Only plain text, or an unspecified format, is returned; any other format
                        // yields null.
                        if (format == null || format == PlatformChannel.ClipboardContentFormat.PLAIN_TEXT) {
                            ClipData.Item item = clip.getItemAt(0);
                            if (item.getUri() != null) {
                                ContentResolver cr = appContext.getContentResolver();
                                AssetFileDescriptor fd = cr.openTypedAssetFileDescriptor(item.getUri(), "text/*", null);
                                if (fd != null) fd.close();
                            }
                            // coerceToText turns the item into text: its text if it has any,
                            // otherwise content read from its URI or its intent.
                            return item.coerceToText(appContext);
                        }

                        return null;
                    }
                    catch (SecurityException e) {
                        Log.w(TAG, "Attempted to get clipboard data that requires additional permission(s).\n"
                                + "See the exception details for which permission(s) are required, and consider adding them to your Android Manifest as described in:\n"
                                + "https://developer.android.com/guide/topics/permissions/overview",
                                e);

                        return null;
                    }
                    catch (FileNotFoundException e) {
                        // No text form exists behind the URI.
                        return null;
                    }
                    catch (IOException e) {
                        return null;
                    }
                }

                @Override
                public boolean clipboardHasStrings() {
                    ClipboardManager clipboard =
                            (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!clipboard.hasPrimaryClip())
                        return false;

                    ClipDescription description = clipboard.getPrimaryClipDescription();
                    if (description == null)
                        return false;

                    return description.hasMimeType("text/*");
                }

                @Override
                public void showSystemOverlays(@NonNull List<PlatformChannel.SystemUiOverlay> overlays) {

                }

                @Override
                public void setApplicationSwitcherDescription(@NonNull PlatformChannel.AppSwitcherDescription description) {

                }

                @Override
                public void setClipboardData(@NonNull String text) {
                    ClipboardManager clipboard =
                            (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Text from Dart is stored as a plain-text clip with a fixed label, replacing
                    // the current clip.
                    ClipData clip = ClipData.newPlainText("text label?", text);
                    clipboard.setPrimaryClip(clip);
                }

                @Override
                public void setPreferredOrientations(int androidOrientation) {

                }

                @Override
                public void setSystemUiOverlayStyle(@NonNull PlatformChannel.SystemChromeStyle systemChromeStyle) {

                }

                @Override
                public void restoreSystemUiOverlays() {

                }
            });
        }
    }
}
