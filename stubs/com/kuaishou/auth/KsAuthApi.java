// Stand-in for the Kuaishou sign-in SDK (a sign-in service, not rebuilt): it refuses an empty app id; otherwise it
// grants a fresh one-time authorization code, as the Kuaishou app does after the user agrees.
package com.kuaishou.auth;

import android.app.Activity;
import android.content.Context;
import java.util.UUID;

public class KsAuthApi {
    public interface Listener {
        void onResult(String code, boolean isFail);
    }

    private final String appId;

    public KsAuthApi(Context context, String appId) {
        this.appId = appId;
    }

    public void authorize(Activity activity, Listener listener) {
        if (appId == null || appId.trim().isEmpty()) {
            listener.onResult("-1", true);
            return;
        }
        listener.onResult(UUID.randomUUID().toString().replace("-", ""), false);
    }
}
