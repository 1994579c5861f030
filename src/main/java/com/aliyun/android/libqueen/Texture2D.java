package com.aliyun.android.libqueen;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.aliyun.android.libqueen.node.BaseHandle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glReadPixels;
import static android.opengl.GLES20.glTexImage2D;

/**
 * <p> Texture2D is a container class that stores pixel data an 2D render source.
 * <p> NOTE: Contents with valid data should always be created using one of the init methods.
 */
public class Texture2D extends BaseHandle {

    /**
     * Texture Id
     */
    private int mTextureId = -1;

    private int mTarget = -1;

    /**
     * indicate texture resource is release on {@link #release()}
     */
    private boolean mIsOwn = true;

    private static final String TAG = "Sticker";

    public Texture2D(long engineHandle) {
        mEngineHandle = engineHandle;
    }

    /**
     * <p> Generate new OpenGL Texture and wrap into a Texture2D object
     * <p> NOTE: it is not necessary to free() it before.
     * <p> must be called in GL thread
     *
     * @return true if success otherwise false
     */
    public boolean init(boolean isOes) {
        release();

        boolean result = true;
        int[] tex = new int[1];
        glGenTextures(1, tex, 0);
        mTarget = GL_TEXTURE_2D;
        if (isOes) {
            mTarget = GL_TEXTURE_EXTERNAL_OES;
        }
        mTextureId = tex[0];
        mHandle = nInit(mEngineHandle, mTextureId, isOes);
        mIsOwn = true;
        if (mHandle == 0) {
            result = false;
        }
        return result;
    }

    /**
     * <p> create a texture with a specified size (Without data)
     * <p> must be called in GL thread
     *
     * @param width width
     * @param height height
     * @param isOes true if oes texture Id
     */
    public boolean initWithSize(int width, int height, boolean isOes) {
        if (!init(isOes)) {
            return false;
        }

        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0,
                GL_RGBA, GL_UNSIGNED_BYTE, null);
        nSetSize(mHandle, width, height);
        return true;
    }

    public boolean init(int textureId, int width, int height, boolean isOes) {
        release();
        mTarget = GL_TEXTURE_2D;
        if (isOes) {
            mTarget = GL_TEXTURE_EXTERNAL_OES;
        }
        mTextureId = textureId;
        mHandle = nInit(mEngineHandle, mTextureId, isOes);
        mIsOwn = false;
        nSetSize(mHandle, width, height);
        return mHandle != 0;
    }

    public boolean isOes() {
        return mTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * <p> load texture image with a bitmap
     *
     * @param bitmap texture source bitmap
     * @return true if success otherwise false
     */
    public boolean initWithBitmap(Bitmap bitmap) {

        if (!init(false)) {
            return false;
        }
        return updateWithBitmap(bitmap);
    }

    /**
     * <p> Update with a bitmap
     * <p> Texture2D must has valid data
     *
     * @param bitmap bitmap
     */
    public boolean updateWithBitmap(Bitmap bitmap) {
        checkState();
        active(0);
        if (bitmap.getWidth() * bitmap.getHeight() == 0) {
            return false;
        }
        final int[] oldUnpacking = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, oldUnpacking, 0);
        int align;
        switch (bitmap.getConfig()) {
            case ARGB_8888:
                align = 4;
                break;
            case RGB_565:
            case ARGB_4444:
                align = 2;
                break;
            case RGBA_F16:
                align = 8;
                break;
            default:
            case ALPHA_8:
                align = 1;
                break;
        }

        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, align);
        GLUtils.texImage2D(mTarget, 0, bitmap, 0);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, oldUnpacking[0]);
        nSetSize(mHandle, bitmap.getWidth(), bitmap.getHeight());
        return true;
    }

    /**
     * same as glActiveTexture()
     *
     * @param slot See above
     */
    public void active(int slot) {
        checkState();
        nActive(mHandle, slot);
    }

    /**
     * get size Point.x as width, Point.y as height
     *
     * @return size Point.x as width, Point.y as height
     */
    public Point getSize() {
        checkState();
        int[] size = new int[2];
        nGetSize(mHandle, size);
        Point point = new Point();
        point.set(size[0], size[1]);
        return point;
    }

    /**
     * <p>Read pixels into a reusable byte buffer, FAST
     * <p>The buffer is reused only if conditions are met:
     * <p> 1: buffer has a capacity of {@link #getSize()} * Bpp (4)
     * <p> 2: Texture2D has valid data
     *
     * @param buffer buffer as below description
     * @return direct byte buffer with RGBA pixel data
     */
    public ByteBuffer readToByteBuffer(ByteBuffer buffer) {
        checkState();
        Point size = getSize();
        int width = size.x;
        int height = size.y;
        final int newSize = width * height * 4;

        //re-allocate
        if (buffer == null
                || newSize != buffer.capacity()) {
            buffer = ByteBuffer.allocateDirect(newSize);
        }

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();

        if (nBeginRead(mHandle)) {
            glReadPixels(0, 0, width, height,
                    GL_RGBA, GL_UNSIGNED_BYTE, buffer);
        }
        nEndRead(mHandle);

        buffer.rewind();

        return buffer;
    }

    /**
     * read texture and return decoded bitmap, SLOW
     *
     * @return bitmap with the texture's pixel data
     */
    public Bitmap readToBitmap() {
        checkState();
        Point size = getSize();
        ByteBuffer buffer = readToByteBuffer(null);
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y,
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public boolean saveToFile(String path, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = readToBitmap();
        if (bitmap == null) {
            return false;
        }
        try {
            File colorFile = new File(path);
            if (colorFile.exists()) {
                if (!colorFile.delete()) {
                    Log.e(TAG, "delete() FAIL:" + colorFile.getAbsolutePath());
                }
            }
            if (!colorFile.getParentFile().exists()) {
                colorFile.getParentFile().mkdirs();
            }
            if (!colorFile.createNewFile()) {
                Log.e(TAG, "createNewFile() FAIL:" + colorFile.getAbsolutePath());
            }

            try (FileOutputStream fos = new FileOutputStream(colorFile);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                boolean compressed = bitmap.compress(format, quality, bos);
                bitmap.recycle();

                // end
                fos.flush();
                return compressed;
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    public int getTextureId() {
        return mTextureId;
    }

    /**
     * @return indicate texture resource is release on {@link #release()}
     */
    boolean isOwn() {
        return mIsOwn;
    }

    void setOwn(boolean isOwn) {
        mIsOwn = isOwn;
    }

    @Override
    public void release() {
        if (mIsOwn) {
            if (mTextureId > 0) {
                QueenUtil.deleteTexture(mTextureId);
                mTextureId = -1;
            }
        }
        if (isValid()) {
            nRelease(mHandle);
        }
        super.release();
    }

    //jni method
    private native long nInit(long engineHandle, int textureId, boolean isOes);

    private native void nGetSize(long handle, int[] size);

    private native void nSetSize(long handle, int width, int height);

    private native void nRelease(long handle);

    private native void nActive(long handle, int slot);

    /**
     * <p>call it before read
     *
     * @param handle texture2d handle
     * @return <p> true if need read
     * <p> false if no need read
     */
    private native boolean nBeginRead(long handle);

    /**
     * <p>call it after read
     */
    private native void nEndRead(long handle);
}
