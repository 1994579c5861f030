/*
 * A FlutterView that draws into a texture view and shares one lazily created engine with every
 * instance; that engine starts at route "float_view_teleprompter". Views load the engine when
 * attached to a window and detach from it when removed.
 */
package com.valdenor.floatview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterTextureView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;

public class TeleprompterFloatFlutterView extends FlutterView {
    private Context mContext;
    /**
     * Separate from CommentFloatFlutterView's engine, so the two panels run independent Dart
     * instances.
     */
    static FlutterEngine mFlutterEngine;

    public TeleprompterFloatFlutterView(@NonNull Context context) {
        super(context, new FlutterTextureView(context));
        mContext = context.getApplicationContext();
    }

    public TeleprompterFloatFlutterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 加载flutter引擎
        loadEngine(mContext);
        // 连接flutter引擎
        attachToFlutterEngine(mFlutterEngine);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        detachFromFlutterEngine();
    }

    @Override
    public void detachFromFlutterEngine() {
        super.detachFromFlutterEngine();
    }

    public static void loadEngine(Context context) {
        if (mFlutterEngine == null) {
            FlutterLoader loader = FlutterInjector.instance().flutterLoader();

            // Unlike the comment view, loadEngine uses the context it is given; views pass their
            // application context.
            loader.startInitialization(context);

            mFlutterEngine = new FlutterEngine(context);

            // The route is set before the default entrypoint runs, so Dart starts on the
            // teleprompter screen.
            mFlutterEngine.getNavigationChannel().setInitialRoute("float_view_teleprompter");

            mFlutterEngine.getDartExecutor().executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault());
        }
    }
}
