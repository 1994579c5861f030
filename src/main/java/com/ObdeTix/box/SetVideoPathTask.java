package com.ObdeTix.box;

/**
 * Starts a video background: the layer prepares as the engine's pending background, and
 * prepareLayers switches it in (or drops it) and reports to the listener (GL thread).
 */
class SetVideoPathTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final OnAddLayerResultListener listener;
    private final VideoSource source;
    private final float volume;
    private final boolean loop;

    SetVideoPathTask(ZSLiveRunnable runnable, OnAddLayerResultListener listener, VideoSource source,
                     float volume, boolean loop, String path) {
        this.runnable = runnable;
        this.listener = listener;
        this.source = source;
        this.volume = volume;
        this.loop = loop;
    }

    @Override
    public void run() {
        ZSLiveRunnable rt = runnable;
        if (rt.pendingBackGroundLayer != null) rt.pendingBackGroundLayer.release();
        VideoBackGroundLayer layer = new VideoBackGroundLayer(rt.appContext, source, volume, loop,
                rt.compWidth, rt.compHeight, rt.displayWidth, rt.displayHeight);
        layer.setName(ZSLiveRunnable.nextBackGroundLayerName(rt));
        layer.start();
        rt.backGroundResultListener = listener;
        rt.backGroundStartTime = AssetResolver.currentTimeMs();
        rt.pendingBackGroundLayer = layer;
    }
}
