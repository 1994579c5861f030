package com.lansosdk.box;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

/**
 * The TextureView the composition is shown on. Once the video (composition) size is known it
 * measures itself to that aspect inside the space it is given: ratio 0 fits inside, 1 fills
 * (cropping), any other value stretches to the space.
 */
public class LSOTextureRenderView extends TextureView {
    private int videoWidth, videoHeight;
    private int sarNum = 1, sarDen = 1;
    private int rotation;
    private int displayRatio;

    public LSOTextureRenderView(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public void setDisplayRatio(int ratio) {
        displayRatio = ratio;
        requestLayout();
    }

    public void setVideoRotation(int degree) {
        rotation = degree;
        setRotation(degree);
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            sarNum = num;
            sarDen = den;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = fitSize(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(size[0], size[1]);
        }
    }

    /** The size for the available space, or null while no video size is known. */
    int[] fitSize(int availableWidth, int availableHeight) {
        if (videoWidth <= 0 || videoHeight <= 0 || availableWidth <= 0 || availableHeight <= 0) return null;
        boolean turned = rotation == 90 || rotation == 270;
        int w = turned ? availableHeight : availableWidth;
        int h = turned ? availableWidth : availableHeight;
        if (displayRatio != 0 && displayRatio != 1) return new int[]{w, h};
        float videoAspect = (float) videoWidth * sarNum / sarDen / videoHeight;
        float spaceAspect = (float) w / h;
        boolean widthBound = displayRatio == 0 ? videoAspect > spaceAspect : videoAspect < spaceAspect;
        if (widthBound) {
            h = Math.round(w / videoAspect);
        } else {
            w = Math.round(h * videoAspect);
        }
        return new int[]{w, h};
    }
}
