/*
 * A RecyclerView that can swallow fling gestures. While flinging is disabled, each touch event
 * first goes through a GestureDetector whose only true-returning callback is onFling. The event
 * the detector flags is consumed before RecyclerView sees it.
 */
package com.evrarel.lonpic.custom.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DesignRecyclerView extends RecyclerView {
    private boolean flingEnabled = true;
    /**
     * Returning true from onFling is what makes GestureDetector.onTouchEvent return true for the
     * release event of a fling; the other callbacks keep their false defaults.
     */
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };
    private GestureDetector gestureDetector;

    public DesignRecyclerView(Context context) {
        super(context);
        initGestureDetector();
    }

    public DesignRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public DesignRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }

    /*
     初始化手势检测，用于识别fling手势
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), flingListener);
    }

    /*
     fling被禁用时，拦截被识别为fling的事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While flinging is enabled, the detector is not fed at all; while it is disabled, only
        // the event that ends a fling is kept from the superclass, and every other event passes
        // through.
        return (!flingEnabled && gestureDetector.onTouchEvent(ev)) ? true : super.dispatchTouchEvent(ev);
    }
    /*
     设置为false时拦截fling手势
     */
    public void setFlingEnable(boolean flingEnable) {
        flingEnabled = flingEnable;
    }
}
