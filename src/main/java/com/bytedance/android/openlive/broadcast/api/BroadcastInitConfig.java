/*
 * Collects the settings for initializing the live-broadcast SDK through a builder, then fixes them
 * in public final fields. The builder's constructor takes the five required identity values. Every
 * other setting goes through chained setters, and each setter returns the same builder. build()
 * passes the builder to the private constructor, which copies each value across. If the supplied
 * Application is a plugin wrapper, the stored application is the host Application that it wraps.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Application;

import com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig;
import com.volcengine.zeus.wrapper.PluginApplicationWrapper;

import java.util.Map;

/**
 * 直播推流SDK初始化参数配置对象
 */

public class BroadcastInitConfig {

    /**
     * Mutable staging object. build() can be called more than once, and each call makes a separate
     * config from the builder's current values.
     */
    public static class Builder {
        private final Application application;
        private final String appId;
        private final String appName;
        private final String versionName;
        private final long versionCode;

        /**
         * Defaults to "default" unless channel() overrides it. Passing null stores null.
         */
        private String channel = "default";
        /**
         * Defaults to false until isDebug() is called.
         */
        private boolean isDebug;
        /**
         * Defaults to true, so code must call the setter with false to turn this off.
         */
        private boolean pauseWhenAppBackground = true;
        /**
         * Also defaults to true, unlike the other boolean flag, isDebug.
         */
        private boolean autoFetchPlugin = true;
        /**
         * Null unless pluginPath() is called.
         */
        private String pluginPath;
        /**
         * addInitExtra replaces this reference rather than merging, so a second call discards the
         * first map. The map is stored as given, not copied.
         */
        private Map<String, String> initExtra = null;
        private BroadcastPrivacyConfig privacyConfig;
        /**
         * Optional listener. It stays null unless setInitBroadcastListener is called.
         */
        private InitBroadcastListener initBroadcastListener;
        /**
         * Optional delegate. It stays null unless authInfoDelegate() is called.
         */
        private IAuthInfoDelegate authInfoDelegate = null;
        private IBroadcastIntercept broadcastIntercept = null;

        public Builder(Application application, String appId, String appName, String versionName, long versionCode) {
            this.application = application;
            this.appId = appId;
            this.appName = appName;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }
        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder pauseWhenAppBackground(boolean pauseWhenAppBackground){
            this.pauseWhenAppBackground = pauseWhenAppBackground;
            return this;
        }

        public Builder autoFetchPlugin(boolean autoFetchPlugin) {
            this.autoFetchPlugin = autoFetchPlugin;
            return this;
        }

        public Builder pluginPath(String pluginPath) {
            this.pluginPath = pluginPath;
            return this;
        }

        public Builder addInitExtra(Map<String, String> initExtra) {
            this.initExtra = initExtra;
            return this;
        }

        public Builder privacyConfig(BroadcastPrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }

        /**
         * The only getter on the builder. It returns the listener set so far, or null before
         * setInitBroadcastListener.
         */
        public InitBroadcastListener getInitBroadcastListener() {
            return initBroadcastListener;
        }

        public Builder setInitBroadcastListener(InitBroadcastListener initBroadcastListener) {
            this.initBroadcastListener = initBroadcastListener;
            return this;
        }

        public Builder authInfoDelegate(IAuthInfoDelegate delegate) {
            this.authInfoDelegate = delegate;
            return this;
        }

        public Builder broadcastIntercept(IBroadcastIntercept intercept) {
            this.broadcastIntercept = intercept;
            return this;
        }

        /**
         * Performs no validation, so null or empty required values pass straight into the config.
         */
        public BroadcastInitConfig build() {

            return new BroadcastInitConfig(this);
        }
    }

    /**
     * Holds the unwrapped host Application, which can differ from the object passed to the
     * builder.
     */
    public final Application application;
    public final String appId;
    public final String appName;
    public final String versionName;
    public final long versionCode;
    public final String channel;
    public final Map<String, String> initExtra;

    public final boolean isDebug;
    public final boolean pauseWhenAppBackground;
    public final boolean autoFetchPlugin;
    public final String pluginPath;
    public final BroadcastPrivacyConfig privacyConfig;
    public final InitBroadcastListener initBroadcastListener;
    public final IAuthInfoDelegate authInfoDelegate;
    public final IBroadcastIntercept broadcastIntercept;

    /**
     * The constructor is private, so instances come only from Builder.build(). Each field is
     * copied one to one, except application.
     */
    private BroadcastInitConfig(Builder builder) {
        // 插件环境下取宿主的原始 Application
        this.application = builder.application instanceof PluginApplicationWrapper ?
                ((PluginApplicationWrapper)builder.application).mOriginApplication : builder.application;
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.versionName = builder.versionName;
        this.versionCode = builder.versionCode;
        this.channel = builder.channel;
        this.isDebug = builder.isDebug;
        this.pauseWhenAppBackground = builder.pauseWhenAppBackground;
        this.autoFetchPlugin = builder.autoFetchPlugin;
        this.pluginPath = builder.pluginPath;
        // The map reference is shared with the builder's caller, so later changes to that map show
        // through this final field.
        this.initExtra = builder.initExtra;
        this.privacyConfig = builder.privacyConfig;
        this.initBroadcastListener = builder.initBroadcastListener;
        this.authInfoDelegate = builder.authInfoDelegate;
        this.broadcastIntercept = builder.broadcastIntercept;
    }
}
