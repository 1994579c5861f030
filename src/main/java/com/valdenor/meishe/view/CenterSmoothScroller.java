/*
 * Smooth scroller that brings a target item to the middle of a RecyclerView instead of stopping at
 * an edge. Once the target view is laid out, onTargetFound picks an orientation helper from the
 * layout manager's scroll axis and measures the signed gap between the item's center and the
 * container's center with distanceToCenter. It then feeds that gap to the scroll action along the
 * single scrollable axis, using the decelerating timing.
 */
package com.valdenor.meishe.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CenterSmoothScroller extends LinearSmoothScroller {

    CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int distanceToCenter = distanceToCenter(getLayoutManager(), targetView, getOrientationHelper(getLayoutManager()));
        final int time = calculateTimeForDeceleration(distanceToCenter);
        // Zero time, as for a target already centered, skips the update and leaves the action as
        // it was.
        if (time > 0) {
            if (getLayoutManager().canScrollVertically()) {
                action.update(0, distanceToCenter, time, mDecelerateInterpolator);
            } else {
                action.update(distanceToCenter, 0, time, mDecelerateInterpolator);
            }
        }
    }

    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View child,
                                 OrientationHelper helper) {
        // Example: start 100, width 60 gives center 130; padding start 10 and space 300 give
        // center 160; the result -30 scrolls 30 px back.
        final int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedMeasurement(child) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            // Padding is ignored here, so the center is half the full end coordinate.
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return OrientationHelper.createVerticalHelper(layoutManager);
        } else if (layoutManager.canScrollHorizontally()) {
            return OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return null;
    }

}
