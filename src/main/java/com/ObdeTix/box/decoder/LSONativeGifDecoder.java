/*
 * Keeps parsed GIFs in a static map keyed by long handles. openFile loads the whole file and parse
 * indexes each image's geometry, palette and data offset without decoding it. Each readNextFrame
 * LZW-decodes one frame onto a per-gif canvas, so frames build on one another. The map has its own
 * lock and each gif is locked separately.
 */
package com.ObdeTix.box.decoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gif decoder behind a handle: openFile reads and indexes a GIF87a/89a file (0 when it is no
 * such file); readNextFrame then composes the frames one after another, looping, into ARGB pixels
 * of the gif's full size.
 */
public class LSONativeGifDecoder {

    /**
     * x, y, w and h place the image on the canvas; dataStart is the offset of its first data
     * sub-block; transparent is a palette index, or -1 for none.
     */
    private static final class Frame {
        int x, y, w, h, dataStart, minCodeSize, transparent = -1, disposal, delayMs;
        boolean interlaced;
        int[] palette;
    }

    private static final class Gif {
        byte[] data;
        int width, height;
        List<Frame> frames = new ArrayList<>();
        int[] canvas;
        /**
         * next is the index of the frame the next readNextFrame draws; previous is the frame drawn
         * last, whose disposal applies first.
         */
        int next;
        Frame previous;
    }

    private static final Map<Long, Gif> gifs = new HashMap<>();
    /**
     * Handles start at 1 so that 0 can mean failure; the counter is read and advanced only under
     * the gifs lock.
     */
    private static long nextHandle = 1;

    /** Opens and indexes the file; returns its handle, or 0 when it can't be read as a gif. */
    public static long openFile(String path) {
        Gif gif;
        try {
            gif = parse(readAll(path));
        } catch (Exception e) {
            return 0;
        }
        if (gif == null || gif.frames.isEmpty() || gif.width <= 0 || gif.height <= 0) return 0;
        synchronized (gifs) {
            long h = nextHandle++;
            gifs.put(h, gif);
            return h;
        }
    }

    public static int getWidth(long handle) {
        Gif g = get(handle);
        return g == null ? 0 : g.width;
    }

    public static int getHeight(long handle) {
        Gif g = get(handle);
        return g == null ? 0 : g.height;
    }

    public static int getFrameCount(long handle) {
        Gif g = get(handle);
        return g == null ? 0 : g.frames.size();
    }

    /**
     * Composes the next frame (after the last, the first again) into argb, width x height ints.
     * Returns how long the frame shows in ms, or -1 for an unknown handle.
     */
    public static int readNextFrame(long handle, int[] argb) {
        Gif g = get(handle);
        if (g == null) return -1;
        synchronized (g) {
            // On the first call and after the last frame, the canvas starts over as all zeros
            // (transparent black), so each loop begins from a blank picture.
            if (g.next >= g.frames.size() || g.canvas == null) {
                g.next = 0;
                g.previous = null;
                g.canvas = new int[g.width * g.height];
            }
            Frame p = g.previous;
            // Disposal 2 clears the area the previous frame covered, clipped to the canvas, before
            // the next frame is drawn.
            if (p != null && p.disposal == 2) {
                for (int y = p.y; y < Math.min(p.y + p.h, g.height); y++) {
                    for (int x = p.x; x < Math.min(p.x + p.w, g.width); x++) g.canvas[y * g.width + x] = 0;
                }
            }
            Frame f = g.frames.get(g.next++);
            // Disposal 3 snapshots the canvas before drawing. The snapshot replaces the canvas
            // after the copy-out, so this frame shows once and the next frame starts from the
            // earlier picture.
            int[] saved = f.disposal == 3 ? g.canvas.clone() : null;
            drawFrame(g, f);
            System.arraycopy(g.canvas, 0, argb, 0, Math.min(argb.length, g.canvas.length));
            if (saved != null) g.canvas = saved;
            g.previous = f;
            return f.delayMs;
        }
    }

    public static void close(long handle) {
        synchronized (gifs) {
            gifs.remove(handle);
        }
    }

    private static Gif get(long handle) {
        synchronized (gifs) {
            return gifs.get(handle);
        }
    }

    private static byte[] readAll(String path) throws IOException {
        File file = new File(path);
        byte[] buf = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n < 0) break;
                off += n;
            }
        }
        return buf;
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
    }

    private static int[] palette(byte[] d, int at, int size) {
        int[] p = new int[size];
        for (int i = 0; i < size; i++) {
            int o = at + i * 3;
            p[i] = 0xff000000 | (d[o] & 0xff) << 16 | (d[o + 1] & 0xff) << 8 | (d[o + 2] & 0xff);
        }
        return p;
    }

    /**
     * Data comes as sub-blocks, each a length byte and then that many bytes, ended by a 0 length;
     * returns the index just past that 0.
     */
    private static int skipBlocks(byte[] d, int i) {
        while (d[i] != 0) i += (d[i] & 0xff) + 1;
        return i + 1;
    }

    private static Gif parse(byte[] d) {
        // Only the signature is checked. Width sits at byte 6, height at 8 and flags at 10, so the
        // first block starts at 13.
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') return null;
        Gif g = new Gif();
        g.data = d;
        g.width = u16(d, 6);
        g.height = u16(d, 8);
        int flags = d[10] & 0xff;
        int i = 13;
        int[] global = null;
        if ((flags & 0x80) != 0) {
            // The low three flag bits set the table size: 7 gives 2 << 7 = 256 colours, or 768
            // bytes.
            int size = 2 << (flags & 7);
            global = palette(d, i, size);
            i += size * 3;
        }
        int transparent = -1, disposal = 0, delay = 0;
        while (i < d.length) {
            int b = d[i] & 0xff;
            if (b == 0x3B) break;
            if (b == 0x21) {
                // Graphic control extension: packed flags at i + 3, delay in hundredths at i + 4
                // (5 becomes 50 ms), transparent index at i + 6. Other extensions are only
                // skipped.
                if ((d[i + 1] & 0xff) == 0xF9) {
                    int packed = d[i + 3] & 0xff;
                    disposal = (packed >> 2) & 7;
                    delay = u16(d, i + 4) * 10;
                    transparent = (packed & 1) != 0 ? d[i + 6] & 0xff : -1;
                }
                i = skipBlocks(d, i + 2);
            } else if (b == 0x2C) {
                Frame f = new Frame();
                f.x = u16(d, i + 1);
                f.y = u16(d, i + 3);
                f.w = u16(d, i + 5);
                f.h = u16(d, i + 7);
                int fl = d[i + 9] & 0xff;
                f.interlaced = (fl & 0x40) != 0;
                i += 10;
                if ((fl & 0x80) != 0) {
                    int size = 2 << (fl & 7);
                    f.palette = palette(d, i, size);
                    i += size * 3;
                } else {
                    f.palette = global;
                }
                f.minCodeSize = d[i] & 0xff;
                f.dataStart = i + 1;
                f.transparent = transparent;
                f.disposal = disposal;
                // The control values apply to this image only and are reset below; a missing or
                // zero delay shows the frame for 100 ms.
                f.delayMs = delay > 0 ? delay : 100;
                if (f.palette != null) g.frames.add(f);
                i = skipBlocks(d, i + 1);
                transparent = -1;
                disposal = 0;
                delay = 0;
            } else {
                break;
            }
        }
        return g;
    }

    /** LZW-decodes the frame's indices and paints its opaque pixels onto the canvas. */
    private static void drawFrame(Gif g, Frame f) {
        byte[] d = g.data;
        int npix = f.w * f.h;
        byte[] pixels = new byte[npix];
        // With minCodeSize 2, clear is 4, end is 5, codes start 3 bits wide, and new table entries
        // start at 6.
        int clear = 1 << f.minCodeSize, end = clear + 1;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int codeSize = f.minCodeSize + 1, mask = (1 << codeSize) - 1, avail = clear + 2, old = -1;
        int first = 0, bits = 0, datum = 0, top = 0, pi = 0;
        for (int c = 0; c < clear; c++) suffix[c] = (byte) c;
        // block points at the next sub-block's length byte, pos at the next data byte, and left
        // counts the bytes left in the current sub-block.
        int block = f.dataStart, left = 0, pos = 0;
        while (pi < npix) {
            if (top == 0) {
                if (bits < codeSize) {
                    if (left == 0) {
                        left = d[block] & 0xff;
                        // A zero-length block ends the data; pixels not reached keep index 0.
                        if (left == 0) break;
                        pos = block + 1;
                        block += left + 1;
                    }
                    datum |= (d[pos++] & 0xff) << bits;
                    bits += 8;
                    left--;
                    continue;
                }
                int code = datum & mask;
                datum >>= codeSize;
                bits -= codeSize;
                if (code == clear) {
                    codeSize = f.minCodeSize + 1;
                    mask = (1 << codeSize) - 1;
                    avail = clear + 2;
                    old = -1;
                    continue;
                }
                if (code == end || code > avail) break;
                if (old == -1) {
                    stack[top++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int in = code;
                // This is the code being defined right now: its string is the previous string plus
                // that string's first index, so that index is pushed and decoding continues from
                // old.
                if (code == avail) {
                    stack[top++] = (byte) first;
                    code = old;
                }
                // Walks the prefix chain, pushing indices in reverse; the stack pops them back out
                // one pixel per loop pass.
                while (code > clear) {
                    stack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[top++] = (byte) first;
                if (avail < 4096) {
                    prefix[avail] = (short) old;
                    suffix[avail] = (byte) first;
                    avail++;
                    // The code width grows when the next free code needs another bit: at 3 bits,
                    // avail reaching 8 makes codes 4 bits with mask 15, up to 12 bits.
                    if ((avail & mask) == 0 && avail < 4096) {
                        codeSize++;
                        mask += avail;
                    }
                }
                old = in;
            }
            pixels[pi++] = stack[--top];
        }
        int row = 0, pass = 0, step = f.interlaced ? 8 : 1;
        for (int r = 0; r < f.h; r++) {
            int line = row;
            if (f.interlaced) {
                row += step;
                while (row >= f.h && pass < 3) {
                    pass++;
                    row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
                    step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
                }
            } else {
                row++;
            }
            int y = f.y + line;
            if (y >= g.height) continue;
            for (int x = 0; x < f.w; x++) {
                int cx = f.x + x;
                if (cx >= g.width) break;
                int index = pixels[r * f.w + x] & 0xff;
                // Transparent and out-of-palette indices leave the canvas pixel as it was, so
                // earlier frames show through.
                if (index == f.transparent || index >= f.palette.length) continue;
                g.canvas[y * g.width + cx] = f.palette[index];
            }
        }
    }
}
