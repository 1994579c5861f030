/*
 * Plain holder of credentials and client fields, each empty by default, passed to
 * ResinEngine.init.
 */
package com.aliyun.maliang.android.libresin;

public class ResinConfig {
    public String accessKeyId = "";
    public String accessKeySecret = "";
    public String securityToken = "";
    public String clientId = "";
    public String clientVer = "";
    public String downloadRecordPath = "";
}
