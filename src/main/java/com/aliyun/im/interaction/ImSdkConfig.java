/*
 * Collects SDK settings: device, app id and sign, log level and directory, source tag, extra
 * key-value pairs and area code. Every field is public and has a default. The six-argument
 * constructor sets the first six fields but not logDir or areaCode.
 */
package com.aliyun.im.interaction;

import java.util.HashMap;

/**
 * sdk配置
 */
public final class ImSdkConfig {
    public String deviceId = "";
    public String appId = "";
    public String appSign = "";
    public ImLogLevel logLevel = ImLogLevel.DEBUG;
    public String source = "";
    public HashMap<String,String> extra = new HashMap<String,String>();
    /**
     * logDir and areaCode have no constructor parameter, so callers set these public fields
     * directly.
     */
    public String logDir = "";
    public ImAreaCode areaCode = ImAreaCode.DEFAULT;

    public ImSdkConfig () {
    }

    public ImSdkConfig (
            String deviceId,
            String appId,
            String appSign,
            ImLogLevel logLevel,
            String source,
            HashMap<String,String> extra) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.appSign = appSign;
        // A null logLevel keeps the DEBUG default. Every other argument is stored as given, null
        // included; for example, passing a null extra replaces the empty map with null.
        if (logLevel != null) {
            this.logLevel = logLevel;
        }
        this.source = source;
        this.extra = extra;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSign() {
        return appSign;
    }

    public ImAreaCode getAreaCode() {
        return areaCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public HashMap<String,String> getExtra() {
        return extra;
    }

    public String getLogDir() {
        return logDir;
    }

    public ImLogLevel getLogLevel() {
        return logLevel;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "ImSdkConfig{" +
                "deviceId=" + deviceId +
                ",appId=" + appId +
                ",appSign=" + appSign +
                ",logLevel=" + logLevel +
                ",source=" + source +
                ",extra=" + extra +
                ",logDir=" + logDir +
                ",areaCode="+areaCode+
                "}";
    }
}
