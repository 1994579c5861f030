// Stand-in for the IM SDK's native library (libAliVCIM, not in the tree): a Robolectric shadow of the one native
// entry, ImEngine$CppProxy.createEngineNative(), which hands out a Java engine of the in-process IM server.
package stub.aliyun.im;

import com.aliyun.im.interaction.ImEngine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.aliyun.im.interaction.ImEngine$CppProxy", isInAndroidSdk = false)
public class ShadowImEngineProxy {
    @Implementation
    protected static ImEngine createEngineNative() {
        return new ImClient();
    }
}
