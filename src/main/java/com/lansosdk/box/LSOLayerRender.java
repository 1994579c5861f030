/*
 * Wraps one LSOLayerRenderRunnable created in the constructor and forwards almost every call to
 * it, so this class mostly adds argument checks and error reporting. Most methods first check that
 * the runnable still exists, and most add and background methods also require it to be running.
 * When a check fails, a method that has a listener reports through its error callback, and a
 * getter returns false, null or 0. The caller must call start() before adding layers or changing
 * the background, and release() ends the object's use for good. setBackGroundPath chooses between
 * the image, GIF and video background calls by the file suffix.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.ObdeTix.box.LSOCamLayer;
import com.ObdeTix.box.LSODataFormatType;
import com.ObdeTix.box.LSODataSizeType;
import com.ObdeTix.box.LSODisplayViewOption;
import com.ObdeTix.box.LSOLayerRenderRunnable;
import com.ObdeTix.box.LSOLog;
import com.ObdeTix.box.OnAddLayerResultListener;
import com.ObdeTix.box.OnAddSurfaceLayerEventListener;
import com.ObdeTix.box.OnAfterOneFrameListener;
import com.ObdeTix.box.OnBeforeOneFrameListener;
import com.ObdeTix.box.OnObdeTixErrorListener;
import com.ObdeTix.box.OnPlayerDataOutListener;
import com.ObdeTix.box.OnPreviewProgressListener;
import com.ObdeTix.box.OnReleaseCompletedListener;
import com.ObdeTix.box.OnRenderTextureOutListener;

import java.io.File;
import java.util.List;

/**
 * Public entry point; every real rendering operation lives in the wrapped runnable, and this class
 * only decides whether a call reaches it.
 */
public class LSOLayerRender {
    /**
     * Kept apart from the runnable so getCompWidth and getCompHeight still answer after release()
     * has cleared render; setPreviewTempSize does not change these values.
     */
    private int compWidth;
    private int compHeight;
    /**
     * The only delegate; it becomes null only in release(), which is why nearly every method
     * checks it before use.
     */
    private LSOLayerRenderRunnable render;

    public LSOLayerRender(Context context, int width, int height) {
        // Building the runnable here does not start it; start() is a separate call that must come
        // before any add or background method.
        render = new LSOLayerRenderRunnable(context, width, height);
        compWidth = width;
        compHeight = height;
    }

    public int getCompWidth() {
        return compWidth;
    }

    public int getCompHeight() {
        return compHeight;
    }

    /**
     * Returns false once released, without touching the runnable; many methods below rely on this
     * check to learn that render is non-null.
     */
    public boolean isRunning() {
        boolean ret = false;
        if (render != null) {
            ret = render.isRunning();
        }
        return ret;
    }

    public void setOnBeforeOneFrameListener(OnBeforeOneFrameListener listener) {
        if (render != null) {
            render.setOnBeforeOneFrameListener(listener);
        }
    }

    public void setOnAfterOneFrameListener(OnAfterOneFrameListener listener) {
        if (render != null) {
            render.setOnAfterOneFrameListener(listener);
        }
    }

    public void setOnPreviewProgressListener(OnPreviewProgressListener listener) {
        if (render != null) {
            render.setOnPreviewProgressListener(listener);
        }
    }

    public void setOnObdeTixErrorListener(OnObdeTixErrorListener listener) {
        if (render != null) {
            render.setOnObdeTixErrorListener(listener);
        }
    }
    /**
     * 请求渲染一次.
     */
    public void requestRender() {
        if (render != null) {
            render.requestRender();
        }
    }

    /**
     * 设置渲染帧率.
     *
     * @param rate 帧率
     */
    public void setFrameRate(int rate) {
        if (render != null) {
            render.setFrameRate(rate);
        }
    }

    /**
     * Returns true only when render exists and its start() reports success; after release() this
     * always logs the error line and returns false.
     */
    public boolean start() {
        boolean ret = false;
        if (render != null && render.start()) {
            LSOLog.i(this.getClass().getName() + " start preview success.");
            ret = true;
        } else {
            LSOLog.e(this.getClass().getName() + " start preview..ERROR..");
        }
        return ret;
    }

    /**
     * Returns null after release, and also whenever the runnable itself finds no layer at the
     * point.
     */
    public LSOCamLayer getTouchPointLayer(float x, float y) {
        LSOCamLayer touchLayer = null;
        if (render != null) {
            touchLayer = render.getTouchPointLayer(x, y);
        }
        return touchLayer;
    }

    /**
     * 在运行过程中设置输出尺寸.
     *
     * @param width  输出宽度
     * @param height 输出高度
     */
    public void setPreviewTempSize(int width, int height) {
        if (render != null) {
            render.setPreviewTempSize(width, height);
        }
    }

    /**
     * 恢复到默认的输出尺寸.
     */
    public void resetPreviewTempSize() {
        if (render != null) {
            render.resetPreviewTempSize();
        }
    }

    /**
     * 根据文件后缀更换背景图片/Gif/视频.
     */
    public void setBackGroundPath(final String path,float startTime, final OnAddLayerResultListener onAddVideoLayerResultListener) {
        // The file check runs before the running check, so a missing or null path is reported as
        // "not exist" even when rendering has not started.
        if (fileExist(path) == false) {
            if (onAddVideoLayerResultListener != null) {
                onAddVideoLayerResultListener.onError("setBackGroundPath error. path is not exist. path" + path);
            }
            return;
        }
        // isRunning() is false when render is null, so render is non-null inside this branch.
        if (isRunning()) {
            try {
                // The suffix is the text after the last dot, compared without regard to case; for
                // example "/sdcard/clip.MP4" gives "MP4", which is neither an image nor a GIF, so
                // it falls through to the video branch, while "photo.JPEG" goes to the image
                // branch.
                final String suffix = getFileSuffix(path);
                if (isBitmapSuffix(suffix)) {
                    render.setBackGroundBitmapPath(path, onAddVideoLayerResultListener);
                } else if (isGifSuffix(suffix)) {
                    render.setBackGroundGifPath(path, onAddVideoLayerResultListener);
                } else {
                    // Any suffix not matched above, including an empty one, is treated as video;
                    // keepLast is fixed to true here, while setBackGroundVideoPath lets the caller
                    // choose it.
                    render.setBackGroundVideoPath(path,startTime, true, onAddVideoLayerResultListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LSOLog.e("setBackGroundPath error. input is:" + path);
                if (onAddVideoLayerResultListener != null) {
                    onAddVideoLayerResultListener.onError("setBackGroundPath error. catch exception:" + Log.getStackTraceString(e));
                }
            }
        } else {
            if (onAddVideoLayerResultListener != null) {
                onAddVideoLayerResultListener.onError("setBackGroundPath error. render is not running");
            }
        }
    }
    
    /**
     * Reports false after release() instead of asking the runnable.
     */
    public boolean isBackGroundAdding(){
	if(render!=null){
	    return render.isBackGroundAdding();
	}
	return false;
    }

    /**
     * Only the running state is checked here; the bitmap is handed on as given, with no null check
     * at this level.
     */
    public void setBackGroundBitmap(Bitmap bmp, final OnAddLayerResultListener listener) {
        if (isRunning() ) {
            render.setBackGroundBitmap(bmp, listener);
        } else {
            if (listener != null) {
                listener.onError("setBackGroundPath error. render is not running");
            }
        }
    }

    /**
     * 更换背景视频.
     *
     * @param path 背景视频的完整路径.
     */
    public void setBackGroundVideoPath(final String path,float startTime, boolean keepLast, final OnAddLayerResultListener onAddVideoLayerResultListener) {
        // Same path and running checks as setBackGroundPath, but without dispatching on the
        // suffix: every existing file is sent to the video call.
        if (fileExist(path) == false) {
            if (onAddVideoLayerResultListener != null) {
                onAddVideoLayerResultListener.onError("setBackGroundPath error. path is not exist. path" + path);
            }
            return;
        }
        if (isRunning()) {
            try {
                render.setBackGroundVideoPath(path,startTime,keepLast, onAddVideoLayerResultListener);
            } catch (Exception e) {
                e.printStackTrace();
                LSOLog.e("setBackGroundPath error. input is:" + path);
                if (onAddVideoLayerResultListener != null) {
                    onAddVideoLayerResultListener.onError("setBackGroundPath error. catch exception:" + Log.getStackTraceString(e));
                }
            }
        } else {
            if (onAddVideoLayerResultListener != null) {
                onAddVideoLayerResultListener.onError("setBackGroundPath error. render is not running");
            }
        }
    }


    /**
     * 新增一个可显示的surface.
     *
     * @param surfaceTexture      预览层的SurfaceTexture对象
     * @param disPlayWidth        预览层的宽度
     * @param disPlayViewHeight   预览层的高度
     * @param list                要添加的图层列表
     * @param option              一些附加选项
     */
    public void addLayerDisplayView(SurfaceTexture surfaceTexture,int disPlayWidth, int disPlayViewHeight, List<LSOCamLayer> list,LSODisplayViewOption option) {
        // With a null SurfaceTexture or after release the call is silently dropped, and nothing
        // tells the caller.
        if (render != null&& surfaceTexture!=null) {
            render.addDisplayView(surfaceTexture, disPlayWidth, disPlayViewHeight, list, option);
        }
    }
    /**
     * 新增一个可显示的surface.
     *
     * @param surface             预览层
     * @param disPlayWidth        预览层的宽度
     * @param disPlayViewHeight   预览层的高度
     * @param list                要添加的图层列表
     * @param option              一些附加选项
     */
    public void addLayerDisplayView(Surface surface,int disPlayWidth, int disPlayViewHeight, List<LSOCamLayer> list,LSODisplayViewOption option) {
        if (render != null && surface!=null) {
            render.addDisplayView(surface, disPlayWidth, disPlayViewHeight, list, option);
        }
    }
    /**
     * Update and remove both ignore a null SurfaceTexture, so passing null never reaches the
     * runnable.
     */
    public void updateLayerDisplayView(SurfaceTexture surfaceTexture,List<LSOCamLayer> list){
        if(render!=null&& surfaceTexture!=null){
            render.updateLayerDisplayView(surfaceTexture,list);
        }
    }
    
    public void removeLayerDisplayView(SurfaceTexture surfaceTexture){
        if(render!=null&& surfaceTexture!=null){
            render.removeLayerDisplayView(surfaceTexture);
        }
    }
    /**
     * Unlike its neighbours this does not test the argument for null and hands it to the runnable
     * as is; after release it returns false.
     */
    public boolean isContainDisplayView(SurfaceTexture surfaceTexture){
        boolean ret=false;
        if(render!=null){
            ret=render.isContainSurfaceTexture(surfaceTexture);
        }
        return ret;
    }
    /**
     * 增加一个Surface类型的图层, 结果通过listener返回.
     */
    public void addSurfaceLayer(int width, int height, OnAddSurfaceLayerEventListener listener) {
        // Failure goes to onSurfaceLayerError rather than onError, because this listener type is
        // OnAddSurfaceLayerEventListener.
        if ((render != null) && render.isRunning()) {
            render.addSurfaceLayer(width, height, listener);
        } else {
            if (listener != null) {
                String error = "addSurfaceLayer error, 先调用start()开启容器, 然后才可以执行add操作.";
                LSOLog.e(error);
                listener.onSurfaceLayerError(error);
            }
        }
    }

    /**
     * 增加一个Surface类型的图层, 直接返回该图层.
     *
     * @param width  图层宽度
     * @param height 图层高度
     */
    @Deprecated
    public LSOCamLayer addSurfaceLayer(int width, int height) {
        // When not running, this variant only logs and returns null, so callers must check the
        // result themselves.
        LSOCamLayer layer=null;
        if ((render != null) && render.isRunning()) {
            layer = render.addSurfaceLayer(width, height);
        } else {
            String error = "addSurfaceLayer error, 先调用start()开启容器, 然后才可以执行add操作.";
            LSOLog.e(error);
        }
        return layer;
    }

    /**
     * 复制一个layer.
     *
     * @param sourceLayer
     *            要复制的layer.
     * @param isShareTextureId
     *            是否共享TextureId.
     * @param onAddLayerResultListener 复制结果的回调.
     */
    public void addCopyLayer(LSOCamLayer sourceLayer, boolean isShareTextureId, OnAddLayerResultListener onAddLayerResultListener) {
        // The error text tells a released render apart from one that exists but has not been
        // started.
        if ((render != null) && render.isRunning()) {
            render.addCopyLayer(sourceLayer, isShareTextureId, onAddLayerResultListener);
        } else {
            if (onAddLayerResultListener != null) {
                if(render!=null) {
                    onAddLayerResultListener.onError("copySurfaceLayer error. render is not run. must be called after running");
                }else{
                    onAddLayerResultListener.onError("copySurfaceLayer error. render is null");
                }
            }
        }
    }

    /**
     * 从图片文件增加一个图片图层.
     */
    public void addBitmapLayer(String filePath, OnAddLayerResultListener listerner) {
        // A null filePath is rejected here, but whether the file exists is left to the runnable;
        // all three failures share one generic message.
        if ((render != null) && render.isRunning() && filePath != null) {
            render.addBitmapLayer(filePath, listerner);
        } else {
            if (listerner != null) {
                listerner.onError("addBitmapLayer Error.");
            }
        }
    }

    /**
     * 从Bitmap增加一个图片图层.
     */
    public void addBitmapLayer(Bitmap bmp, OnAddLayerResultListener listerner) {
        if ((render != null) && render.isRunning()) {
            render.addBitmapLayer(bmp, listerner);
        } else {
            if (listerner != null) {
                listerner.onError("add BitmapLayer from bmp error. running is no.");
            }
        }
    }
    /**
     * No path check is made at this level; only a null render or a stopped render is reported
     * here.
     */
    public void addGifLayer(String inputPath,OnAddLayerResultListener listener){
        if ((render != null) && render.isRunning() ) {
            render.addGifLayer(inputPath,listener);
        }else if (listener != null) {
            listener.onError("render is null or isRunning is false");
        }
    }
    public void addGreenFileLayer(String inputPath, OnAddLayerResultListener listener){
        if ((render != null) && render.isRunning() ) {
            render.addGreenFileLayer(inputPath,listener);
        }else if (listener != null) {
            listener.onError("render is null or isRunning is false");
        }
    }

    /**
     * 增加一个视频图层.
     */
    public void addVideoLayer(String inputPath, OnAddLayerResultListener listener) {
        if ((render != null) && render.isRunning()) {
            render.addVideoLayer(inputPath, listener);
        } else if (listener != null) {
            listener.onError("addVideoLayer error. render is null. or not running...");
        }
    }


    /**
     * 增加NV21 byte数据的图层.
     *
     * @param width     byte数据的宽度
     * @param height    byte数据的高度
     * @param byteLen   byte数据的长度
     */
    public void addNv21Layer(int width, int height, int byteLen, OnAddLayerResultListener listener) {
        // The width, height and byte length are passed through without validation; only the render
        // state is checked.
        if ((render != null) && render.isRunning()) {
            render.addNv21Layer(width, height, byteLen, listener);
        }else{
            if(listener!=null){
                listener.onError("addNv21Layer error. render is null. or not running...");
            }
        }
    }
    /**
     * 增加NV12 byte数据的图层.
     *
     * @param width     byte数据的宽度
     * @param height    byte数据的高度
     * @param byteLen   byte数据的长度
     */
    public void addNv12Layer(int width, int height, int byteLen, OnAddLayerResultListener listener) {
        if ((render != null) && render.isRunning()) {
            render.addNv12Layer(width, height, byteLen, listener);
        }else{
            if(listener!=null){
                listener.onError("addNv12Layer error. render is null. or not running...");
            }
        }
    }

    public void addYuv420Layer(int width, int height, int byteLen, OnAddLayerResultListener listener) {
        if ((render != null) && render.isRunning()) {
            render.addYuv420Layer(width, height, byteLen, listener);
        }else{
            if(listener!=null){
                listener.onError("addYuv420Layer error. render is null. or not running...");
            }
        }
    }

    /**
     * 增加RGBA数据的图层, 宽高须大于0.
     *
     * @param width  图像的宽度
     * @param height 图像的高度
     */
    public void addRGBALayer(int width, int height, OnAddLayerResultListener listener) {
        // Both sizes must be positive: a request for 0 x 720 goes to the error branch and the
        // message includes "0 x 720".
        if ((render != null) && render.isRunning() && width > 0 && height > 0) {
            render.addRGBALayer(width, height, listener);
        } else {
            if (listener != null) {
                listener.onError("addRGBALayer error.maybe  not running or width or height not 4x. set is :" + width + " x " + height);
            }

        }
    }

    public void releaseLayer(LSOCamLayer inputLayer, OnReleaseCompletedListener listener) {
        // A null layer is rejected along with a stopped render, and the message then prints the
        // layer as "null".
        if ((render != null) && render.isRunning() && inputLayer != null) {
            render.releaseLayer(inputLayer, listener);
        } else if (listener != null) {
            listener.onError("releaseLayer error. layer is :" + inputLayer);
        }
    }

    /**
     * Returns null after release; otherwise returns whatever layer the runnable currently holds as
     * its background.
     */
    public LSOCamLayer getBackGroundLayer() {
        LSOCamLayer layer = null;
        if (render != null) {
            layer = render.getBackGroundLayer();
        }
        return layer;
    }

    /**
     * 设置输出数据的角度.
     *
     * @param angle 角度
     */
    public void setPlayOutDataAngle(int angle) {
        if (render != null) {
            render.setPlayOutDataAngle(angle);
        }
    }
    /**
     * 获取一帧的渲染耗时
     */
    public long getRenderOneFrameTimeMs() {
        // After release this returns 0, which the caller cannot tell apart from a measured time of
        // zero.
        long ret = 0;
        if (render != null) {
            ret = render.getRenderOneFrameTimeMs();
        }
        return ret;
    }
    /**
     * 获取一帧的数据转换耗时
     */
    public long getConvertOneFrameTimeMs() {
        // Same rule as getRenderOneFrameTimeMs: 0 once the runnable is gone.
        long ret = 0;
        if (render != null) {
            ret = render.getConvertOneFrameTimeMs();
        }
        return ret;
    }
    /**
     * 设置输出数据的图层列表
     * @param list
     */
    public void setOnPlayerOutLayers(List<LSOCamLayer> list){
        if(render!=null){
            render.setOnPlayerOutLayers(list);
        }
    }
    /**
     * The format type, size type and listener are forwarded unchanged; after release the call is
     * ignored.
     */
    public void setOnPlayerDataOutListener( LSODataFormatType formatType,LSODataSizeType sizeType , OnPlayerDataOutListener listener){
        if(render!=null){
            render.setOnPlayerDataOutListener(formatType,sizeType,listener);
        }
    }
    /**
     * 设置渲染后的纹理回调
     */
    public void setOnRenderTextureOutListener(LSODataSizeType sizeType, OnRenderTextureOutListener listener){
        if(render!=null){
            render.setOnRenderTextureOutListener(sizeType,listener);
        }
    }
    /***************************************私有函数*****************************************************************/
    private static  String getFileSuffix(String path) {
        // A null path yields an empty string, so it matches no suffix check.
        if (path == null) {
            return "";
        }
        // Only the last dot counts: "a.tar.gz" gives "gz", "name." gives "", and a dot in a folder
        // name with none in the file name, as in "/dir.v2/file", gives "v2/file".
        int index = path.lastIndexOf('.');
        String ret = "";
        if (index > -1) {
            ret = path.substring(index + 1);
        }
        return ret;
    }

    private boolean isGifSuffix(final String suffix) {
        boolean ret = false;
        // The comparison ignores case, so "GIF" and "Gif" both match.
        if ("gif".equalsIgnoreCase(suffix)) {
            ret = true;
        }
        return ret;
    }
    private  boolean isBitmapSuffix(final String suffix) {
        boolean ret = false;
        // Five extensions count as images; because the checks ignore case, the "JPEG" test also
        // matches "jpeg".
        if ("jpg".equalsIgnoreCase(suffix)) {
            ret = true;
        } else if ("JPEG".equalsIgnoreCase(suffix)) {
            ret = true;
        } else if ("png".equalsIgnoreCase(suffix)) {
            ret = true;
        } else if ("heic".equalsIgnoreCase(suffix)) {
            ret = true;
        } else if ("webp".equalsIgnoreCase(suffix)) {
            ret = true;
        }
        return ret;
    }

    private boolean isVideoSuffix(final String suffix) {
        boolean ret = false;
        if ("mp4".equalsIgnoreCase(suffix)) {
            ret = true;
        } else if ("mov".equalsIgnoreCase(suffix)) {
            ret = true;
        }
        return ret;
    }

    private boolean fileExist(String path) {
        if (path == null) {
            return false;
        }
        boolean ret = false;
        if (new File(path).exists()) {
            ret = true;
        }
        return ret;
    }

    /**
     * The runnable is released once and then dropped; a second call does nothing. No method
     * creates a new runnable, so after this the object cannot be started again, although
     * getCompWidth and getCompHeight still return the constructor values.
     */
    public void release() {
        if (render != null) {
            render.release();
            render = null;
        }
    }
}
