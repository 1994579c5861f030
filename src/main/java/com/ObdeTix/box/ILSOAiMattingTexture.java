package com.ObdeTix.box;

/**
 * 抠像的抽象接口, 通过 LSOBoxMattingTexture.setAiMatting 设置.
 */
public interface ILSOAiMattingTexture {
    /**
     * Every LSOBoxMattingTexture constructor calls this while the implementation is installed, so
     * it can run more than once. An implementation installed after an instance was built is not
     * called for that instance.
     */
    public void init();

    /**
     * 在GPU线程中调用，将2D的纹理抠像
     *
     * @param cameraTextureId 输入纹理
     * @param width           输入纹理的宽度
     * @param height          输入纹理的高度
     * @return 处理后的纹理 ID
     */
    public int mattingSample2DTextureOnGPU(int cameraTextureId, int width, int height) throws Exception;


    /**
     * 要在openGL线程中调用,做抠像 输出跟原图类似
     *
     * @param isExtCameraTex    是否是ext 纹理（扩展纹理)
     * @param cameraTextureId   输入纹理
     * @param cameraTextureMtx  传入给 cameraTextureId 的mtx
     * @param isCameraMirror    是否要把输出结果 水平翻转
     * @param isResultTexMirror 是否要把结果，再次水平翻转一次
     * @param width             输入纹理的宽度
     * @param height            输入纹理的高度
     * @return 抠图后，叠加了背景的纹理 ID
     */
    public int segmentTextureOnGPU(boolean isExtCameraTex, int cameraTextureId, float[] cameraTextureMtx,
                                   boolean isCameraMirror, boolean isResultTexMirror, int width, int height)
            throws Exception;


    /**
     * 在GPU线程中，切换前后镜头
     */
    public void changeCameraOnGPU();

    /**
     * 判断硬件引擎是否初始化完成
     *
     * @return true=初始化完成。
     */
    public boolean isLoadModelFinish();

    /**
     * 在GPU线程中， 释放所有GPU 资源
     */
    public void releaseOnGPU();
}
