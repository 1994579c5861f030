package com.ObdeTix.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A picture file (jpg, png, bmp, webp): its size is read first, the pixels on load. */
public class BitmapFileSource {
    final String path;
    int width, height;

    public BitmapFileSource(String path) {
        this.path = path;
    }

    public static boolean isBitmapFile(String path) {
        if (path == null) return false;
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    /** Reads the picture's size; false when the file is missing or no picture. */
    public boolean prepare() {
        if (!AssetResolver.fileExists(path)) return false;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        width = o.outWidth;
        height = o.outHeight;
        return width > 0 && height > 0;
    }

    public boolean isValid() {
        return isBitmapFile(path) && prepare();
    }

    /** The decoded picture, or null. */
    public Bitmap load() {
        return AssetResolver.fileExists(path) ? BitmapFactory.decodeFile(path) : null;
    }
}
