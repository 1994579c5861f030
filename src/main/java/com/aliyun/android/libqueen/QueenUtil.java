/*
 * Static helpers for the rendering pipeline: copying bundled assets to disk, creating, filling and
 * deleting OpenGL ES 2.0 textures, reading framebuffer pixels back into bitmaps or PNG files, and
 * flattening bitmaps into packed RGB or RGBA byte arrays. The GL helpers act on whatever context
 * is current on the calling thread, and checkGLThread only logs when a call arrives on a thread
 * other than the one the engine recorded. getSdkVersionName returns the fixed version string whose
 * suffix QueenMaterial uses to pick a model package.
 */
package com.aliyun.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public class QueenUtil {

    private static String TAG = QueenUtil.class.getSimpleName();

    /**
     * Sentinel meaning the engine has no GL thread recorded, in which case checkGLThread skips its
     * comparison.
     */
    static final long INVALID_GL_THREAD_ID = -1;

    static void checkGLThread(QueenEngine engine) {
        long currentThreadId = Thread.currentThread().getId();
        // A mismatch is only logged, never thrown, so the caller's work still runs on the wrong
        // thread.
        if (engine.getGlThreadId() != INVALID_GL_THREAD_ID && engine.getGlThreadId() != currentThreadId) {
            Log.e("queen", "Queen API should be called under thread with gl context");
        }
    }

    public static void copyAssetResource2File(Context context,
                                              String resName, String outPath) throws IOException {
        File file = new File(outPath);
        try (InputStream is = context.getAssets().open(resName);
             FileOutputStream fos = new FileOutputStream(file)) {

            // Copies in 1 KB chunks until read returns -1; both streams close through
            // try-with-resources even when a write fails, and an existing file at outPath is
            // truncated and overwritten.
            byte[] buffer = new byte[1024];
            int byteCount;

            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }

            fos.flush();
        }
        // Readability is set only after a successful copy; an IOException skips it and propagates
        // to the caller.
        file.setReadable(true);
    }


    @Deprecated
    public static void copyFiles(Context applicationContext, String inPath, String outPath) {
        // Forwards unchanged to copyFilesFromAssets.
        copyFilesFromAssets(applicationContext, inPath,  outPath);
    }


    public static boolean fileExistAssets(Context context, String path) {
        try {
            // Existence is tested by opening the asset; any exception, including a missing path,
            // yields false.
            InputStream in = context.getAssets().open(path);
            if (null != in) {
                in.close();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String[] getFileListFromAssets(Context context, String asset) {
        try {
            // Returns the entry names under the asset path, or null if listing fails.
            return context.getAssets().list(asset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copyFilesFromAssets(Context applicationContext, String inFilePath, String outDirPath) {
        Log.i(TAG, "copyFiles() inPath:" + inFilePath + ", outPath:" + outDirPath);
        try {
            String assets[];
            // AssetManager.list returns children for a directory and an empty array for a plain
            // file, which decides between recursing and copying.
            assets = applicationContext.getAssets().list(inFilePath);

            if (assets.length > 0) {
                File dir = new File(outDirPath);
                dir.mkdirs();

                // Recurses per child, mirroring the asset tree under outDirPath; e.g. "a" holding
                // "b.png" is copied to outDirPath + "/b.png".
                for (String asset : assets) {
                    String path = inFilePath + "/" + asset;
                    copyFilesFromAssets(applicationContext, path, outDirPath + "/" + asset);
                }
            } else {
                try (InputStream is = applicationContext.getAssets().open(inFilePath);
                     FileOutputStream fos = new FileOutputStream(new File(outDirPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount;

                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }

                    fos.flush();
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller cannot tell a partial copy from
            // a full one, and files already copied stay in place.
            e.printStackTrace();
        }
    }


    public static int createTexture2D(boolean isOES) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // OES targets serve external images such as camera frames; both targets get the same
        // filter and clamp setup.
        int textureType = isOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glBindTexture(textureType, textures[0]);
        // Nearest filtering when minifying, linear when magnifying, clamp-to-edge on both axes,
        // which ES 2.0 requires for non-power-of-two sizes.
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unbinds so the new texture does not stay attached to the target for later GL calls.
        GLES20.glBindTexture(textureType, 0);
        return textures[0];
    }


    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public static Bitmap getBitmapByImagePath(String srcPath) {
        Bitmap mBitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 is requested so uploads carry 8 bits per channel; decodeFile returns null for
        // a missing or undecodable file.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mBitmap = BitmapFactory.decodeFile(srcPath, options);
        return mBitmap;
    }

    public static int generateTextureWithImage(String imagePath) {
        Bitmap bitmap = getBitmapByImagePath(imagePath);
        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            // -1 signals failure to callers in place of a texture name.
            return -1;
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

        // Uploads the bitmap as mip level 0 using its own format and size; the texture stays bound
        // on return.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return textures[0];
    }

    public static int generateTextureWithBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return -1;
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        return textures[0];
    }

    public static void updateTextureWithImage(String imagePath, int textureId) {
        Bitmap bitmap = getBitmapByImagePath(imagePath);
        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

        // Re-specifies the whole of level 0, so the texture takes on the new image's size.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public static void updateTextureWithBitmap(Bitmap bitmap, int textureId) {
        if (bitmap == null) {
            Log.e(TAG, "Gen bitmap failed!");
            return;
        }

        // Unlike updateTextureWithImage, filters are not reset here; the texture keeps whatever
        // parameters it already has.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public static void saveTextureDataToFile(String filePath, int width, int height) throws IOException {
        // Four bytes per RGBA pixel, e.g. 720x1280 needs 3,686,400 bytes; the direct buffer is
        // what glReadPixels writes into.
        int len = width * height * 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(len);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();

        // Reads from the currently bound framebuffer starting at its bottom-left corner, not from
        // any texture id, so a GL context must be current.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Rewind so copyPixelsFromBuffer starts at byte 0; the RGBA bytes map straight into
            // ARGB_8888 storage, whose in-memory order is R, G, B, A.
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
            // PNG is lossless, so the quality 90 has no effect; the bitmap is recycled right
            // after, and the stream is closed in finally even if encoding throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bitmap.recycle();
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }

    public static Bitmap getBitmapFromTexture(String filePath, int width, int height) {
        int len = width * height * 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(len);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();

        // Same read-back as saveTextureDataToFile, but the bitmap is returned and the caller owns
        // it.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public static byte[] rgbaValuesFromBitmap(Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);

        // Drawing through an identity colour matrix onto a fresh ARGB_8888 bitmap converts any
        // source config before the pixels are read.
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        Paint p = new Paint();
        p.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, p);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        byte[] rgbas = new byte[size * 4];
        int[] pixels = new int[size];

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each packed ARGB int splits into channels; an opaque 0xFF336699 becomes bytes 0x33,
        // 0x66, 0x99, 0xFF.
        for (int i = 0; i < size; ++i) {
            int p1 = pixels[i];
            int r = Color.red(p1);
            int g = Color.green(p1);
            int b = Color.blue(p1);

            rgbas[i * 4 + 0] = (byte) r;
            rgbas[i * 4 + 1] = (byte) g;
            rgbas[i * 4 + 2] = (byte) b;
            // Alpha is always written as 255, dropping any transparency in the source.
            rgbas[i * 4 + 3] = (byte) 255;
        }
        return rgbas;
    }


    public static byte[] rgbValuesFromBitmap(Bitmap bitmap) {
        ColorMatrix matrix = new ColorMatrix();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(matrix);

        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        Paint p = new Paint();
        p.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, p);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        // Three bytes per pixel, e.g. a 2x2 bitmap gives 12 bytes, with alpha left out.
        byte[] rgb = new byte[size * 3];
        int[] pixels = new int[size];

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < size; ++i) {
            int p1 = pixels[i];
            int r = Color.red(p1);
            int g = Color.green(p1);
            int b = Color.blue(p1);

            rgb[i * 3 + 0] = (byte) r;
            rgb[i * 3 + 1] = (byte) g;
            rgb[i * 3 + 2] = (byte) b;
        }
        return rgb;
    }

    public static String getSdkVersionName(){
        // The "-pro" suffix is what QueenMaterial.getMaterialUrl tests to choose the model
        // package.
        return "6.7.0-official-pro";
    }
}
