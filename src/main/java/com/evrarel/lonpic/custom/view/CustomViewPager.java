/*
 * A ViewPager whose swiping can be switched off: while paging is disabled, it neither intercepts
 * nor handles touch events, so they stay with its children.
 */
package com.evrarel.lonpic.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /*
     对ViewPager onInterceptTouchEvent方法的重写
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when disabled, the superclass never sees the event, so its drag tracking
        // is skipped too.
        return this.pagingEnabled && super.onInterceptTouchEvent(ev);
    }
    /*
     对ViewPager onTouchEvent方法的重写
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
