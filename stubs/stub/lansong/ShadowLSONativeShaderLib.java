// Stand-in for the compositing SDK's native library (libVisionSDKPixel, not in the tree): a Robolectric shadow of
// LSONativeShaderLib's natives. Its licence verdict (layers1, read by buildLayer and so by
// AssetResolver.isGpuReady) always refuses; the other natives keep Robolectric's no-op defaults (void, 0, false),
// so no licence call (initSDKWithArrayLicense, testingArrayNetWork, ...) verifies anything.
package stub.lansong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ObdeTix.box.decoder.LSONativeShaderLib", isInAndroidSdk = false)
public class ShadowLSONativeShaderLib {
    /** The licence verdict: 0 would mean a verified licence; no licence is verified here. */
    @Implementation
    protected static int layers1(float x0, float y0, float x1, float y1) {
        return -1;
    }
}
