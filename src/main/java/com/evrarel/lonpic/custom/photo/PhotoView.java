package com.evrarel.lonpic.custom.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that draws its photo through a matrix. The base matrix makes the photo cover the view,
 * centred, like centerCrop; the user matrix holds the pan, pinch-zoom and rotation on top of it, in
 * view coordinates.
 */
public class PhotoView extends ImageView {

    /**
     * Two pointers closer than this give no zoom step, so a tiny distance cannot blow the scale up.
     */
    private static final float MIN_PINCH_DISTANCE = 10f;

    /**
     * The base matrix is rebuilt on every configure. The user matrix survives size changes and is
     * cleared only for a new drawable, a reset or a restore. The draw matrix is their product.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    private float[] values = new float[9];
    private int[] location = new int[2];

    private TwoFingerRotateDetector rotateDetector;
    /**
     * True from a down seen by this view until the gesture ends, so moves that started elsewhere
     * are ignored.
     */
    private boolean tracking;
    /**
     * Set when the pointer set changes; the next move only records positions instead of moving.
     */
    private boolean rebase;
    /**
     * In view coordinates with the offset included. lastDistance is 0 while only one pointer is
     * down.
     */
    private float lastX, lastY, lastDistance;
    /**
     * Added to event coordinates to get view coordinates, see onTouchEvent.
     */
    private float offsetX, offsetY;

    private Info restoreInfo;
    /**
     * Set by applyRestoreInfo; the stored info is applied to every drawable set until the user
     * moves the photo, rotates it, or the view is reset.
     */
    private boolean restorePending;

    private RotateListener rotateListener = new RotateListener() {
        @Override
        public void onRotate(float rotateDegree, float px, float py) {
            // The pivot gets the same offset as the pan positions, so it lands in view
            // coordinates. Nothing is settled here; onTouchUp settles once the fingers lift.
            userMatrix.postRotate(rotateDegree, px + offsetX, py + offsetY);
            updateMatrix();
        }
    };

    public PhotoView(Context context) {
        super(context);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Any scale type from the layout is replaced; the matrix is all that places the photo.
        setScaleType(ScaleType.MATRIX);
        rotateDetector = new TwoFingerRotateDetector(rotateListener);
    }

    /**
     * A different drawable starts untransformed, or as the pending restore info says.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Compared before super replaces it, so setting the same drawable again keeps the current
        // transform.
        boolean changed = drawable != getDrawable();
        super.setImageDrawable(drawable);
        // ImageView's constructor sets the src drawable before the fields here are assigned.
        if (userMatrix == null || !changed) {
            return;
        }
        // A gesture under way does not carry over onto the new photo.
        tracking = false;
        userMatrix.reset();
        configure();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The covering fit depends on the size, so configure rebuilds the base matrix and
        // reapplies any pending restore. settle then pulls back any edge left empty.
        configure();
    }

    /**
     * One finger pans; two fingers pan with their midpoint, zoom around it and rotate about it.
     * Events are always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // A down alone ends a pending restore, even if the photo is never moved.
        if (action == MotionEvent.ACTION_DOWN) {
            tracking = true;
            restorePending = false;
        }
        if (!tracking || !isReady()) {
            return true;
        }

        // DesignActivity passes the activity's own events on unchanged, in window coordinates.
        // Raw minus local is where the event's origin lies on screen, so this offset maps both
        // window and view events to view coordinates.
        getLocationOnScreen(location);
        // Example: the view sits at screen y 300 in a window at screen y 0. A window event at y
        // 500 has raw y 500, so offsetY is 500 - 500 - 300 = -300 and the view y is 200. The
        // view's own event at y 200 gives 500 - 200 - 300 = 0.
        offsetX = event.getRawX() - event.getX() - location[0];
        offsetY = event.getRawY() - event.getY() - location[1];

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordPointers(event);
                rebase = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A lifting pointer is still in its own event, so positions are taken at the next
                // move.
                rebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rebase) {
                    recordPointers(event);
                    rebase = false;
                    break;
                }
                // The previous midpoint and distance, saved before recordPointers overwrites them.
                float x = lastX, y = lastY, distance = lastDistance;
                recordPointers(event);
                userMatrix.postTranslate(lastX - x, lastY - y);
                // Both distances must exceed the minimum, so a frame with one finger (distance 0)
                // cannot zoom.
                if (event.getPointerCount() > 1 && distance > MIN_PINCH_DISTANCE && lastDistance > MIN_PINCH_DISTANCE) {
                    // Example: fingers 200 px apart, then 220 px apart, scale by 1.1 about the new
                    // midpoint.
                    float factor = lastDistance / distance;
                    userMatrix.postScale(factor, factor, lastX, lastY);
                }
                updateMatrix();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                return true;
        }

        // Rotation comes after the pan, so it turns about where the midpoint is now.
        rotateDetector.handleTouchEvent(event);
        return true;
    }

    /**
     * Keeps the midpoint of pointers 0 and 1 (or pointer 0 alone) in view coordinates, and their
     * distance.
     */
    private void recordPointers(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            // Only pointers 0 and 1 count; a third finger moves nothing.
            lastX = (event.getX(0) + event.getX(1)) / 2f + offsetX;
            lastY = (event.getY(0) + event.getY(1)) / 2f + offsetY;
            lastDistance = (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        } else {
            lastX = event.getX() + offsetX;
            lastY = event.getY() + offsetY;
            lastDistance = 0;
        }
    }

    /**
     * Ends the gesture and settles the photo at once, so it covers the view with no empty edge.
     * DesignActivity calls this on every finger-up, also when the finger left the view.
     */
    public void onTouchUp() {
        tracking = false;
        rebase = false;
        settle();
    }

    /**
     * Turns the photo clockwise by 90 degrees about the view's centre, then settles it.
     */
    public void rotate() {
        if (!isReady()) {
            return;
        }
        // A quarter turn counts as a user change, so the stored info is no longer reapplied.
        restorePending = false;
        userMatrix.postRotate(90, getWidth() / 2f, getHeight() / 2f);
        // After a quarter turn the photo's width faces the view's height, so settle often has to
        // scale it up again.
        settle();
    }

    /**
     * Ends any gesture in progress and leaves the photo settled, so a snapshot of the view is
     * stable.
     */
    public void finishEdit() {
        onTouchUp();
    }

    /**
     * Lets go of the gesture, the restore info and the drawable, so the row can be recycled.
     */
    public void release() {
        finishEdit();
        restoreInfo = null;
        restorePending = false;
        setImageDrawable(null);
    }

    /**
     * Drops the transform and any restore info; the photo shows untransformed.
     */
    public void reset() {
        tracking = false;
        restoreInfo = null;
        restorePending = false;
        userMatrix.reset();
        configure();
    }

    /**
     * Only stores a copy; applyRestoreInfo applies it. Null means the photo starts untransformed.
     */
    public void setRestoreInfo(Info info) {
        // The copy keeps later changes to the caller's object out of the stored state.
        restoreInfo = info == null ? null : new Info(info);
    }

    /**
     * Applies the stored info now if a drawable is there and the view has a size, and again to
     * each drawable set later, until the user changes the photo or the view is reset.
     */
    public void applyRestoreInfo() {
        // When not ready, configure does nothing, and the flag keeps the info waiting for
        // setImageDrawable or onSizeChanged.
        restorePending = true;
        configure();
    }

    /**
     * Returns a new Info of the current state. Image and clip rects are in view coordinates; the
     * crop rect and focus point are in the drawable's own coordinates, the focus point (the photo
     * point at the view's centre) as fractions of the drawable's width and height. Rotation is in
     * degrees, 0 to 360, and scale is relative to the covering fit. The reset flag means the photo
     * shows untransformed, or nothing is shown yet.
     */
    public Info getInfo() {
        if (!isReady() && restorePending && restoreInfo != null) {
            // The stored info has not been applied yet, so it still is the state.
            return new Info(restoreInfo);
        }

        RectF imageRect = new RectF();
        RectF viewRect = new RectF(0, 0, getWidth(), getHeight());
        RectF clipRect = new RectF();
        RectF cropRect = new RectF();
        PointF focusPoint = new PointF(0.5f, 0.5f);
        float rotation = 0, scale = 1;
        boolean reset = true;

        if (isReady()) {
            Drawable drawable = getDrawable();
            float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
            updateMatrix();
            imageRect.set(0, 0, dw, dh);
            drawMatrix.mapRect(imageRect);
            if (!clipRect.setIntersect(imageRect, viewRect)) {
                clipRect.setEmpty();
            }
            if (drawMatrix.invert(inverseMatrix)) {
                cropRect.set(viewRect);
                inverseMatrix.mapRect(cropRect);
                float[] centre = {getWidth() / 2f, getHeight() / 2f};
                inverseMatrix.mapPoints(centre);
                // Example: a 4000 x 3000 drawable whose point (2000, 1500) sits at the view's
                // centre gives a focus of (0.5, 0.5).
                focusPoint.set(centre[0] / dw, centre[1] / dh);
            }
            rotation = getRotationDegrees();
            // Taken from the user matrix alone, so 1 means exactly the covering fit, whatever the
            // sizes.
            scale = getScale(userMatrix);
            reset = userMatrix.isIdentity();
        }

        return new Info(imageRect, viewRect, clipRect, cropRect, focusPoint, rotation, scale,
                getScaleType(), getWidth(), getHeight(), reset);
    }

    private boolean isReady() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Fits the base matrix to the current drawable and size, applies a pending restore, and
     * settles. Does nothing until both a drawable and a size are there.
     */
    private void configure() {
        if (!isReady()) {
            return;
        }
        Drawable drawable = getDrawable();
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The larger ratio covers both sides. Example: a 4000 x 3000 drawable in a 1080 x 1920
        // view scales by 0.64 to 2560 x 1920. It is then shifted left by 740.
        float scale = Math.max(getWidth() / dw, getHeight() / dh);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);

        if (restorePending) {
            applyInfo(restoreInfo);
        }
        settle();
    }

    /**
     * Rebuilds the user matrix from scale, rotation and focus point rather than from the rects, so
     * an info still fits when the view or the loaded drawable has another size.
     */
    private void applyInfo(Info info) {
        userMatrix.reset();
        if (info == null || info.reset) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A scale of 0 or less falls back to 1.
        float scale = info.scale > 0 ? info.scale : 1f;
        userMatrix.postScale(scale, scale, cx, cy);
        // Both use the view's centre as pivot, so their order does not matter.
        userMatrix.postRotate(info.rotation, cx, cy);
        updateMatrix();

        Drawable drawable = getDrawable();
        // Fractions times the current drawable size, so the same photo point is found at any
        // resolution.
        float[] focus = {info.focusPoint.x * drawable.getIntrinsicWidth(), info.focusPoint.y * drawable.getIntrinsicHeight()};
        drawMatrix.mapPoints(focus);
        // Moves that photo point to the view's centre. settle may still shift it to fill an edge.
        userMatrix.postTranslate(cx - focus[0], cy - focus[1]);
    }

    /**
     * Scales the photo up about the view's centre if it is too small to cover the view at its
     * rotation, then shifts it until no edge of the view is left empty. A larger scale is kept.
     */
    private void settle() {
        if (!isReady()) {
            return;
        }
        Drawable drawable = getDrawable();
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        float width = getWidth(), height = getHeight();

        updateMatrix();
        float scale = getScale(drawMatrix);
        double angle = Math.toRadians(getRotationDegrees());
        float cos = (float) Math.abs(Math.cos(angle)), sin = (float) Math.abs(Math.sin(angle));
        // Size of the view's bounding box seen in the photo's own (rotated) frame.
        float minScale = Math.max((width * cos + height * sin) / dw, (width * sin + height * cos) / dh);
        if (scale < minScale) {
            float factor = minScale / scale;
            userMatrix.postScale(factor, factor, width / 2f, height / 2f);
            updateMatrix();
        }

        if (!drawMatrix.invert(inverseMatrix)) {
            return;
        }
        // The view covers only photo where all its corners, mapped into the drawable, lie inside
        // the drawable's bounds.
        RectF box = new RectF(0, 0, width, height);
        inverseMatrix.mapRect(box);
        // The photo moves opposite to the box, hence the negation. mapVectors turns drawable units
        // into view pixels without adding the translation.
        float[] shift = {-shiftInto(box.left, box.right, dw), -shiftInto(box.top, box.bottom, dh)};
        drawMatrix.mapVectors(shift);
        userMatrix.postTranslate(shift[0], shift[1]);
        updateMatrix();
    }

    /**
     * How far the span min..max must move to lie within 0..size; a span too long for it is centred.
     */
    private static float shiftInto(float min, float max, float size) {
        if (max - min >= size) {
            // Example: the span -10..110 in a size of 80 moves by -10 to -20..100, centred on 40.
            return (size - min - max) / 2f;
        } else if (min < 0) {
            return -min;
        } else if (max > size) {
            return size - max;
        }
        return 0;
    }

    /**
     * Rotation of the drawn photo in degrees, 0 to 360; the base matrix has none of its own.
     */
    private float getRotationDegrees() {
        drawMatrix.getValues(values);
        // Holds for rotation with uniform scale, where the first column is (s cos a, s sin a).
        float degrees = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
        return (degrees + 360f) % 360f;
    }

    /**
     * Scale of a matrix made of scaling, rotation and translation only.
     */
    private float getScale(Matrix matrix) {
        matrix.getValues(values);
        // Length of the first column. A scale of 2 turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2,
        // giving 2.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void updateMatrix() {
        // The base acts on drawable coordinates first and the user matrix after it, so the user
        // matrix works in view coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }
}
