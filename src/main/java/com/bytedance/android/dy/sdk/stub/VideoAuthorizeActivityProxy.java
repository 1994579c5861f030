/*
 * Plain activity that hands its launch intent and itself to a reflection facade on creation, and
 * shows a long toast if that hand-off throws.
 */
package com.bytedance.android.dy.sdk.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.android.dy.sdk.internal.awemeopen.AwemeReflectFacade;

public class VideoAuthorizeActivityProxy extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any Throwable is caught here, including reflection and linkage errors, so a failing
            // hand-off leaves this activity open with the toast instead of crashing.
            AwemeReflectFacade.invokeAuthActivityBack(getIntent(),this);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "抖音授权失败-界面启动失败", Toast.LENGTH_LONG).show();
        }
    }
}
