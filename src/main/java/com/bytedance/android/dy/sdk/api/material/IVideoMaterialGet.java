/*
 * Callback reporting whether fetching video material succeeded, or failed with a string.
 */
package com.bytedance.android.dy.sdk.api.material;

public interface IVideoMaterialGet {
    void getMaterialSuccess();
    
    void getMaterialFailed(String str);
}
