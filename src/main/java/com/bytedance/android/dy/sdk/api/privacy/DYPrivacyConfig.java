/*
 * Holds privacy switches and two optional device identifier strings. A Builder with chained
 * setters, each returning the builder, collects them, and build() copies every value into final
 * fields. The result cannot change after construction.
 */
package com.bytedance.android.dy.sdk.api.privacy;

public class DYPrivacyConfig {
    public final String deviceImei;
    public final boolean isCanUseAndroidId;
    public final boolean isCanUseIccId;
    public final boolean isCanUseImei;
    public final boolean isCanUseMac;
    public final boolean isCanUseOaId;
    public final boolean isCanUseOperatorInfo;
    public final boolean isCanUseWifiState;
    public final String macAddress;

    public static class Builder {
        private boolean isCanUseMac = true;
        private boolean isCanUseImei = true;
        private boolean isCanUseOaId = true;
        /**
         * Android ID use starts disabled while every other switch starts enabled. The Builder has
         * no setter for this flag or for the OAID flag, so every built config has
         * isCanUseAndroidId false and isCanUseOaId true.
         */
        private boolean isCanUseAndroidId = false;
        private boolean isCanUseOperatorInfo = true;
        private boolean isCanUseIccId = true;
        private boolean isCanUseWifiState = true;
        /**
         * Both identifier strings default to empty rather than null. The setters store whatever
         * they receive, null included.
         */
        private String macAddress = "";
        private String deviceImei = "";

        public Builder isCanUseMac(boolean isCanUseMac) {
            this.isCanUseMac = isCanUseMac;
            return this;
        }

        public Builder isCanUseImei(boolean isCanUseImei) {
            this.isCanUseImei = isCanUseImei;
            return this;
        }

        public Builder isCanUseIccId(boolean isCanUseIccId) {
            this.isCanUseIccId = isCanUseIccId;
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setDeviceImei(String deviceImei) {
            this.deviceImei = deviceImei;
            return this;
        }

        public Builder isCanUseOperatorInfo(boolean operatorEnable) {
            this.isCanUseOperatorInfo = operatorEnable;
            return this;
        }

        public Builder isCanUseWifiState(boolean wifiEnable) {
            this.isCanUseWifiState = wifiEnable;
            return this;
        }

        public DYPrivacyConfig build() {
            return new DYPrivacyConfig(this);
        }
    }

    /**
     * Private, so instances come only from Builder.build(). Values are copied at build time, so
     * later Builder calls do not change a config already built.
     */
    private DYPrivacyConfig(Builder builder) {
        this.isCanUseMac = builder.isCanUseMac;
        this.isCanUseImei = builder.isCanUseImei;
        this.isCanUseOaId = builder.isCanUseOaId;
        this.isCanUseAndroidId = builder.isCanUseAndroidId;
        this.isCanUseOperatorInfo = builder.isCanUseOperatorInfo;
        this.isCanUseIccId = builder.isCanUseIccId;
        this.isCanUseWifiState = builder.isCanUseWifiState;
        this.macAddress = builder.macAddress;
        this.deviceImei = builder.deviceImei;
    }
}
