package com.evrarel.lonpic.custom.photo;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.lonpic.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics make Bitmap and Matrix compute real values instead of the legacy shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewTest {

    /**
     * Pointer index 1 in the action bits marks the second finger going down or up.
     */
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Test
    public void touchUpSettlesToCoverAtNoSmallerScale() {
        // The 100 x 100 photo fits the 200 px width as 200 x 200, centred from -50 to 150.
        PhotoView view = photoView(200, 100, 100, 100);
        long down = SystemClock.uptimeMillis();

        // A drag down past the top edge is pulled back to it on finger-up.
        touch(view, down, MotionEvent.ACTION_DOWN, 100, 50);
        // The finger moves 70 px in all, so the top goes from -50 to 20, leaving a 20 px band
        // empty above.
        touch(view, down, MotionEvent.ACTION_MOVE, 100, 110);
        touch(view, down, MotionEvent.ACTION_MOVE, 100, 120);
        assertRect(0, 20, 200, 220, view.getInfo().imageRect);
        // On finger-up the top edge is pulled back to 0.
        touch(view, down, MotionEvent.ACTION_UP, 100, 120);
        assertRect(0, 0, 200, 200, view.getInfo().imageRect);
        // Moves after the finger-up, without a new down, are ignored.
        touch(view, down, MotionEvent.ACTION_MOVE, 100, 10);
        assertRect(0, 0, 200, 200, view.getInfo().imageRect);

        // Pinching in below the covering size springs back to it; zooming in is kept.
        pinch(view, new float[]{60, 50, 140, 50}, new float[]{90, 50, 110, 50});
        assertEquals(1f, view.getInfo().scale, 0.001f);
        covers(view);
        // Fingers 40 px apart opening to 80 double the scale to 2, which is kept.
        pinch(view, new float[]{80, 50, 120, 50}, new float[]{60, 50, 140, 50});
        assertEquals(2f, view.getInfo().scale, 0.001f);
        covers(view);

        // Two fingers turned by 45 degrees: the photo grows until the turned view fits inside it.
        view.reset();
        // Points 40 px either side of the centre along 45 degrees keep the fingers 80 px apart, so
        // the gesture only turns.
        float d = 40 * (float) Math.sqrt(0.5);
        pinch(view, new float[]{60, 50, 140, 50}, new float[]{100 - d, 50 - d, 100 + d, 50 + d});
        Info turned = view.getInfo();
        assertEquals(45f, turned.rotation, 0.1f);
        // The view's 200 x 100 turned by 45 degrees spans 212 x 212; the fit showed 100 as 200.
        assertEquals(300 * Math.sqrt(0.5) / 200, turned.scale, 0.001f);
        covers(view);
    }

    @Test
    public void rotateTurnsClockwiseAboutCentreAndCovers() {
        PhotoView view = photoView(200, 100, 100, 50);
        // Turned, the 100 x 50 photo is 50 wide, so covering 200 needs 4x, twice the 2x fit; it is
        // then 400 tall, centred at 50: -150 to 250.
        view.rotate();
        Info info = view.getInfo();
        assertEquals(90f, info.rotation, 0.01f);
        assertEquals(2f, info.scale, 0.001f);
        assertRect(0, -150, 200, 250, info.imageRect);
        covers(view);
        // The photo's top-left corner has gone to the top right.
        float[] corner = {0, 0};
        // With a clockwise quarter turn the photo's top-left corner lands at the right edge.
        view.getImageMatrix().mapPoints(corner);
        assertEquals(200f, corner[0], 0.01f);
        assertEquals(-150f, corner[1], 0.01f);
    }

    @Test
    public void restoreInfoShowsTheSameTransform() {
        PhotoView edited = photoView(200, 100, 100, 100);
        // One pinch zooms, turns and moves at once, then a quarter turn, so the saved info differs
        // from a reset in every part.
        pinch(edited, new float[]{90, 50, 110, 50}, new float[]{40, 20, 150, 80});
        edited.rotate();
        Info saved = edited.getInfo();
        assertFalse(saved.reset);

        // As the editor does it: reset, store, apply, and only then the photo arrives.
        PhotoView view = photoView(200, 100, 0, 0);
        view.reset();
        // Going through a Parcel checks that writeToParcel and CREATOR carry every field the
        // restore needs.
        view.setRestoreInfo(throughParcel(saved));
        view.applyRestoreInfo();
        // The rotation is applied before any photo is set.
        assertEquals(saved.rotation, view.getInfo().rotation, 0.01f);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        RectF shown = saved.imageRect;
        assertRect(shown.left, shown.top, shown.right, shown.bottom, view.getInfo().imageRect);
        // A larger decode of the same photo shows the same part of it.
        view.setImageBitmap(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        assertRect(shown.left, shown.top, shown.right, shown.bottom, view.getInfo().imageRect);

        // No info, or a reset, means the next photo shows untransformed.
        view.setRestoreInfo(null);
        view.applyRestoreInfo();
        // Untransformed: the 100 x 100 photo fills the 200 px width and is centred in the 100 px
        // height, from -50 to 150.
        assertRect(0, -50, 200, 150, view.getInfo().imageRect);
        view.setRestoreInfo(saved);
        // A reset after storing info drops it, so the next photo again shows untransformed.
        view.reset();
        view.applyRestoreInfo();
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        assertRect(0, -50, 200, 150, view.getInfo().imageRect);
    }

    /** A laid-out view, with a blank photo of the given size unless it is 0. */
    private static PhotoView photoView(int width, int height, int photoWidth, int photoHeight) {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        if (photoWidth > 0) {
            view.setImageBitmap(Bitmap.createBitmap(photoWidth, photoHeight, Bitmap.Config.ARGB_8888));
        }
        return view;
    }

    /** Two fingers, each given as x, y, go down at from and move to to. */
    private static void pinch(PhotoView view, float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | POINTER_1, from);
        touch(view, down, MotionEvent.ACTION_MOVE, from);
        touch(view, down, MotionEvent.ACTION_MOVE, to);
        touch(view, down, MotionEvent.ACTION_POINTER_UP | POINTER_1, to);
        touch(view, down, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private static void touch(View view, long downTime, int action, float... xy) {
        MotionEvent event = TestSupport.touchEvent(downTime, action, xy);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Info throughParcel(Info info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Info read = Info.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    /** No edge of the view is empty: the view, mapped into the photo, lies inside it. */
    private static void covers(PhotoView view) {
        RectF crop = view.getInfo().cropRect;
        // The 0.01 px slack absorbs float rounding where crop edges meet photo edges exactly.
        RectF photo = new RectF(-0.01f, -0.01f, view.getDrawable().getIntrinsicWidth() + 0.01f,
                view.getDrawable().getIntrinsicHeight() + 0.01f);
        assertTrue(crop + " outside " + photo, photo.contains(crop));
    }

    private static void assertRect(float left, float top, float right, float bottom, RectF rect) {
        String message = "" + rect;
        // Half a pixel of tolerance on each edge.
        assertEquals(message, left, rect.left, 0.5f);
        assertEquals(message, top, rect.top, 0.5f);
        assertEquals(message, right, rect.right, 0.5f);
        assertEquals(message, bottom, rect.bottom, 0.5f);
    }
}
