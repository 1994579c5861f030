package com.lansosdk.box;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.ObdeTix.box.LSOAIMattingType;
import com.ObdeTix.box.LSOCamLayer;
import com.ObdeTix.box.LSOCameraSizeType;
import com.ObdeTix.box.LSOGreenMattingType;
import com.ObdeTix.box.LSOLog;
import com.ObdeTix.box.OnAddForeGroundLayerListener;
import com.ObdeTix.box.OnAddLayerResultListener;
import com.ObdeTix.box.OnCreateListener;
import com.ObdeTix.box.OnLayerTextureOutListener;
import com.ObdeTix.box.OnObdeTixErrorListener;
import com.ObdeTix.box.OnReleaseCompletedListener;
import com.ObdeTix.box.OnResumeListener;
import com.ObdeTix.box.ZSLayer;
import com.ObdeTix.box.ZSLiveRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera composition view: an LSOFrameLayout whose TextureView shows what a ZSLiveRunnable
 * composes (background, camera layer and foreground layers). Settings made before start() are
 * kept here and handed to the runnable when start() builds it.
 */
public class LSOCameraLive extends LSOFrameLayout {

    private ZSLiveRunnable runnable;
    private LSOCameraSizeType cameraSize = LSOCameraSizeType.TYPE_1080P;
    private int frameRate = 25;
    private boolean frontCamera = true;
    private boolean touchEnable = true;
    private OnObdeTixErrorListener errorListener;
    private OnLayerTextureOutListener textureOutListener;
    private boolean allLayerTouch;

    public LSOCameraLive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the composition to the view's size (the screen's while the view is not laid out yet);
     * the listener runs once the view shows it.
     */
    public void onCreateFullScreen(OnCreateListener listener) {
        int w = getViewWidth();
        int h = getViewHeight();
        if (w <= 0 || h <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        setPlayerSizeAsync(w, h, listener);
    }

    public void setCameraSize(LSOCameraSizeType size) {
        cameraSize = size;
        if (runnable != null) runnable.setCameraSize(size);
    }

    public void setFrameRate(int fps) {
        frameRate = fps;
        if (runnable != null) runnable.setFrameRate(fps);
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
        if (runnable != null) runnable.setFrontCamera(front);
    }

    public void setOnObdeTixErrorListener(OnObdeTixErrorListener listener) {
        errorListener = listener;
        if (runnable != null) runnable.setOnObdeTixErrorListener(listener);
    }

    public void setOnCameraLayerTextureOutListener(OnLayerTextureOutListener listener) {
        textureOutListener = listener;
        if (runnable != null) runnable.setOnCameraLayerTextureOutListener(listener);
    }

    public boolean isRunning() {
        return runnable != null && runnable.isRunning();
    }

    /**
     * Starts the composition on the view's surface (offscreen while it has none). No frame data is
     * put out, in preview mode or not: nothing asks for it. Returns false when the render thread
     * could not start.
     */
    public boolean start(boolean preview) {
        if (isRunning()) return true;
        if (getCompWidth() <= 0 || getCompHeight() <= 0) {
            LSOLog.e("LSOCameraLive start error. call onCreateFullScreen first.");
            return false;
        }
        super.start();
        runnable = new ZSLiveRunnable(getContext().getApplicationContext(), getCompWidth(), getCompHeight());
        runnable.setCameraSize(cameraSize);
        runnable.setFrameRate(frameRate);
        runnable.setFrontCamera(frontCamera);
        runnable.setOnObdeTixErrorListener(errorListener);
        runnable.setOnCameraLayerTextureOutListener(textureOutListener);
        runnable.setAllLayerTouchEnable(allLayerTouch);
        if (getSurfaceTexture() != null) {
            runnable.setDisplaySurface(getSurfaceTexture(), getViewWidth(), getViewHeight());
        }
        return runnable.start();
    }

    public void setGreenMattingType(LSOGreenMattingType type) {
        if (runnable != null) runnable.setGreenMattingType(type);
    }

    public void setAIMattingType(LSOAIMattingType type) {
        if (runnable != null) runnable.setAIMattingType(type);
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    /** Whether the view takes touches itself; off when an LSOLayerTouchView handles them. */
    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    @Override
    protected boolean onTextureViewTouchEvent(MotionEvent event) {
        return touchEnable;
    }

    public ZSLayer getCameraLayer() {
        return runnable != null ? runnable.getCameraLayer() : null;
    }

    public LSOCamLayer getBackGroundLayer() {
        return runnable != null ? runnable.getBackGroundLayer() : null;
    }

    /** The overlay stack in z-order, the camera layer included. */
    public List<ZSLayer> getForeGroundLayerList() {
        List<ZSLayer> list = runnable != null ? runnable.getOverLayerList() : null;
        return list != null ? list : new ArrayList<ZSLayer>();
    }

    /** Handed to ZSLiveRunnable.setAllLayerTouchEnable (from LSOLayerTouchView.setTouchPlayer). */
    void setAllLayerTouchEnable(boolean enable) {
        allLayerTouch = enable;
        if (runnable != null) runnable.setAllLayerTouchEnable(enable);
    }

    /** Hit test in view coordinates: the topmost touchable layer under the point, or null. */
    ZSLayer getTouchPointLayer(float x, float y) {
        return runnable != null ? runnable.getTouchPointLayer(x, y) : null;
    }

    /**
     * Sets the background by the file's suffix: a picture (jpg, jpeg, png, heic, webp), a gif, or
     * else a video played in a loop at the given volume.
     */
    public void setBackGroundPath(String path, float volume, OnAddLayerResultListener listener) {
        if (path == null || !new File(path).exists()) {
            if (listener != null) listener.onError("setBackGroundPath error. path is not exist. path" + path);
            return;
        }
        if (!isRunning()) {
            if (listener != null) listener.onError("setBackGroundPath error. render is not running");
            return;
        }
        int dot = path.lastIndexOf('.');
        String suffix = dot > -1 ? path.substring(dot + 1).toLowerCase() : "";
        switch (suffix) {
            case "jpg": case "jpeg": case "png": case "heic": case "webp":
                runnable.setBackGroundBitmapPath(path, listener);
                break;
            case "gif":
                runnable.setBackGroundGifPath(path, listener);
                break;
            default:
                runnable.setBackGroundVideoPath(path, volume, true, listener);
        }
    }

    public void removeBackGroundLayer() {
        if (runnable != null) runnable.removeBackGroundLayer();
    }

    public void addForeGroundLayer(OnAddForeGroundLayerListener listener) {
        if (runnable != null) {
            runnable.addForeGroundLayer(listener);
        } else if (listener != null) {
            listener.onError("addForeGroundLayer error. not running...");
        }
    }

    public void releaseLayer(ZSLayer layer, OnReleaseCompletedListener listener) {
        if (runnable != null) {
            runnable.releaseLayer(layer, listener);
        } else if (listener != null) {
            listener.onError("releaseLayer error. not running...");
        }
    }

    /** Moves the layer to the index in the overlay stack, at the next frame. */
    public void setLayerPosition(ZSLayer layer, int position) {
        if (runnable != null) runnable.setLayerPosition(layer, position);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (runnable != null) runnable.onActivityPaused(true);
    }

    @Override
    public void onResumeAsync(final OnResumeListener listener) {
        super.onResumeAsync(new OnResumeListener() {
            @Override
            public void onResume() {
                if (runnable != null) {
                    // The view may have a new surface after the pause; the same one is ignored.
                    if (getSurfaceTexture() != null) {
                        runnable.setSurface(getCompWidth(), getCompHeight(), getSurfaceTexture(), getViewWidth(), getViewHeight());
                    }
                    runnable.onActivityPaused(false);
                }
                if (listener != null) listener.onResume();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (runnable != null) {
            runnable.release();
            runnable = null;
        }
        super.onDestroy();
    }
}
