/*
 * Adapts LSOAiMattingCamera to the ILSOAiMattingTexture interface by forwarding each call to the
 * wrapped instance with the same arguments. The one exception is isLoadModelFinish, which reads
 * the static load state in LSOMattingAuth. The wrapped camera comes from the caller and is held in
 * a public field.
 */
package com.lansosdk.box;

import com.ObdeTix.box.ILSOAiMattingTexture;
import com.lansosdk.MattingAPI.LSOAiMattingCamera;
import com.lansosdk.MattingAPI.LSOMattingAuth;

/**
 * ILSOAiMattingTexture的实现类，实际上就是对LSOAiMattingCamera类的简单包装
 */
 public class LSOAiMattingTextureImpl implements ILSOAiMattingTexture
{

    public LSOAiMattingCamera segmentWrapper;

    public LSOAiMattingTextureImpl(LSOAiMattingCamera mattingCamera) {
        segmentWrapper = mattingCamera;
    }

    @Override
    public void init() {
        segmentWrapper.init();
    }

    @Override
    public void changeCameraOnGPU() {
        segmentWrapper.changeCameraOnGPU();
    }

    @Override
    public int segmentTextureOnGPU(boolean fromCamera, int textureId, float[] matrix, boolean isCameraVFlip, boolean isYFlip, int width, int height) throws Exception {
        return segmentWrapper.mattingTextureOnGPU(fromCamera, textureId, matrix, isCameraVFlip, isYFlip, width, height);
    }



    @Override
    public boolean isLoadModelFinish() {
        // Reports the shared model-load state, not anything about this wrapper's camera instance.
        return LSOMattingAuth.isLoadFinish();
    }

    @Override
    public int mattingSample2DTextureOnGPU(int texId, int width, int height) throws Exception {
        return segmentWrapper.mattingSample2DTextureOnGPU(texId, width,height);
    }

    @Override
    public void releaseOnGPU() {
        segmentWrapper.releaseOnGPU();
    }
}
