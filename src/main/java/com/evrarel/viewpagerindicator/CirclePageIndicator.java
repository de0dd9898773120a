package com.evrarel.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of a ViewPager's adapter in a centred row, with the current page's
 * circle in the fill color. Circles are one radius apart, edge to edge.
 */
public class CirclePageIndicator extends View {

    private float radius;
    private int pageColor = Color.argb(255, 0xcc, 0xcc, 0xcc);
    private int fillColor = Color.argb(255, 0xff, 0xff, 0xff);
    private float strokeWidth = 0;
    private ViewPager viewPager;
    private int currentPage = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Kept as a field so it can be removed again when another pager, or the same one, is set.
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // Only a color changes, so no new layout is needed.
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Default radius of 3 dp until setRadius is called.
        this.radius = 3 * getResources().getDisplayMetrics().density;
    }

    /**
     * Radius in px.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        // The row's size depends on the radius, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    /**
     * Stroke width in px around each page circle, drawn in the fill color; 0 or less draws none.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        requestLayout();
        invalidate();
    }

    /**
     * Follows the given pager; a previously set pager stops being followed. Call it again after
     * replacing the pager's adapter so the row is measured for the new page count.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Removing first also keeps the same pager from holding the listener twice.
            this.viewPager.removeOnPageChangeListener(this.pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this.pageListener);
            // onPageSelected fires only on a change, so the current page is read once here.
            this.currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = this.viewPager == null ? null : this.viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Diameter of one circle including the half of the stroke lying outside it. */
    private float getCircleSize() {
        // The stroke is centred on the edge, so its full width adds to the diameter. Example:
        // radius 6 with stroke 2 gives 14.
        return 2 * this.radius + Math.max(this.strokeWidth, 0);
    }

    /** Width of a row of count circles, one radius apart. */
    private float getRowWidth(int count) {
        // Example: three circles of radius 6 without stroke need 3 x 12 + 2 x 6 = 48 px.
        return count * getCircleSize() + (count - 1) * this.radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float size = getCircleSize();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (count > 0) {
            // Rounded up so a fractional row is not cut off.
            width += (int) Math.ceil(getRowWidth(count));
            height += (int) Math.ceil(size);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        // The negated test also stops on a NaN radius.
        if (count < 1 || !(this.radius > 0)) {
            return;
        }
        float size = getCircleSize();
        // Centre to centre, for example 12 + 6 = 18 for radius 6.
        float step = size + this.radius;
        float rowWidth = getRowWidth(count);
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row is centred in the space left by the padding.
        float firstX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + size / 2;
        float cy = getPaddingTop() + innerHeight / 2;
        // currentPage can lie outside the adapter after it shrinks.
        int selected = Math.min(Math.max(this.currentPage, 0), count - 1);

        for (int i = 0; i < count; i += 1) {
            float cx = firstX + i * step;
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(i == selected ? this.fillColor : this.pageColor);
            canvas.drawCircle(cx, cy, this.radius, this.paint);
            if (this.strokeWidth > 0) {
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(this.strokeWidth);
                this.paint.setColor(this.fillColor);
                // The ring is drawn over the fill, around the selected circle too.
                canvas.drawCircle(cx, cy, this.radius, this.paint);
            }
        }
    }
}
