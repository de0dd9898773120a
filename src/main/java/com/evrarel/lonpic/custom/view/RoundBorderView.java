/*
 * A View that, when a positive radius is set, paints the corners outside a rounded rectangle in a
 * solid color after its normal drawing, so the content looks clipped to round corners. The mask is
 * built in an offscreen layer and merged back when the layer is restored.
 */
package com.evrarel.lonpic.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class RoundBorderView extends View {

    /**
     * Stored in pixels; setBorderRadius converts from dp.
     */
    private float borderRadius = 0;
    /**
     * Opaque white by default.
     */
    private int borderColor = Color.argb(255, 0xff, 0xff, 0xff);
    private int saveLayerId;

    private Paint paint = new Paint();

    public RoundBorderView(Context context) {
        super(context);
        init();
    }

    public RoundBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The negated test also returns for NaN, not just for zero or negative values.
        if (!(borderRadius > 0)) {
            return;
        }
        saveLayerId = canvas.saveLayer(
                0,
                0,
                getWidth(),
                getHeight(),
                null,
                Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        paint.reset();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // The rounded rectangle marks where content should stay visible; with the reset paint it
        // is drawn as an opaque mask.
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        // SRC_OUT keeps the border color only where the layer is still empty, meaning the corners
        // outside the rounded rectangle. It clears the rounded area, so that area leaves the
        // view's content untouched after the restore.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        Rect innerDrawRect = new Rect(0, 0, this.getWidth(), this.getHeight());
        canvas.drawRect(innerDrawRect, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(saveLayerId);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Takes dp and multiplies by the system density: 8 at density 3 gives 24 px. Neither setter
     * invalidates, so changes show on the next draw.
     */
    public void setBorderRadius(float borderRadius) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        this.borderRadius = borderRadius * dm.density;
    }
}
