/*
 * Turns raw touches into edits of ZSLayer objects owned by the LSOCameraLive passed to
 * setTouchPlayer. onTouchEvent hit-tests icons first, then asks the player for the layer under the
 * finger. It keeps gesture baselines in fields and writes scale, rotation and center straight to
 * the selected layer, reporting each step to OnLayerTouchListener. onDraw reads the selected
 * layer's current rect on every draw to place the frame and icons, so no geometry is cached
 * between draws. Both setTouchPlayer and setTouchEnable(true) are needed before any touch is
 * handled.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ObdeTix.box.LSOPoint;
import com.ObdeTix.box.LSORect;
import com.ObdeTix.box.ZSLayer;

/**
 * The editing overlay above an LSOCameraLive (same place and size): a touch selects the topmost
 * touchable layer under it (ZSLiveRunnable.getTouchPointLayer), one finger moves it, two fingers
 * scale and rotate it, a second tap within 300 ms is a double click. The selected layer gets a
 * frame and the icons switched on: delete (top left), edit (top right), fullscreen (bottom left),
 * order (bottom right) and, for a product video, the three matting scenes under the frame.
 */
public class LSOLayerTouchView extends View {

    /**
     * Each value's ordinal 0 to 2 is also its box column under the frame and its index into
     * SCENE_LABELS.
     */
    public enum SceneMattingType {
        MATTING, REAL_SCENE, GOODS
    }

    /**
     * Called from onTouchEvent on the UI thread; every method except onTouchOutSide receives the
     * layer the gesture acts on.
     */
    public interface OnLayerTouchListener {
        void onLayerSelected(ZSLayer layer);

        /**
         * The sizes and the angle are absolute values (start value times finger-spread ratio, and
         * start angle minus the finger turn), not deltas.
         */
        void onLayerScaleRotate(ZSLayer layer, float scaleWidth, float scaleHeight, float rotate);

        void onLayerMove(ZSLayer layer, float x, float y);

        void onMattingChange(ZSLayer layer, SceneMattingType sceneMattingType, boolean isGreenMatting);

        void onLayerDeleted(ZSLayer layer);

        void onLayerOrder(ZSLayer layer);

        /**
         * isClk carries the fullscreen flag after it is toggled: true on the first tap and false
         * on the next.
         */
        void onFullscreen(ZSLayer layer, boolean isClk);

        void onLayerEdt(ZSLayer layer);

        void onLayerDoubleClick(ZSLayer layer);

        void onTouchOutSide();

        /**
         * Sent only when the gesture actually moved, scaled or rotated the layer.
         */
        void onLayerTouchUp(ZSLayer layer);

        void onLayerMirror(ZSLayer layer);
    }

    /**
     * The longest gap, in milliseconds, between two downs on the same layer that still counts as a
     * double click.
     */
    private static final long DOUBLE_CLICK_MS = 300;
    /**
     * Text drawn in the scene boxes, in SceneMattingType ordinal order.
     */
    private static final String[] SCENE_LABELS = {"抠像", "实景", "商品"};

    private LSOCameraLive player;
    private OnLayerTouchListener listener;
    private boolean disableSelectLine;
    /**
     * False by default, so onTouchEvent ignores every touch until setTouchEnable(true) is called.
     */
    private boolean touchEnable;
    private boolean showDelIcon, showEdtIcon, showFullscreenIcon, showOrderIcon;
    private SceneMattingType mattingType;
    /**
     * When the GOODS scene is chosen, greenMatting is set to true only if this value is 1.
     */
    private int colorExtractType;
    private boolean greenMatting;
    /**
     * Toggled by the fullscreen icon, and reset to false whenever a different layer gets selected.
     */
    private boolean fullscreen;

    private ZSLayer selected;
    /**
     * Together with lastDownLayer, the previous ACTION_DOWN is remembered to detect a double
     * click.
     */
    private long lastDownMs;
    private ZSLayer lastDownLayer;
    /**
     * Set once the current gesture changes the layer; it decides whether onLayerTouchUp fires.
     */
    private boolean moved;
    /**
     * The finger position the one-finger drag measures from; it is re-based when a finger lifts
     * during a two-finger gesture.
     */
    private float downX, downY;
    private LSOPoint startCenter;
    /**
     * The baseline for a two-finger gesture; startDistance of 0 means no scale or rotate is
     * active.
     */
    private float startDistance, startAngle, startWidth, startHeight, startRotation;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LSOLayerTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        // Sizes are given in dp and converted with the display density; for example, 2 dp at
        // density 3 is a 6 px stroke.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    /** The composition whose layers are edited; allLayerTouch lets every layer take touches. */
    public void setTouchPlayer(LSOCameraLive player, boolean allLayerTouch) {
        this.player = player;
        // The flag is stored on the camera view, which hands it to its runnable now, or later when
        // start() builds the runnable.
        if (player != null) player.setAllLayerTouchEnable(allLayerTouch);
    }

    public void setDisableSelectLine(boolean disable) {
        disableSelectLine = disable;
        invalidate();
    }

    public void setOnLayerTouchListener(OnLayerTouchListener listener) {
        this.listener = listener;
    }

    public boolean isShowDelIcon() { return showDelIcon; }

    /**
     * Every icon setter redraws at once. The same flags also decide what iconAt can hit, so a
     * hidden icon is never clickable.
     */
    public void setShowDelIcon(boolean show) { showDelIcon = show; invalidate(); }

    public boolean isShowEdtIcon() { return showEdtIcon; }

    public void setShowEdtIcon(boolean show) { showEdtIcon = show; invalidate(); }

    public boolean isShowFullscreenIcon() { return showFullscreenIcon; }

    public void setShowFullscreenIcon(boolean show) { showFullscreenIcon = show; invalidate(); }

    public boolean isShowOrderIcon() { return showOrderIcon; }

    public void setShowOrderIcon(boolean show) { showOrderIcon = show; invalidate(); }

    public boolean isTouchEnable() { return touchEnable; }

    public void setTouchEnable(boolean enable) { touchEnable = enable; }

    /** Shows the matting scenes of a product-video layer, the current one marked. */
    public void setShowMattingIcon(SceneMattingType type, int colorExtractType, boolean isGreenMatting) {
        // A non-null type both draws the three scene boxes and makes them hit-testable;
        // resetLayerIcon sets it back to null.
        mattingType = type;
        this.colorExtractType = colorExtractType;
        greenMatting = isGreenMatting;
        invalidate();
    }

    /** Hides every icon. */
    public void resetLayerIcon() {
        showDelIcon = showEdtIcon = showFullscreenIcon = showOrderIcon = false;
        mattingType = null;
        invalidate();
    }

    /** Drops the selection and its icons (after layers were released or hidden). */
    public void clearAllLayers() {
        // Forgetting lastDownLayer as well means the next tap selects afresh and cannot count as a
        // double click.
        selected = null;
        lastDownLayer = null;
        resetLayerIcon();
    }

    private float iconRadius() {
        // 12 dp in pixels; iconAt enlarges it 1.5 times for hit testing.
        return 12 * getResources().getDisplayMetrics().density;
    }

    private RectF scenesRect(LSORect r, int i) {
        // Three boxes, each 44 dp wide and one icon diameter tall, form a row centered under the
        // layer rect. For example, with x=100, width=200 and density 1, the lefts are 200-66+44i,
        // giving 134, 178 and 222. The top sits 6 px below the rect's bottom edge.
        float w = 44 * getResources().getDisplayMetrics().density, h = 2 * iconRadius();
        float left = r.x + r.width / 2 - 1.5f * w + i * w;
        float top = r.y + r.height + iconRadius() / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private static boolean near(float x, float y, float cx, float cy, float radius) {
        // A square test rather than a circle: both axis distances must be within the radius.
        return Math.abs(x - cx) <= radius && Math.abs(y - cy) <= radius;
    }

    /** The icon of the selected layer under the point, as 0-3 (del, edt, fullscreen, order), 10+scene, or -1. */
    private int iconAt(float x, float y) {
        if (selected == null) return -1;
        // Uses the axis-aligned rect. The frame is drawn rotated, but the icon positions and hit
        // squares are not rotated.
        LSORect r = selected.getCurrentRectInView();
        float rad = iconRadius() * 1.5f;
        // Icons are checked in the order delete, edit, fullscreen, order, then scenes, so where
        // hit squares overlap the earlier icon wins. At density 1 each square extends 18 px, so on
        // a layer narrower than 36 px the delete icon covers the edit icon.
        if (showDelIcon && near(x, y, r.x, r.y, rad)) return 0;
        if (showEdtIcon && near(x, y, r.x + r.width, r.y, rad)) return 1;
        if (showFullscreenIcon && near(x, y, r.x, r.y + r.height, rad)) return 2;
        if (showOrderIcon && near(x, y, r.x + r.width, r.y + r.height, rad)) return 3;
        if (mattingType != null) {
            for (int i = 0; i < 3; i++) {
                if (scenesRect(r, i).contains(x, y)) return 10 + i;
            }
        }
        return -1;
    }

    private void clickIcon(int icon) {
        // With no listener set, the method returns before any state changes, so even fullscreen
        // and the matting choice stay as they are.
        ZSLayer layer = selected;
        if (listener == null) return;
        switch (icon) {
            case 0: listener.onLayerDeleted(layer); break;
            case 1: listener.onLayerEdt(layer); break;
            case 2:
                // Flipped before reporting, so the listener gets the new state and onDraw shows
                // the other label.
                fullscreen = !fullscreen;
                listener.onFullscreen(layer, fullscreen);
                break;
            case 3: listener.onLayerOrder(layer); break;
            default:
                // Scene icons are 10, 11 and 12, mapped back to ordinals 0 to 2; for example, 12
                // gives GOODS.
                mattingType = SceneMattingType.values()[icon - 10];
                // Only GOODS recomputes greenMatting; the other scenes keep the value last passed
                // to setShowMattingIcon.
                if (mattingType == SceneMattingType.GOODS) greenMatting = colorExtractType == 1;
                invalidate();
                listener.onMattingChange(layer, mattingType, greenMatting);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from the down event declines the whole gesture, so none of its later
        // events reach this view.
        if (!touchEnable || player == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Icons are tested before layers, so a tap on an icon never changes the selection
                // or starts a drag.
                int icon = iconAt(x, y);
                if (icon >= 0) {
                    moved = false;
                    clickIcon(icon);
                    return true;
                }
                ZSLayer layer = player.getTouchPointLayer(x, y);
                long now = System.currentTimeMillis();
                moved = false;
                downX = x;
                downY = y;
                // Tapping empty space deselects the layer and forgets the last down, which also
                // breaks any double-click sequence.
                if (layer == null) {
                    selected = null;
                    lastDownLayer = null;
                    invalidate();
                    if (listener != null) listener.onTouchOutSide();
                    return true;
                }
                // A double click needs the same layer object both times and at most 300 ms between
                // downs; downs at 1000 and 1250 ms count, but 1000 and 1301 ms do not.
                boolean doubleClick = layer == lastDownLayer && now - lastDownMs <= DOUBLE_CLICK_MS;
                // Updated on every down, so a third quick tap is checked against the second one
                // and can fire another double click.
                lastDownLayer = layer;
                lastDownMs = now;
                // The center the one-finger drag offsets from.
                startCenter = layer.getCenterPositionInView();
                // onLayerSelected fires only when the layer changes; tapping the already-selected
                // layer can trigger only the double click.
                if (layer != selected) {
                    selected = layer;
                    fullscreen = false;
                    if (listener != null) listener.onLayerSelected(layer);
                }
                if (doubleClick && listener != null) listener.onLayerDoubleClick(layer);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Baselines are captured only when the second finger lands; a third finger leaves
                // them unchanged.
                if (selected != null && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startWidth = selected.getScaleWidth();
                    startHeight = selected.getScaleHeight();
                    startRotation = selected.getRotation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) return true;
                // startDistance > 0 both guards the division and shows that a two-finger baseline
                // exists.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Size follows the finger-spread ratio. For example, a 200x100 layer with
                    // fingers going from 100 px apart to 150 px apart gives a ratio of 1.5 and a
                    // size of 300x150.
                    float ratio = distance(event) / startDistance;
                    float w = startWidth * ratio, h = startHeight * ratio;
                    // Rotation moves opposite to the finger angle change: a start of 10 degrees
                    // with fingers turning from 0 to 30 degrees gives -20.
                    float rotate = startRotation - (angle(event) - startAngle);
                    selected.setScaledValue(w, h);
                    selected.setRotation(rotate);
                    moved = true;
                    if (listener != null) listener.onLayerScaleRotate(selected, w, h, rotate);
                } else if (event.getPointerCount() == 1 && startCenter != null) {
                    // The drag is absolute from the down point. For example, center (300, 400),
                    // down at (310, 420) and finger now at (350, 420) give a new center of (340,
                    // 400).
                    float cx = startCenter.x + x - downX, cy = startCenter.y + y - downY;
                    selected.setCenterPositionInView(cx, cy);
                    moved = true;
                    if (listener != null) listener.onLayerMove(selected, cx, cy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left keeps moving the layer from where it is now.
                startDistance = 0;
                if (selected != null) {
                    // The index of the pointer that stays: 1 when pointer 0 lifted, otherwise 0.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    startCenter = selected.getCenterPositionInView();
                    downX = event.getX(keep);
                    downY = event.getY(keep);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both baselines are cleared so a later gesture cannot reuse them.
                startDistance = 0;
                startCenter = null;
                // A plain tap that changed nothing does not report onLayerTouchUp.
                if (selected != null && moved && listener != null) listener.onLayerTouchUp(selected);
                return true;
        }
        return true;
    }

    private static float distance(MotionEvent e) {
        // The distance between pointers 0 and 1, so the event must hold at least two pointers.
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(MotionEvent e) {
        // The angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180, with y
        // growing downward.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A released layer draws nothing, even while it is still selected.
        if (selected == null || selected.isReleased()) return;
        LSORect r = selected.getCurrentRectInView();
        if (!disableSelectLine) {
            canvas.save();
            // Rotating about the rect center tilts only the frame; restore returns the canvas
            // unrotated before the icons are drawn.
            canvas.rotate(selected.getRotation(), r.x + r.width / 2, r.y + r.height / 2);
            canvas.drawRect(r.x, r.y, r.x + r.width, r.y + r.height, linePaint);
            canvas.restore();
        }
        if (showDelIcon) drawIcon(canvas, r.x, r.y, Color.rgb(220, 50, 50), "删");
        if (showEdtIcon) drawIcon(canvas, r.x + r.width, r.y, Color.rgb(40, 110, 220), "编");
        if (showFullscreenIcon) drawIcon(canvas, r.x, r.y + r.height, Color.rgb(30, 150, 70), fullscreen ? "原" : "全");
        if (showOrderIcon) drawIcon(canvas, r.x + r.width, r.y + r.height, Color.rgb(220, 130, 20), "序");
        if (mattingType != null) {
            for (int i = 0; i < 3; i++) {
                RectF b = scenesRect(r, i);
                // The current scene's box is green and the others are grey.
                iconPaint.setColor(mattingType.ordinal() == i ? Color.rgb(30, 150, 70) : Color.rgb(90, 90, 90));
                canvas.drawRect(b, iconPaint);
                canvas.drawText(SCENE_LABELS[i], b.centerX(), b.centerY() + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }

    private void drawIcon(Canvas canvas, float cx, float cy, int color, String word) {
        iconPaint.setColor(color);
        canvas.drawCircle(cx, cy, iconRadius(), iconPaint);
        // Shifting the baseline down by a third of the text size roughly centers the glyph
        // vertically in the circle.
        canvas.drawText(word, cx, cy + textPaint.getTextSize() / 3, textPaint);
    }
}
