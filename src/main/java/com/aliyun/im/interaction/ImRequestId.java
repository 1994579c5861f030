/*
 * Wraps one id string, set at construction and read by getId.
 */
package com.aliyun.im.interaction;

public class ImRequestId {
    private String mId;

    public ImRequestId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }
}
