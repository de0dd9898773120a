/*
 * A LinearLayoutManager that can enlarge the area laid out beyond the screen and that lands smooth
 * scrolls with the target item at the start of the list. setExtraLayoutSpace feeds
 * getExtraLayoutSpace, which RecyclerView asks while laying out. smoothScrollToPosition builds a
 * PositionSmoothScroller on each call, and that scroller asks the outer manager for the scroll
 * direction.
 */
package com.evrarel.lonpic.custom;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class DesignLinearLayoutManager extends LinearLayoutManager {

    /**
     * -1, like 0 or any other non-positive value, means the superclass default is used.
     */
    private int extraLayoutSpace = -1;
    /**
     * When false, both scroll directions are refused whatever the orientation.
     */
    private boolean scrollEnabled = true;

    public DesignLinearLayoutManager(Context context) {
        this(context, LinearLayoutManager.VERTICAL, false);
    }

    public DesignLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Only a positive value overrides. For example, 600 lays out 600 extra pixels, while 0
        // falls back to the default.
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        }
        return super.getExtraLayoutSpace(state);
    }

    private class PositionSmoothScroller extends LinearSmoothScroller {

        public PositionSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return DesignLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // Snapping to the start aligns the target's top with the list's top rather than
            // stopping at the nearest edge where it first becomes visible.
            return SNAP_TO_START;
        }

    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new PositionSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
