/*
 * Hosts a TextureView-based render view and decides when rendering may begin by comparing the
 * aspect ratio of the requested output size with that of the view's SurfaceTexture.
 * setPlayerSizeAsync records the size, rounded up to a multiple of 16, and the
 * SurfaceTextureListener tracks the surface and its size. checkLayoutSize, onResumeAsync and
 * setPlayerSizeAsync each either fire the callbacks or hand the size to the render view and
 * request a new layout. The OnCreateListener is posted once and then dropped. The OnResumeListener
 * fires only while needResumeSend is set, which follows a pause or a destroyed surface.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ObdeTix.box.LSOLog;
import com.ObdeTix.box.OnCreateListener;
import com.ObdeTix.box.OnResumeListener;
import com.ObdeTix.box.OnTextureAvailableListener;
import com.ObdeTix.box.OnTextureUpdateListener;

/**
 * 统一相机预览 和 播放器 预览的统一接口定义
 */

public class LSOFrameLayout extends FrameLayout {

    /*
     * 使用TextureView显示画面.
     */
    private LSOTextureRenderView textureRenderView;

    /**
     * Set by the available and size-changed callbacks and cleared when the surface is destroyed;
     * onResumeAsync takes null to mean there is no surface yet.
     */
    private SurfaceTexture surfaceTexture = null;


    private OnResumeListener onResumeListener = null;
    private OnCreateListener onCreateListener;
    private OnTextureUpdateListener onObdeTixTextureUpdateListener = null;
    private OnTextureAvailableListener onTextureAvailableListener;

    /**
     * Size as reported by the SurfaceTexture callbacks, not by measuring; zero until the surface
     * first becomes available.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * isLayoutOk turns true once a check finds the ratios equal or close enough, and false again
     * when the surface is destroyed.
     */
    private boolean isLayoutOk = false;
    private boolean textureAvailable = false;
    /**
     * sizeReady marks that sendOnCreateListener ran for the current size; setPlayerSizeAsync
     * resets it.
     */
    private boolean sizeReady=false;

    private int compWidth = 0;   // 调整到16倍数后的宽度
    private int compHeight = 0;  // 调整到16倍数后的高度

    private int inputWidth =0;  //用户输入的参数.
    private int inputHeight =0;

    /**
     * needResumeSend is set by onPause and by a destroyed surface, and cleared by
     * sendOnCreateListener. hasSendOnCreate lets onResumeAsync fire the resume callback when no
     * surface exists.
     */
    private boolean needResumeSend=false;
    private boolean hasSendOnCreate=false;

    public LSOFrameLayout(Context context) {
        super(context);
        initVideoView(context);
    }

    public LSOFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public LSOFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    public LSOFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView(context);
    }
    /**
     * Made focusable and given focus at construction so the layout can receive key events.
     */
    private void initVideoView(Context context) {
        setTextureView();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }
    public int getViewWidth() {
        return viewWidth;
    }
    public int getViewHeight() {
        return viewHeight;
    }

    private void setTextureView() {
        textureRenderView = new LSOTextureRenderView(getContext());
        textureRenderView.setSurfaceTextureListener(new SurfaceCallback());
        textureRenderView.setDisplayRatio(0);
        textureRenderView.setOpaque(false);  //背景透明

        View renderUIView = textureRenderView.getView();
        // 未指定尺寸时居中显示
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                            LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        renderUIView.setLayoutParams(layoutParams);
        addView(renderUIView);

        //各种参数设置:
        textureRenderView.setVideoRotation(0);

        /**设置触摸响应*/
        textureRenderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent Event) {
                return onTextureViewTouchEvent(Event);
            }
        });
    }

    /**
     * Touch events on the render view arrive here; returning true consumes each one, and
     * subclasses can override this to handle them.
     */
    protected boolean onTextureViewTouchEvent(MotionEvent Event)
    {
        return true;
    }
  /*
   * 接收TextureView的SurfaceTexture创建,尺寸变化,销毁和更新事件.
   */
   private class SurfaceCallback implements TextureView.SurfaceTextureListener {

        /**
         * @param texture 创建好的SurfaceTexture
         * @param width   宽度
         * @param height  高度
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
        {
            surfaceTexture = texture;
            viewWidth = width;
            viewHeight = height;
   
            // Usable only with a positive size and a non-null texture.
            textureAvailable = (0<width && 0<height && null != surfaceTexture);

            // A registered OnTextureAvailableListener replaces the layout check, so this event
            // then sends no create or resume callback.
            if (onTextureAvailableListener!=null){
                onTextureAvailableListener.onTextureUpdate(width,height);
            }else{
                checkLayoutSize();  //确认下尺寸
            }
        }

        /**
         * @param texture SurfaceTexture
         * @param width   新的宽度
         * @param height  新的高度
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            surfaceTexture = texture;
            viewWidth = width;
            viewHeight = height;
            // A new size re-runs the ratio check, which is how the callbacks arrive after a
            // requested re-layout changes the view.
            checkLayoutSize();
         }

        /**
         * @param texture 被销毁的SurfaceTexture
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Forgetting the surface and setting needResumeSend makes the next available surface
            // send the resume callback through checkLayoutSize.
            surfaceTexture = null;

            isLayoutOk=false;
            needResumeSend=true;
            textureAvailable = false;
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        /**
         * 每更新一帧画面时调用.
         *
         * @param surface SurfaceTexture
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (onObdeTixTextureUpdateListener != null)
                onObdeTixTextureUpdateListener.onTextureUpdate();
        }
    }

    /**
     *判断当前Layout是否可用.
     * @return -true 可用 false不可用
     */
    public boolean isLayoutValid()
    {
        return isLayoutOk;
    }

    protected boolean isTextureAvailable(){
        return textureAvailable;
    }

     /**
       *设置TextureView创建后的回调.
       *
       * @param onTextureAvailableListener 回调
      */
    public void setOnTextureAvailableListener(OnTextureAvailableListener onTextureAvailableListener)
    {
        this.onTextureAvailableListener = onTextureAvailableListener;
    }
    protected void setOnObdeTixTextureUpdateListener(OnTextureUpdateListener l) {
        onObdeTixTextureUpdateListener = l;
    }

    /**
     *返回当前输入给LanSongFileEncoder的画面宽度.需要注意的是,输入给LanSongFileEncoder的画面宽度会自动调整到16的倍数.
     * 详见:getCompWidth()函数
     */
    public int getInputCompWidth()
    {
        // Returns the width passed to setPlayerSizeAsync before rounding; getCompWidth holds the
        // rounded value.
        return inputWidth;
    }
    /**
     *返回当前输入给LanSongFileEncoder的画面高度.需要注意的是,输入给LanSongFileEncoder的画面高度会自动调整到16的倍数. 详见:getCompHeight函数
     */
    public int getInputCompHeight()
    {
        return inputHeight;
    }

    /*
       * 内部函数: 把传递过来的视频分辨率调整到16的倍数.
       */
    private static int make16Next(int size)
    {
        // Rounds up to the next multiple of 16: 1080 gives (int)(67.5 + 1) * 16 = 1088, while 720
        // comes back unchanged.
        if (size % 16 == 0)
            return size;
        else
            return (int) (size / 16f + 1) * 16;
    }
    /*
    *内部函数: 和make16Next相同,把传递过来的视频分辨率调整到16的倍数.
     */
    private static int make4Next(int size)
    {
        if (size % 16 == 0)
            return size;
        else
            return (int) (size / 16f + 1) * 16;
    }

    /**
     * 设置画面尺寸, 和当前View的比例一致时通过OnCreateListener回调,
     * 不一致时重新设置显示比例并请求布局.
     *
     * @param outWidth  你要的输出宽度,这里会自动调整到16的倍数
     * @param outHeight 你要的输出高度,这里会自动调整到16的倍数.
     * @param listener  创建完成的回调
     */
    protected void setPlayerSizeAsync(int outWidth, int outHeight,OnCreateListener listener) {

        inputWidth =outWidth;
        inputHeight=outHeight;
        sizeReady=false;
        this.compWidth = make16Next(outWidth); // 调整为16的倍数.
        this.compHeight = make16Next(this.inputHeight);
        this.onCreateListener=listener;

        // A zero dimension only stores the sizes; no callback or layout request follows until a
        // later call.
        if (inputWidth != 0 && inputHeight != 0) {
            if (viewWidth != 0 && viewHeight != 0) {
                // This compares the caller's raw size, while checkLayoutSize and onResumeAsync
                // compare the rounded comp size.
                float videoRatio = (float) inputWidth / (float) inputHeight;
                float viewRatio = (float) viewWidth / (float) viewHeight;
                if (videoRatio == viewRatio) {
                    sendOnCreateListener();
                }else{
                    // Close ratios fire the callback without a new layout; farther ones resize the
                    // render view and wait for the size-changed callback.
                    if (Math.abs(videoRatio - viewRatio) * 1000 < 16){ //满足视频和View的比率小于16/1000误差情况,直接返回.
                        sendOnCreateListener();
                    }else {
                        if (textureRenderView != null) {
                            textureRenderView.setVideoSize(inputWidth, inputHeight);
                            textureRenderView.setVideoSampleAspectRatio(1, 1);
                        }
                    }
                }
            } else {
                // With no view size yet, the render view gets the size now, and the check happens
                // later in onSurfaceTextureAvailable.
                textureRenderView.setVideoSize(inputWidth, inputHeight);
                textureRenderView.setVideoSampleAspectRatio(1, 1);
            }
            // Requested in every nonzero case, even when the ratio already matched.
            requestLayout();
        }
    }
    /**
     * 恢复时调用, 布局确认后通过OnResumeListener回调.
     * @param listener 回调
     */
    public void onResumeAsync(OnResumeListener listener){
        LSOLog.i(getClass().getName() + " onResume..");
        onResumeListener=listener;
        // Without a surface there is no size to compare, so the resume callback then depends on
        // hasSendOnCreate, which onPause sets.
        if (surfaceTexture != null){
            if (viewHeight > 0 && viewWidth > 0
                    && compWidth>0 && compHeight>0) {

                float videoRatio = (float) compWidth / (float) compHeight;
                float viewRatio = (float) viewWidth / (float) viewHeight;
                if (videoRatio == viewRatio) {
                    isLayoutOk = true;
                    sendOnResumeListener();
                }else{
                    if (Math.abs(videoRatio - viewRatio) * 1000 < 16){ //满足视频和View的比率小于16/1000误差情况,直接返回.
                        isLayoutOk = true;
                        sendOnResumeListener();
                    }else {
                        // A mismatch asks for a re-layout; the resulting size change reaches
                        // checkLayoutSize, which sends the resume callback if it is still pending.
                        textureRenderView.setVideoSize(compWidth, compHeight);
                        textureRenderView.setVideoSampleAspectRatio(1, 1);
                        LSOLog.i("setOnViewAvailable layout again...");
                        requestLayout();
                    }
                }
            }
        }else{
            if(hasSendOnCreate){
                sendOnResumeListener();
            }else{
                LSOLog.i("onResumeAsync ... not work.  hasSendOnCreate=false");
            }
        }
    }

    /**
     * 标记恢复时需要重新发送OnResumeListener回调.
     */
    public void onPause(){
        LSOLog.i(getClass().getName() + " onPause...");
        // Together these flags let the next onResumeAsync or surface callback send the resume
        // callback.
        needResumeSend=true;
        hasSendOnCreate=true;

    }

    public void onDestroy(){
        LSOLog.i(getClass().getName()+" onDestroy...");
    }

    private void checkLayoutSize(){
        
        // Each branch calls sendOnCreateListener, except an exact match when sizeReady is already
        // set.
        float videoRatio = (float) compWidth / (float) compHeight;
        float viewRatio = (float) viewWidth / (float) viewHeight;
        if (videoRatio == viewRatio) {
            // Sending create clears needResumeSend, so in this branch resume fires only when
            // create was already sent for this size.
            if(sizeReady==false) {
                sendOnCreateListener();
            }
            if(onResumeListener!=null && needResumeSend==true){
                sendOnResumeListener();
            }
        }else{
            // Ratios within 0.016 are accepted. For example, a 1080x1920 view gives 0.5625 and a
            // 1088x1920 comp size gives about 0.5667, a gap of about 4.2 thousandths.
            if (Math.abs(videoRatio - viewRatio) * 1000 < 16) { //满足视频和View的比率小于16/1000误差情况,直接返回.
                // needResumeSend is saved and restored around sendOnCreateListener, which clears
                // it, so a pending resume still goes out right after.
                boolean resumePending = needResumeSend;
                sendOnCreateListener();
                needResumeSend = resumePending;
                sendOnResumeListener();
            } else {
                // Even a large mismatch sends both callbacks, after handing the comp size to the
                // render view.
                textureRenderView.setVideoSize(compWidth, compHeight);
                textureRenderView.setVideoSampleAspectRatio(1, 1);
                LSOLog.i("checkLayoutSize no  right, Do not re-layout, return listener directly. Maybe cause picture distortion..");
                boolean resumePending = needResumeSend;
                sendOnCreateListener();
                needResumeSend = resumePending;
                sendOnResumeListener();
            }
        }
    }


    /**
     *返回当前输出给LanSongFileEncoder的画面宽度.需要注意的是,输入给LanSongFileEncoder的画面宽度会自动调整到16的倍数.
     */
    public int getCompWidth()
    {
        return compWidth;
    }
    /**
     返回当前输出给LanSongFileEncoder的画面高度.需要注意的是,输入给LanSongFileEncoder的画面高度会自动调整到16的倍数.
     */
    public int getCompHeight()
    {
        return compHeight;
    }

    /**
     * Marks the layout usable and the size handled even with no listener; hasSendOnCreate is set
     * only when a listener exists.
     */
    protected void sendOnCreateListener(){
        isLayoutOk=true;
        needResumeSend=false;
        sizeReady=true;

        if(onCreateListener!=null){
            LSOLog.i(getClass().getName()+" sendOnCreateListener... ");
            hasSendOnCreate=true;
            // The callback runs later from the view's message queue, and the listener is dropped
            // after one run, so each listener set yields at most one onCreate.
            post(new Runnable() {
                @Override
                public void run() {
                    if(onCreateListener!=null) {
                        onCreateListener.onCreate();
                        onCreateListener = null;
                    } else
                        LSOLog.e("onCreateListener is null. error.");
                }
            });
        }
    }
    protected void sendOnResumeListener(){
        // Runs synchronously on the caller's thread and does not clear needResumeSend itself.
        if (onResumeListener!=null && needResumeSend==true) {
            LSOLog.i(getClass().getName() + " sendOnResumeListener... ");
            onResumeListener.onResume();
        }
    }

    /**
     * 调用该时,开始渲染.
     * @return -true
     */
    public boolean start()
    {
       // Dropping both listeners stops further create or resume callbacks; an onCreate already
       // posted then only logs.
       onCreateListener=null;
       onResumeListener=null;
       return true;
    }
}
