/*
 * Glide transformation that redraws a bitmap with rounded corners whose radius is given in dp. It
 * reuses a same-size ARGB_8888 bitmap from Glide's pool when one is available and paints the
 * source into a rounded rectangle through a shader.
 */
package com.evrarel.lonpic.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
    private float radius = 0f;

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context);
        // Converts radiusDp to pixels using system density, e.g. 8 at density 2.0
        // gives 16px.
        radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    private Bitmap createRoundedBitmap(BitmapPool bitmapPool, Bitmap source) {

        if (source == null) {
            return null;
        }
        // Output keeps the source size and ignores outWidth and outHeight; taking a bitmap from
        // the pool avoids a fresh allocation.
        Bitmap re = bitmapPool.get(source.getWidth(),source.getHeight(),Bitmap.Config.ARGB_8888);
        if(re==null){
            re = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(re);
        Paint paint = new Paint();
        // The shader maps source pixels one to one onto a rectangle of the same size, so only the
        // rounded corner areas differ from the source.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return re;
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
        return createRoundedBitmap(bitmapPool, bitmap);
    }

    @Override
    public String getId() {
        // The cache key includes the rounded pixel radius, so different radii cache separately; a
        // radius of 16.0 gives the class name followed by 16.
        return getClass().getName() + Math.round(radius);
    }
}
