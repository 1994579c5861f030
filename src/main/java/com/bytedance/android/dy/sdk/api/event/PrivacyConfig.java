/*
 * Holds six public permission flags, one per kind of device data, and all of them default to true.
 */
package com.bytedance.android.dy.sdk.api.event;

public class PrivacyConfig {
    public boolean isCanUseMac = true;
    public boolean isCanUseImei = true;
    public boolean isCanUseOaId = true;
    public boolean isCanUseAndroidId = true;
    public boolean isCanUseOperatorInfo = true;
    public boolean isCanUseIccId = true;
}
