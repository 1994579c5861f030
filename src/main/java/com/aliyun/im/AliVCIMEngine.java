/*
 * Provides the process-wide entry point of the IM SDK: a lazily created singleton that owns one
 * native ImEngine between init and unInit and hands out managers built on that engine's interface.
 * init creates and initialises the engine, then hooks the Application's activity and component
 * callbacks and a network receiver, both given this object as their listener; unInit detaches them
 * and drops the engine and every cached manager. Login, logout and SDK listeners pass through to
 * the engine, with results and events reposted through CallbackPoster and MainThreadPoster. Nearly
 * every method checks engine for null first, so calls before init or after unInit return null,
 * false or nothing, or report an invalid-state failure.
 */
package com.aliyun.im;

import android.app.Application;
import android.content.Context;

import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImEngine;
import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImLinkStateEvent;
import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;
import com.aliyun.im.interaction.ImTokenCallback;
import com.aliyun.im.internal.CallbackPoster;
import com.aliyun.im.internal.MainThreadPoster;
import com.aliyun.im.internal.NativeLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Description: SDK对外接口
 */
public class AliVCIMEngine implements AliVCIMInterface, AppEventListener {

    /**
     * Built on the first GetAttachmentManager call and reset to null by unInit, so each engine
     * lifetime gets its own manager bound to that engine's interface.
     */
    private IAliVCIMAttachmentManager mAttachmentMgr;

    /**
     * Receives Application lifecycle and component callbacks; the constructor gives it this engine
     * as its event listener, and it is registered with the Application only during init.
     */
    private AppLifecycleListener appListener;

    private NetworkChangeReceiver networkCenter;

    /**
     * Maps each caller's ImSdkListener to the wrapper registered with the engine, so
     * removeSdkListener can give the engine back the wrapper object that addSdkListener passed in.
     */
    private LoadingCache<ImSdkListener, SdkListenerWrapper> mListenerWrapper;

    /**
     * Like groupManager and mAttachmentMgr, created on first request and cleared in unInit.
     */
    private ImMessageInterfaceImpl messageManager;

    private GroupManagerImpl groupManager;

    private ImEngine engine;

    /**
     * Holds the Application without a strong reference; unInit reads it to unregister the
     * callbacks that init added.
     */
    private WeakReference<Context> mContextRef;

    /**
     * Runs once, when InstanceHolder is first initialised, so the native library is loaded on the
     * first instance() call.
     */
    private AliVCIMEngine() {
        NativeLoader.loadDefaultLibrary();
        appListener = new AppLifecycleListener();
        appListener.setEventListener(this);
        networkCenter = new NetworkChangeReceiver();
        mListenerWrapper = new LoadingCache<>(listener -> new SdkListenerWrapper(listener));
    }

    /**
     * Can be called repeatedly: it returns early when no engine exists, and it nulls the field
     * afterwards so every later null check treats the SDK as not initialised.
     */
    private void destroyEngine() {
        if (engine == null) {
            return;
        }
        ImEngine.destroyEngine(engine);
        engine = null;
    }

    public static AliVCIMInterface instance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public IAliVCIMAttachmentManager GetAttachmentManager() {
        // Returns null before init; after that it returns the same manager until unInit clears it.
        if (engine != null) {
            if (mAttachmentMgr == null) {
                mAttachmentMgr = new AttachmentManagerImpl(engine.getInterface());
            }
            return mAttachmentMgr;
        }
        return null;
    }


    @Override
    public void addSdkListener(ImSdkListener listener) {
        if (listener == null) {
            return;
        }
        // Without an engine the listener is dropped and not remembered, so listeners have to be
        // added after init, and added again after each re-init.
        if (engine != null) {
            SdkListenerWrapper listenerWrapper = mListenerWrapper.get(listener);
            engine.getInterface().addSdkListener(listenerWrapper);
        }
    }

    @Override
    public String getCurrentUserId() {
        if (engine != null) {
            return engine.getInterface().getCurrentUserId();
        }
        return null;
    }


    @Override
    public AliVCIMGroupInterface getGroupManager() {
        if (engine != null) {
            if (groupManager == null) {
                groupManager = new GroupManagerImpl(engine.getInterface());
            }
            return groupManager;
        }
        return null;
    }

    @Override
    public AliVCIMMessageInterface getMessageManager() {
        if (engine != null) {
            if (messageManager == null) {
                messageManager = new ImMessageInterfaceImpl(engine.getInterface());
            }
            return messageManager;
        }
        return null;
    }

    @Override
    public int init(Context context, ImSdkConfig config) {
        // A second init without unInit returns 1001 and leaves the existing engine untouched.
        if (engine != null) {
            return 1001;
        }

        engine = ImEngine.createEngine();
        if (engine == null) {
            // 1002 means createEngine gave no engine; the field stays null, so init can be
            // retried.
            return 1002;
        }
        int ret = engine.init(context, config);
        // On a non-zero code the half-made engine is destroyed and the field cleared, so isInited
        // stays false and a later init starts over; the code is returned unchanged.
        if (ret != 0) {
            destroyEngine();
            return ret;
        }
        // Activity and component callbacks can only be registered on an Application, so any other
        // Context is replaced by its application context, which the cast requires to be an
        // Application.
        Application app = null;
        if (context instanceof Application) {
            app = (Application) context;
        } else {
            app = (Application) context.getApplicationContext();
        }
        mContextRef = new WeakReference<>(app);
        app.registerActivityLifecycleCallbacks(appListener);
        app.registerComponentCallbacks(appListener);
        // The receiver gets the caller's original context rather than the Application, and it gets
        // this engine as its listener.
        networkCenter.register(context, this);
        return ret;
    }

    @Override
    public boolean isInited() {
        if (engine != null) {
            return engine.isInited();
        }
        return false;
    }

    @Override
    public boolean isLogin() {
        if (engine != null) {
            return engine.getInterface().isLogin();
        }
        return false;
    }

    @Override
    public boolean isLogout() {
        // Without an engine this reports true, matching isLogin's false: no engine means no
        // session.
        if (engine != null) {
            return engine.getInterface().isLogout();
        }
        return true;
    }

    @Override
    public void login(ImLoginReq req, ImSdkCallback callback) {
        if (engine != null) {
            // The caller's callback is not handed to the engine; this relay forwards each outcome
            // through CallbackPoster. The not-initialised branch below also uses CallbackPoster,
            // so both paths report the same way.
            engine.getInterface().login(req, new ImSdkCallback() {
                @Override
                public void onFailure(Error error) {
                    CallbackPoster.postFailure(callback, error);
                }

                @Override
                public void onSuccess() {
                    CallbackPoster.postSuccess(callback);
                }
            });
        } else {
            CallbackPoster.postFailure(callback, new Error(Error.ERROR_INVALID_STATE, "SDK未初始化"));
        }

    }

    @Override
    public void logout(ImSdkCallback callback) {
        if (engine != null) {
            engine.getInterface().logout(new ImSdkCallback() {
                @Override
                public void onFailure(Error error) {
                    CallbackPoster.postFailure(callback, error);
                }

                @Override
                public void onSuccess() {
                    CallbackPoster.postSuccess(callback);
                }
            });

        } else {
            CallbackPoster.postFailure(callback, new Error(Error.ERROR_INVALID_STATE, "SDK未初始化"));
        }
    }

    @Override
    public void notifyAppEvent(int message) {
        if (engine != null) {
            engine.getInterface().notifyAppEvent(message);
        }
    }

    @Override
    public void removeSdkListener(ImSdkListener listener) {
        if (listener == null) {
            return;
        }
        if (engine != null) {
            // remove drops the mapping and returns the wrapper that the engine holds. A null
            // result, as for a listener that has no wrapper, ends the call without reaching the
            // engine.
            SdkListenerWrapper listenerWrapper = mListenerWrapper.remove(listener);
            if (listenerWrapper == null) {
                return;
            }
            engine.getInterface().removeSdkListener(listenerWrapper);
        }
    }

    @Override
    public int unInit() {
        // System callbacks and the network receiver are detached before engine.unInit and
        // destroyEngine. The managers are nulled afterwards, so the next init builds fresh ones on
        // the new engine's interface. Returns 0 whether or not an engine existed.
        if (engine != null) {
            // Forgets the wrappers without telling the engine, which is destroyed a few steps
            // later; listeners must be added again after the next init.
            mListenerWrapper.clear();

            // The Application may already have been collected, and in that case there is nothing
            // to unregister.
            if (mContextRef.get() != null) {
                Application application = (Application) mContextRef.get();
                application.unregisterActivityLifecycleCallbacks(appListener);
                application.unregisterComponentCallbacks(appListener);
            }
            networkCenter.unregister();
            engine.unInit();
            destroyEngine();
            messageManager = null;
            groupManager = null;
            mAttachmentMgr = null;
        }
        return 0;
    }

    /**
     * Relays each engine event to one caller listener by posting it as a Runnable through
     * MainThreadPoster. Arguments such as invalidGroup or the token callback are captured and
     * passed on as received. A null listener makes every event a no-op.
     */
    class SdkListenerWrapper implements ImSdkListener {

        private ImSdkListener listener;

        public SdkListenerWrapper(ImSdkListener listener) {
            this.listener = listener;
        }

        @Override
        public void onConnectFailed(Error error) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onConnectFailed(error);
                    }
                });
            }
        }

        @Override
        public void onConnectSuccess() {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onConnectSuccess();
                    }
                });
            }
        }

        @Override
        public void onConnecting() {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onConnecting();
                    }
                });
            }
        }

        @Override
        public void onDisconnect(int error) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onDisconnect(error);
                    }
                });
            }
        }

        @Override
        public void onLinkStateEvent(ImLinkStateEvent event) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onLinkStateEvent(event);
                    }
                });
            }
        }

        @Override
        public void onReconnectSuccess(ArrayList<ImGroupInfo> invalidGroup) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onReconnectSuccess(invalidGroup);
                    }
                });
            }
        }

        @Override
        public void onTokenExpired(ImTokenCallback callback) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onTokenExpired(callback);
                    }
                });
            }
        }


    }

    /**
     * Holder idiom: the JVM initialises this class once, on the first instance() call, which runs
     * the constructor exactly once without explicit locking.
     */
    private static final class InstanceHolder {
        static final AliVCIMEngine INSTANCE = new AliVCIMEngine();
    }

}
