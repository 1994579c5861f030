package com.bytedance.android.dy.sdk.internal.awemeopen;

/**
 * Two-way callback: success carries no data, failure carries a message.
 */
public interface IMaterialListener {
    void onMaterialGetSuccess();

    void onMaterialGetFail(String msg);
}
