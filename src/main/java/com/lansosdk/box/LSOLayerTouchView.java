package com.lansosdk.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ObdeTix.box.ZSLayer;

/**
 * The editing overlay above an LSOCameraLive: it hit-tests touches against the composition's
 * layers, moves, scales and rotates the selected one, and draws its frame and icons.
 */
public class LSOLayerTouchView extends View {

    public enum SceneMattingType {
        MATTING, REAL_SCENE, GOODS
    }

    public interface OnLayerTouchListener {
        void onLayerSelected(ZSLayer layer);

        void onLayerScaleRotate(ZSLayer layer, float scaleWidth, float scaleHeight, float rotate);

        void onLayerMove(ZSLayer layer, float x, float y);

        void onMattingChange(ZSLayer layer, SceneMattingType sceneMattingType, boolean isGreenMatting);

        void onLayerDeleted(ZSLayer layer);

        void onLayerOrder(ZSLayer layer);

        void onFullscreen(ZSLayer layer, boolean isClk);

        void onLayerEdt(ZSLayer layer);

        void onLayerDoubleClick(ZSLayer layer);

        void onTouchOutSide();

        void onLayerTouchUp(ZSLayer layer);

        void onLayerMirror(ZSLayer layer);
    }

    private LSOCameraLive player;
    private OnLayerTouchListener listener;
    private boolean disableSelectLine;
    private boolean touchEnable;
    private boolean showDelIcon, showEdtIcon, showFullscreenIcon, showOrderIcon;
    private SceneMattingType mattingType;
    private int colorExtractType;
    private boolean greenMatting;
    private ZSLayer selected;

    public LSOLayerTouchView(Context context) {
        super(context);
    }

    public LSOLayerTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchPlayer(LSOCameraLive player, boolean allLayerTouch) {
        this.player = player;
    }

    public void setDisableSelectLine(boolean disable) {
        disableSelectLine = disable;
        invalidate();
    }

    public void setOnLayerTouchListener(OnLayerTouchListener listener) {
        this.listener = listener;
    }

    public boolean isShowDelIcon() { return showDelIcon; }

    public void setShowDelIcon(boolean show) { showDelIcon = show; invalidate(); }

    public boolean isShowEdtIcon() { return showEdtIcon; }

    public void setShowEdtIcon(boolean show) { showEdtIcon = show; invalidate(); }

    public boolean isShowFullscreenIcon() { return showFullscreenIcon; }

    public void setShowFullscreenIcon(boolean show) { showFullscreenIcon = show; invalidate(); }

    public boolean isShowOrderIcon() { return showOrderIcon; }

    public void setShowOrderIcon(boolean show) { showOrderIcon = show; invalidate(); }

    public boolean isTouchEnable() { return touchEnable; }

    public void setTouchEnable(boolean enable) { touchEnable = enable; }

    /** Shows the matting switches of a product-video layer: its scene type, colour type and whether it is keyed. */
    public void setShowMattingIcon(SceneMattingType type, int colorExtractType, boolean isGreenMatting) {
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

    /** Drops the selection. */
    public void clearAllLayers() {
        selected = null;
        resetLayerIcon();
    }
}
