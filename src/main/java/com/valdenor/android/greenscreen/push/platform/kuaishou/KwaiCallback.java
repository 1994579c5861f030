package com.valdenor.android.greenscreen.push.platform.kuaishou;

/** Kuaishou sign-in result: the authorization code, or an error code ("-10001" cancelled, "-1004" expired,
 * "-1005" Kuaishou not installed) with isFail. */
public interface KwaiCallback {
    void onLoginResult(String code, boolean isFail);
}
