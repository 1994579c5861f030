/*
 * A FlutterView that renders into a texture and binds to one FlutterEngine shared by the whole
 * process and held in a static field. loadEngine creates that engine on its first call, sets the
 * initial route "float_view_barrage", runs the default Dart entrypoint, and installs a platform
 * message handler. That handler serves clipboard reads, checks and writes and ignores the other
 * system requests. Each view attaches to the shared engine when added to a window and detaches
 * when removed, and the static mView tracks the attached view. Other classes read mFlutterEngine
 * directly, so they must call loadEngine first.
 */
package com.valdenor.barrage;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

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

public class BarrageFloatFlutterView extends FlutterView {
    private static final String TAG = "BarrageFloatFlutterView";

    /**
     * Package-visible so the float bridge can reach the engine's messenger; null until loadEngine
     * runs and never cleared in this class.
     */
    static FlutterEngine mFlutterEngine;
    private static View mView;
    private Context mContext;

    /**
     * The attributes are ignored; construction from XML goes through the single-argument
     * constructor.
     */
    public BarrageFloatFlutterView(Context context, AttributeSet attrs) {
        this(context);
    }

    public BarrageFloatFlutterView(Context context) {
        // Rendering through a TextureView draws Flutter output as part of the view hierarchy
        // rather than in a separate surface.
        super(context, new FlutterTextureView(context));
        // Keeps the application context so the engine created from it is not tied to an Activity's
        // lifetime.
        mContext = context.getApplicationContext();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Makes sure the engine exists before attaching, so the view works even if no other code
        // created it first.
        loadEngine(mContext);
        attachToFlutterEngine(mFlutterEngine);
        mView = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching leaves the engine running and only drops this view's link, so the next attach
        // reuses the same engine and its Dart state.
        detachFromFlutterEngine();
        mView = null;
    }

    @Override
    public void attachToFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.attachToFlutterEngine(flutterEngine);
    }

    @Override
    public void detachFromFlutterEngine() {
        super.detachFromFlutterEngine();
    }

    public static void loadEngine(final Context context) {
        // Only the first call builds the engine; later calls with any context reuse it, so the
        // route and handler below are set once per process.
        if (mFlutterEngine == null) {
            FlutterLoader loader = FlutterInjector.instance().flutterLoader();
            loader.startInitialization(context.getApplicationContext());
            mFlutterEngine = new FlutterEngine(context.getApplicationContext());
            // The initial route must be set before the entrypoint runs, since the Dart app reads
            // it at startup.
            mFlutterEngine.getNavigationChannel().setInitialRoute("float_view_barrage");
            mFlutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            final Context appContext = context.getApplicationContext();
            // Requests the Dart side sends on the platform channel land here; only the clipboard
            // methods do anything.
            mFlutterEngine.getPlatformChannel().setPlatformMessageHandler(new PlatformChannel.PlatformMessageHandler() {
                @Nullable
                @Override
                public CharSequence getClipboardData(@Nullable PlatformChannel.ClipboardContentFormat format) {
                    ClipboardManager clipboard =
                            (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!clipboard.hasPrimaryClip()) {
                        return null;
                    }
                    try {
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip == null) {
                            return null;
                        }
                        // Only plain text, or an unspecified format, is served; any other format
                        // falls through to the final null.
                        if (format == null || format == PlatformChannel.ClipboardContentFormat.PLAIN_TEXT) {
                            ClipData.Item item = clip.getItemAt(0);
                            Uri uri = item.getUri();
                            if (uri != null) {
                                // Make sure that the calling process is allowed to access the content.
                                AssetFileDescriptor afd =
                                        appContext.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                                if (afd != null) {
                                    try {
                                        afd.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            // coerceToText turns a text, URI or intent item into text, reading the
                            // content when the item holds a URI.
                            return item.coerceToText(appContext);
                        }
                    } catch (SecurityException e) {
                        Log.w(TAG, "Attempted to get clipboard data that requires additional permission(s).\n" +
                                "See the exception details for which permission(s) are required, and consider adding them to your Android Manifest as described in:\n" +
                                "https://developer.android.com/guide/topics/permissions/overview", e);
                        return null;
                    } catch (FileNotFoundException e) {
                        // A URI that cannot be opened as text counts as no clipboard data.
                        return null;
                    }
                    return null;
                }

                @Override
                public boolean clipboardHasStrings() {
                    ClipboardManager clipboard =
                            (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (!clipboard.hasPrimaryClip()) {
                        return false;
                    }
                    ClipDescription description = clipboard.getPrimaryClipDescription();
                    if (description == null) {
                        return false;
                    }
                    // Reports strings only when the primary clip declares a text MIME type,
                    // without reading the clip itself.
                    return description.hasMimeType("text/*");
                }

                @Override
                public void setClipboardData(@NonNull String text) {
                    ClipboardManager clipboard =
                            (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The label is a fixed string; the text is what other apps paste.
                    ClipData clip = ClipData.newPlainText("text label?", text);
                    clipboard.setPrimaryClip(clip);
                }

                // Haptics and the other system requests below are accepted and ignored, so this
                // engine cannot vibrate, pop navigation, or change orientation or system UI.
                @Override
                public void vibrateHapticFeedback(@NonNull PlatformChannel.HapticFeedbackType feedbackType) {

                }

                @Override
                public void popSystemNavigator() {

                }

                @Override
                public void playSystemSound(PlatformChannel.SoundType soundType) {

                }

                @Override
                public void showSystemOverlays(@NonNull List<PlatformChannel.SystemUiOverlay> overlays) {

                }

                @Override
                public void restoreSystemUiOverlays() {

                }

                @Override
                public void setPreferredOrientations(int androidOrientation) {

                }

                @Override
                public void setApplicationSwitcherDescription(@NonNull PlatformChannel.AppSwitcherDescription description) {

                }

                @Override
                public void setSystemUiOverlayStyle(@NonNull PlatformChannel.SystemChromeStyle systemUiOverlayStyle) {

                }
            });
        }
    }
}
