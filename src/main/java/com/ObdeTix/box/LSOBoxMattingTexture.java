/*
 * Holds one process-wide ILSOAiMattingTexture in a static field and forwards matting, camera
 * switching, model-state queries and release to it. Each forwarder first checks for null, so with
 * nothing registered the calls do nothing, segmentTexture returns -1 and isModelLoaded returns
 * false.
 */
package com.ObdeTix.box;

public class LSOBoxMattingTexture {
    private static ILSOAiMattingTexture aiMatting = null;

    protected LSOBoxMattingTexture() {
        if (aiMatting != null) aiMatting.init();
    }

    protected static int segmentTexture(int cameraTextureId, float[] cameraTextureMtx,
                                        boolean isCameraMirror, int width, int height)
            throws Exception {
        if (aiMatting != null) {
            // Always marks the input as an external texture and asks for the result to be mirrored
            // once more.
            return aiMatting.segmentTextureOnGPU(true,
                    cameraTextureId, cameraTextureMtx,
                    isCameraMirror, true, width, height);
        }
        return -1;
    }


    protected static void changeCamera() {
        if (aiMatting != null) aiMatting.changeCameraOnGPU();
    }

    protected static boolean isModelLoaded() {
        return aiMatting != null && aiMatting.isLoadModelFinish();
    }

    protected static void release() {
        if (aiMatting != null) aiMatting.releaseOnGPU();
    }

    public static void setAiMatting(ILSOAiMattingTexture matting) {
        aiMatting = matting;
    }
}
