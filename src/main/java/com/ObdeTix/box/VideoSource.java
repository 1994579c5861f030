/*
 * Reads a video's metadata lazily. isValid only checks that the file exists, while hasVideo
 * triggers a single read that also fills width, height and durationUs, which stay 0 until then.
 */
package com.ObdeTix.box;

import android.media.MediaMetadataRetriever;

/** A video file's metadata: whether it has a video track, its size and duration. */
public class VideoSource {
    final String path;
    private boolean read, hasVideo;
    int width, height;
    long durationUs;

    public VideoSource(String path) {
        this.path = path;
    }

    private void load() {
        if (read) return;
        // The flag is set before reading, so a failed read is not retried and hasVideo stays
        // false.
        read = true;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            hasVideo = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            width = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // The size is stored as displayed: a 1920 x 1080 file with rotation 90 becomes 1080 x
            // 1920.
            if (rotation == 90 || rotation == 270) {
                int t = width;
                width = height;
                height = t;
            }
            durationUs = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
        } catch (Exception e) {
            LSOLog.e("read video error. " + path + " " + e);
            hasVideo = false;
        } finally {
            try {
                // Errors from release are swallowed so they cannot throw out of load.
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String v) {
        try {
            // Missing or non-numeric values count as 0.
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isValid() {
        return AssetResolver.fileExists(path);
    }

    public boolean hasVideo() {
        load();
        return hasVideo;
    }
}
