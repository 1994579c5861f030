/*
 * Owns one offscreen framebuffer whose colour attachment is a texture of the given size, so
 * drawers can render into it and consumers can sample the result. init must run on a thread with a
 * current GL context and leaves both the texture and the framebuffer unbound afterwards;
 * uninitialize deletes both and sets their ids to -1.
 */
package io.flutter.plugins.frame;

import android.opengl.GLES30;
import android.util.Log;

import io.flutter.plugins.frame.util.OpenGlUtils;

public class FrameBuffer {

    static private final String TAG = "FrameBuffer";

    private int mWidth = 0;
    private int mHeight = 0;
    
    private int mFrameBufferId;
    private int mTextureId;

    public FrameBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void init() {
        // 创建fbo纹理
        mTextureId = OpenGlUtils.loadTexture(GLES30.GL_RGBA, null, mWidth, mHeight, -1);

        mFrameBufferId = OpenGlUtils.generateFrameBufferId();
        //绑定纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, mTextureId);
        //绑定buffer
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, mFrameBufferId);
        // Attaching the texture at level 0 makes every draw to this framebuffer land in
        // mTextureId.
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, mTextureId, 0);

        //解绑纹理
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        //解绑buffer
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    public void uninitialize() {
        Log.i(TAG, String.format("destroy frameBufferId: %d, textureId: %d", mFrameBufferId, mTextureId));
        OpenGlUtils.deleteTexture(mTextureId);
        mTextureId = -1;
        OpenGlUtils.deleteFrameBuffer(mFrameBufferId);
        mFrameBufferId = -1;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public int getFrameBufferId() {
        return mFrameBufferId;
    }
}
