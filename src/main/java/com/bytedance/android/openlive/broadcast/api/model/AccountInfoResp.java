/*
 * An empty class with no fields or methods.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class AccountInfoResp {
}
