/*
 * Connects Flutter method-channel calls to a BeautyRender that processes textures, and reports
 * face counts back over a second channel. The texture listener creates the renderer lazily by
 * posting its construction to the main looper and returns -1 until that finishes. Later frames
 * render under a lock on this object. Channel calls set volatile flags and forward skin, shape,
 * filter and sharpen settings when a renderer exists. Release paths destroy the renderer under the
 * same lock and null it, so a later frame can build a new one.
 */
package io.flutter.plugins.beauty;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valdenor.meishe.model.BeautyEffect;
import com.valdenor.meishe.model.BeautyType;
import com.valdenor.meishe.model.SharpenBeautyEffect;
import com.valdenor.meishe.model.ValueRange;
import com.valdenor.meishe.render.BeautyRender;
import com.valdenor.meishe.util.ScreenOrientationHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.frame.TextureTransferListener;

import java.util.HashMap;
import java.util.Map;

public class BeautyProcess implements MethodChannel.MethodCallHandler {
    private static final String TAG = "BeautyProcess";
    private MethodChannel mBeautyChannel;
    private MethodChannel mPageChannel;
    private TextureTransferListener listener;
    private Activity mActivity;
    private BeautyRender mBeautyRender;
    /**
     * Set only by releaseTexture. With beauty closed, frames still reach the renderer for one
     * second after it. Example: release at 5000 and a frame at 5800 gives 800, so it proceeds; a
     * frame at 6100 returns -1.
     */
    private volatile long releaseTime = 0;
    private volatile boolean isBeautyOpen = true;
    private volatile boolean isOpenSkin = false;
    private volatile boolean isOpenShape = false;
    private volatile boolean isRelease = false;
    /**
     * mBeautyRender is assigned before init runs on the main thread, so this flag keeps frames
     * from rendering with a half-initialized renderer.
     */
    private volatile boolean mBeautyRenderReady = false;
    public volatile boolean runFaceDetect = false;

    /**
     * Only the beauty channel gets a handler; the page channel is used just for outgoing calls
     * from detectFace.
     */
    public BeautyProcess(FlutterPlugin.FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        mBeautyChannel = new MethodChannel(messenger, "valdenor.com/live_stream_beauty");
        mBeautyChannel.setMethodCallHandler(this);
        mPageChannel = new MethodChannel(messenger, "valdenor.com/page_channel");
        listener = new TextureTransferListener() {

            @Override
            public int transferTexture(int textureId, int width, int height) {
                long currentTime = System.currentTimeMillis();
                if (!isBeautyOpen && currentTime - releaseTime > 1000) {
                    return -1;
                }
                // Several frames can arrive before the posted task runs and each posts one; the
                // null check inside makes every task after the first return at once.
                if (mBeautyRender == null) {
                    mBeautyRenderReady = false;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mBeautyRender != null) return;
                        mBeautyRender = new BeautyRender();
                        //屏幕旋转监听 与美颜
                        ScreenOrientationHelper.INSTANCE
                                .init(mActivity.getApplicationContext(), orientation -> {
                                    // The renderer may have been destroyed while this callback is
                                    // still registered, since releaseTexture does not unregister
                                    // it.
                                    if (mBeautyRender != null) {
                                        mBeautyRender.updateRenderOrientation(orientation);
                                    }
                                });
                        // 美摄sdk的licence文件路径。
                        mBeautyRender.init(mActivity, "assets:/beauty.lic");
                        mBeautyRenderReady = true;
                    });
                    return -1;
                } else {
                    // Shares the lock with releaseTexture and handleRelease, so a renderer cannot
                    // be destroyed in the middle of render.
                    synchronized (BeautyProcess.this) {
                        if (mBeautyRenderReady && mBeautyRender != null)
                            return mBeautyRender.render(textureId, width, height);
                        else return -1;
                    }
                }
            }

            @Override
            public void releaseTexture() {
                // Unlike handleRelease, this leaves the flags and orientation listener alone and
                // stamps releaseTime, so the next frame while beauty is open rebuilds the
                // renderer.
                synchronized (BeautyProcess.this) {
                    if (mBeautyRender != null) {
                        mBeautyRender.destroy();
                        mBeautyRender = null;
                        releaseTime = System.currentTimeMillis();
                    }
                }
            }
        };
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        handleRelease();
        mBeautyChannel.setMethodCallHandler(null);
        mBeautyChannel = null;
        mPageChannel = null;
    }

    public void bindActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void unBindActivity() {
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every handled method replies success(null) after its handler returns; the default branch
        // returns early so notImplemented is the only reply.
        switch (call.method) {
            case "openBeauty": {
                // The argument is unboxed to boolean, so a missing "open" throws
                // NullPointerException.
                handleOpenBeauty(call.argument("open"));
                break;
            }
            case "openBeautyShape": {
                handleOpenBeautyShape(call.argument("open"));
                break;
            }
            case "openBeautySkin": {
                handleOpenBeautySkin(call.argument("open"));
                break;
            }
            case "release": {
                handleRelease();
                break;
            }
            case "init": {
                // Clearing isRelease here and checking it after the 100 ms sleep lets a release
                // sent right after init cancel it. For example, init then release 50 ms later
                // leaves beauty closed. The reply is sent before the delay ends.
                isRelease = false;
                new Thread(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isRelease) {
                        handleInit();
                    }
                }).start();
                break;
            }
            case "setBoolBeauty": {
                handleSetBoolBeauty(call.argument("name"), call.argument("value"));
                break;
            }
            case "setFloatBeauty": {
                handleSetFloatBeauty(call.argument("name"), call.argument("value"));
                break;
            }
            case "setFloatFilter": {
                handleSetFloatFilter(call.argument("name"), call.argument("value"));
                break;
            }

            case "setStringBeauty": {
                handleSetStringBeauty(call.argument("name"), call.argument("value"));
                break;
            }

            case "closeBeautyFilter": {
                handleCloseBeautyFilter();
                break;
            }

            case "runFaceDetect": {
                if (call.argument("run") == null)
                    runFaceDetect = false;
                else
                    runFaceDetect = call.argument("run");
                break;
            }
            default: {
                result.notImplemented();
                return;
            }
        }
        result.success(null);
    }

    /**
     * Any count above zero is reported as hasFace true.
     */
    public void detectFace(int nFaceNum) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("hasFace", nFaceNum > 0);
        mPageChannel.invokeMethod("detectFaces", map);
    }

    private void handleInit() {
        this.isBeautyOpen = true;
    }

    /**
     * 是否开启美颜
     */
    private void handleOpenBeauty(boolean open) {
        this.isBeautyOpen = open;
    }

    /**
     * 是否开启美肤
     */
    private void handleOpenBeautySkin(boolean open) {
        // The flag is stored even with no renderer, and handleSetFloatBeauty reads it to avoid
        // switching the group on twice.
        this.isOpenSkin = open;
        if (mBeautyRender != null) {
            mBeautyRender.switchBeautyType(BeautyType.BEAUTY_SKIN, open);
        }
    }

    /**
     * 是否开启美型
     */
    private void handleOpenBeautyShape(boolean open) {
        this.isOpenShape = open;
        if (mBeautyRender != null) {
            mBeautyRender.switchBeautyType(BeautyType.BEAUTY_SHAPE, open);
        }
    }

    /**
     * 关闭滤镜
     */
    private void handleCloseBeautyFilter() {
        if (mBeautyRender != null) {
            mBeautyRender.onUpdateFilterEffect(null);
        }
    }

    /**
     * 设置美颜参数
     */
    private void handleSetFloatBeauty(String name, double value) {
        // Normalises the name to an enum constant: " BeautyType.smooth " is trimmed, dots become
        // underscores, then upper-cased to BEAUTYTYPE_SMOOTH.
        String effectName;
        BeautyEffect effect;
        if (name.isEmpty()) return;
        name = name.trim();
        name = name.replace(".", "_");
        name = name.toUpperCase();

        // The three skin constants switch on the skin group once; any other name switches on the
        // shape group. This runs before valueOf, so an unknown name still sets isOpenShape before
        // the lookup throws IllegalArgumentException.
        if (name.equals(BeautyShapeAndSkin.BEAUTYTYPE_SMOOTH.name())
                || name.equals(BeautyShapeAndSkin.BEAUTYTYPE_WHITEN.name())
                || name.equals(BeautyShapeAndSkin.BEAUTYTYPE_REDDEN.name())) {
            if (!isOpenSkin) {
                isOpenSkin = true;
                if (mBeautyRender != null) {
                    mBeautyRender.switchBeautyType(BeautyType.BEAUTY_SKIN, true);
                }
            }
        } else {
            if (!isOpenShape) {
                isOpenShape = true;
                if (mBeautyRender != null) {
                    mBeautyRender.switchBeautyType(BeautyType.BEAUTY_SHAPE, true);
                }
            }
        }
        effectName = BeautyShapeAndSkin.valueOf(name).getValue();
        effect = new BeautyEffect(effectName, value, 0.5, new ValueRange(0.0, 1.0), null);
        if (mBeautyRender != null) {
            mBeautyRender.onUpdateBeautyEffect(effect);
        }
    }

    /**
     * 设置滤镜
     */
    private void handleSetFloatFilter(String name, double value) {
        if (name.isEmpty()) return;
        // Only upper-casing is applied, with no trim or dot replacement, so the name must equal a
        // BeautyLut constant apart from case, e.g. "gangfeng".
        String effectName = BeautyLut.valueOf(name.toUpperCase()).getValue();
        BeautyEffect effect = new BeautyEffect(effectName, value, 0.5, new ValueRange(0.0, 1.0), null);
        if (mBeautyRender != null) {
            mBeautyRender.onUpdateFilterEffect(effect);
        }
    }

    /**
     * 设置美颜参数
     */
    private void handleSetBoolBeauty(String name, boolean value) {
        // Only an exact, case-sensitive "BeautyType.sharpen" after trimming has an effect; other
        // names still get a success reply.
        if (name.isEmpty()) return;
        name = name.trim();
        // 单独处理锐化
        if ("BeautyType.sharpen".equals(name)) {
            BeautyEffect effect = new SharpenBeautyEffect(value);
            if (mBeautyRender != null) {
                mBeautyRender.onUpdateBeautyEffect(effect);
                // This turns the skin group on in the renderer without setting isOpenSkin.
                mBeautyRender.switchBeautyType(BeautyType.BEAUTY_SKIN, true);
            }
        }
    }

    private void handleSetStringBeauty(String name, String value) {
        if (name.isEmpty()) return;
    }

    /**
     * 销毁美颜
     */
    private void handleRelease() {
        // The orientation listener is unregistered first, then the renderer is destroyed under the
        // frame lock.
        ScreenOrientationHelper.INSTANCE.unRegister();
        synchronized (this) {
            if (mBeautyRender != null) {
                mBeautyRender.destroy();
                mBeautyRender = null;
            }
        }
        // Setting isRelease cancels a pending delayed init. Closing beauty makes later frames
        // return -1 before the lazy-creation branch unless within a second of the last
        // releaseTexture, so no renderer is rebuilt until beauty is reopened.
        isRelease = true;
        isBeautyOpen = false;
        isOpenSkin = false;
        isOpenShape = false;
    }

    public TextureTransferListener getListener() {
        return listener;
    }


}
