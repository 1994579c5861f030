/*
 * Turns an android.hardware.Camera into a layer input. start creates an ExternalTexture whose
 * frame callback asks the handler to draw, then opens the camera of the chosen side, picks the
 * supported preview size nearest the target of cameraSize and an fps range holding fps, and sends
 * the preview into that texture. On the GL thread updateTexImage latches the newest frame, and
 * poll turns it into an upright 2D texture, either from the AI segmenter or by rotating and
 * mirroring the OES image, and fills the inherited frame record. start makes a GL texture, so it
 * needs the context current.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * The Camera1 device of the live engine and the camera layer's input. start() opens the front or
 * back camera at the size of cameraSize, on a SurfaceTexture made on the GL thread; each new frame
 * asks the render thread to draw. previewWidth x previewHeight is the upright frame size.
 */
public class CameraManager extends LayerInput {
    /** Shared by every engine instance; set by setCameraSize, or from the composition by prepare. */
    static LSOCameraSizeType cameraSize = LSOCameraSizeType.TYPE_1080P;

    /**
     * Asked to draw on every new camera frame; when null, no draw is requested.
     */
    private final LiveHandler handler;
    private final int fps;
    private boolean front;
    private Camera camera;
    /**
     * Both are set by open from the first camera of the wanted facing; when none matches they stay
     * 0 and 90.
     */
    private int cameraId;
    private int orientation;
    /**
     * Made once by start and kept across switchCamera; null after release.
     */
    private ExternalTexture external;
    private LSOAIMattingType aiMattingType = LSOAIMattingType.NONE;
    private OnCameraChangedListener cameraChangedListener;
    /**
     * Volatile because switchCamera writes it on the caller's thread while poll reads and clears
     * it on the GL thread.
     */
    private volatile boolean switched;
    int previewWidth, previewHeight;

    /**
     * The context and composition size are not kept; nothing is opened until start.
     */
    public CameraManager(Context context, LiveHandler handler, int compWidth, int compHeight, boolean front, int fps) {
        this.handler = handler;
        this.front = front;
        this.fps = fps;
        this.sourcePath = "Camera";
    }

    /** Before a composition starts: 1080P for a composition above 720 x 1280, else 720P. */
    static void prepare(Context context, int compWidth, int compHeight) {
        // For example, 720 x 1280 has a largest side of 1280, which is not above 1280, so 720P;
        // 1080 x 1920 gives 1080P.
        cameraSize = Math.max(compWidth, compHeight) > 1280 ? LSOCameraSizeType.TYPE_1080P : LSOCameraSizeType.TYPE_720P;
    }

    /** Opens the camera and starts the preview; a second call does nothing. Throws when it can't. */
    public void start() {
        // After a failed open camera is null again, so a later start retries.
        if (camera != null) return;
        if (external == null) {
            external = new ExternalTexture(() -> {
                if (handler != null) handler.requestDraw();
            });
        }
        // granted turns true only once open returns; a failure sets it false and is rethrown, and
        // ready is set either way so a waiter can then read granted.
        try {
            open();
            CameraPermission.granted.set(true);
        } catch (RuntimeException e) {
            CameraPermission.granted.set(false);
            throw e;
        } finally {
            CameraPermission.ready.set(true);
        }
    }

    private void open() {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraId = 0;
        orientation = 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                orientation = info.orientation;
                break;
            }
        }
        camera = Camera.open(cameraId);
        try {
            Camera.Parameters p = camera.getParameters();
            // 720P targets 1280 x 720; any other size type targets 1920 x 1080.
            int wantW = cameraSize == LSOCameraSizeType.TYPE_720P ? 1280 : 1920;
            int wantH = cameraSize == LSOCameraSizeType.TYPE_720P ? 720 : 1080;
            Camera.Size size = closestSize(p.getSupportedPreviewSizes(), wantW, wantH);
            // closestSize gives null for a null or empty list; the target size is then requested
            // as is.
            int w = size != null ? size.width : wantW;
            int h = size != null ? size.height : wantH;
            p.setPreviewSize(w, h);
            List<int[]> ranges = p.getSupportedPreviewFpsRange();
            if (ranges != null) {
                for (int[] r : ranges) {
                    // Ranges are in thousandths of a frame per second, so fps 30 takes the first
                    // range with min <= 30000 <= max, such as {15000, 30000}; with no match the
                    // default range stays.
                    if (r[0] <= fps * 1000 && r[1] >= fps * 1000) {
                        p.setPreviewFpsRange(r[0], r[1]);
                        break;
                    }
                }
            }
            List<String> modes = p.getSupportedFocusModes();
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(p);
            // A sensor at 90 or 270 delivers landscape buffers, so the sides swap: 1920 x 1080
            // becomes previewWidth 1080, previewHeight 1920.
            boolean upright = orientation == 90 || orientation == 270;
            previewWidth = upright ? h : w;
            previewHeight = upright ? w : h;
            camera.setPreviewTexture(external.surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            // Releasing here lets a later start open the camera again; the wrapper is what start
            // catches to clear granted.
            camera.release();
            camera = null;
            throw new RuntimeException("camera start error. " + e, e);
        }
        // Runs after every successful open, from start and from switchCamera, on the caller's
        // thread.
        if (cameraChangedListener != null) cameraChangedListener.onCameraChanged(front);
    }

    static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes == null ? Collections.<Camera.Size>emptyList() : sizes) {
            // The score is the area difference plus the width difference, in long. For a 1920 x
            // 1080 target, 1920 x 1080 scores 0 and 2048 x 1080 scores 138240 + 128; ties keep the
            // earlier size.
            long diff = Math.abs((long) s.width * s.height - (long) width * height) + Math.abs(s.width - width);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** Reopens the other camera on the caller's thread; the SurfaceTexture stays. */
    public void switchCamera() {
        closeCamera();
        // If open throws below, front stays flipped and camera stays null.
        front = !front;
        open();
        // Set only after a successful open, so the next AI poll resets the segmenter once.
        switched = true;
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isFrontCamera() {
        return front;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Takes the newest camera frame into the texture (GL thread). */
    public void updateTexImage() {
        if (external != null) external.latch();
    }

    /**
     * The upright frame: through the AI segmentation when AI matting is on and a segmenter gives a
     * texture, else the camera image itself.
     */
    @Override
    LayerFrameSource poll() {
        // Null until a first frame has been latched, and after release.
        if (external == null || !external.hasFrame()) return null;
        int texture = -1;
        if (aiMattingType == LSOAIMattingType.AI_MATTING) {
            // switched is cleared below even without AI matting, so a switch made while matting is
            // off never reaches the segmenter.
            if (switched) LSOBoxMattingTexture.changeCamera();
            try {
                texture = LSOBoxMattingTexture.segmentTexture(external.oesTexture, external.getTransformMatrix(),
                        front, previewWidth, previewHeight);
            } catch (Exception e) {
                // The error is logged and texture stays -1, so the plain camera image is used.
                LSOLog.e("ai matting error.", e);
            }
        }
        switched = false;
        if (texture == -1) {
            // The back camera turns by the sensor angle; the front one by 360 minus it and
            // mirrored, so a front sensor at 270 turns 90 and mirrors.
            texture = external.render(previewWidth, previewHeight, front ? 360 - orientation : orientation, front);
        }
        // The same inherited frame object is filled and returned on each poll; the timestamp goes
        // from nanoseconds to microseconds.
        frame.textureId = texture;
        frame.width = previewWidth;
        frame.height = previewHeight;
        frame.timestampUs = external.surfaceTexture.getTimestamp() / 1000;
        return frame;
    }

    public LSOAIMattingType getAIMattingType() {
        return aiMattingType;
    }

    public void setAIMattingType(LSOAIMattingType type) {
        // Null maps to NONE, so poll compares against a defined value.
        aiMattingType = type == null ? LSOAIMattingType.NONE : type;
    }

    public void setOnCameraChangedListener(OnCameraChangedListener listener) {
        cameraChangedListener = listener;
    }

    /** Torch on or off, where the camera has one. */
    public void changeFlash() {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        List<String> modes = p.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) return;
        // Torch turns off; any other mode, null included, turns it on.
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
    }

    /** Focuses on a point of the upright preview, in its pixels. */
    public void focus(int x, int y) {
        // The size check also keeps the divisions below from dividing by zero.
        if (camera == null || previewWidth <= 0 || previewHeight <= 0) return;
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() <= 0) return;
        // Preview pixels map to -1000..1000: x 540 of width 1080 gives u 0.
        int u = x * 2000 / previewWidth - 1000, v = y * 2000 / previewHeight - 1000;
        int d = front ? (360 - orientation) % 360 : orientation;
        // Turns the point back into sensor axes: a back camera at 90 touched at top centre (u 0, v
        // -1000) gives cx -1000, cy 0.
        int cx = d == 90 ? v : d == 180 ? -u : d == 270 ? -v : u;
        int cy = d == 90 ? -u : d == 180 ? -v : d == 270 ? u : v;
        if (front) cx = -cx;
        // A 200-unit square around the point, clipped to the -1000..1000 range.
        Rect r = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100), Math.min(1000, cy + 100));
        p.setFocusAreas(Collections.singletonList(new Camera.Area(r, 1000)));
        // autoFocus needs auto mode; the continuous mode set in open is not brought back here.
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(p);
        camera.autoFocus((ok, c) -> { });
    }

    public int getZoom() {
        return camera == null ? 1 : camera.getParameters().getZoom();
    }

    public void setZoom(int zoom) {
        if (camera == null) return;
        Camera.Parameters p = camera.getParameters();
        if (!p.isZoomSupported()) return;
        // Clamped to 0..max, so 50 with a maximum of 30 sets 30.
        p.setZoom(Math.max(0, Math.min(zoom, p.getMaxZoom())));
        camera.setParameters(p);
    }

    @Override
    void release() {
        closeCamera();
        // Reset so no stale texture id is handed on; with external null, poll returns null and a
        // new start makes a fresh texture.
        frame.textureId = -1;
        if (external != null) {
            external.release();
            external = null;
        }
    }
}
