package com.evrarel.lonpic.touch;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Item touch listener that turns a long press on a grid cell into a range drag. While dragging it
 * reports the range from the pressed cell to the cell under the finger, and scrolls the list when
 * the finger is near the top or bottom edge. Without a drag every event is left to the list.
 */
public class PhotoDragSelector implements RecyclerView.OnItemTouchListener {

    /**
     * Receives the drag range in adapter positions; firstIndex is the pressed cell and may be
     * larger than lastIndex when dragging backwards.
     */
    public interface DragSelectListener {
        void onDragStart();
        void onSelectChange(int firstIndex, int lastIndex);
    }

    // 边缘自动滚动区域高度(dp)与每帧最大滚动距离(dp)
    private static final int EDGE_SIZE_DP = 56;
    private static final int MAX_SCROLL_STEP_DP = 12;

    private DragSelectListener dragSelectListener;
    private boolean scrollTopEnabled = true;
    private boolean scrollBottomEnabled = true;

    private RecyclerView recyclerView;
    /**
     * Set from the down until the long press fires or is cancelled.
     */
    private boolean pressPending;
    private boolean dragging;
    /**
     * Keeps autoScrollRunnable posted at most once at a time.
     */
    private boolean autoScrolling;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private int startPosition = RecyclerView.NO_POSITION;
    /**
     * NO_POSITION forces the next updateSelection to report, even for the start cell.
     */
    private int lastPosition = RecyclerView.NO_POSITION;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so a press whose cell has gone leaves nothing pending.
            pressPending = false;
            startDrag();
        }
    };

    /**
     * Runs once per frame while the finger stays in an enabled edge zone. After each step the cell
     * under the finger is looked up again, so the range follows the content moving beneath it.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // A drag that ended between frames stops the loop here.
            int step = dragging ? computeScrollStep() : 0;
            if (step == 0) {
                autoScrolling = false;
                return;
            }
            // The finger stays still while the content moves, so the cell under it is looked up
            // after each scroll.
            recyclerView.scrollBy(0, step);
            updateSelection();
            ViewCompat.postOnAnimation(recyclerView, this);
        }
    };

    public void setDragSelectListener(DragSelectListener listener) {
        this.dragSelectListener = listener;
    }

    /**
     * Switching an edge back on during a drag restarts scrolling at once if the finger is already
     * resting in that edge zone.
     */
    public void setScrollTopEnabled(boolean enabled) {
        this.scrollTopEnabled = enabled;
        if (dragging) {
            updateAutoScroll();
        }
    }

    public void setScrollBottomEnabled(boolean enabled) {
        this.scrollBottomEnabled = enabled;
        if (dragging) {
            updateAutoScroll();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture always starts clean, even if the end of the last one was missed.
            reset();
            // Kept from the down so the runnables and reset reach the list that got this gesture.
            recyclerView = rv;
            activePointerId = e.getPointerId(0);
            downX = lastX = e.getX();
            downY = lastY = e.getY();
            // A touch that stops a fling belongs to the list, and a touch between cells has no
            // cell to press.
            if (rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && positionUnder(downX, downY) != RecyclerView.NO_POSITION) {
                pressPending = true;
                // Fires after the long-press timeout unless a move past the slop, a second finger
                // or the end of the gesture cancels it first.
                rv.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            // The down itself is never taken, so cells still receive it and can show their pressed
            // state.
            return false;
        }

        // Once dragging, the rest of the gesture is taken from the list, which sends cancel to the
        // pressed cell so it is not clicked.
        if (dragging) {
            handleDragEvent(e);
            return true;
        }

        if (pressPending) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (!trackPointer(e)) {
                        break;
                    }
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (Math.abs(lastX - downX) > slop || Math.abs(lastY - downY) > slop) {
                        cancelPress();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    cancelPress();
                    break;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Events reach here only after onInterceptTouchEvent has returned true.
        if (dragging) {
            handleDragEvent(e);
        }
    }

    /**
     * A child that keeps the gesture for itself hides the rest of it from this listener, so a
     * pending long press could otherwise fire after the finger is gone.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept && !dragging) {
            cancelPress();
        }
    }

    private void startDrag() {
        // Uses the down point; the finger has moved less than the slop since then.
        int position = positionUnder(downX, downY);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        dragging = true;
        startPosition = position;
        // Reset so the first updateSelection reports startPosition to startPosition.
        lastPosition = RecyclerView.NO_POSITION;

        // Parents such as a pager must not steal the drag once it has started.
        ViewParent parent = recyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        if (dragSelectListener != null) {
            dragSelectListener.onDragStart();
        }
        updateSelection();
        updateAutoScroll();
    }

    private void handleDragEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!trackPointer(e)) {
                    break;
                }
                updateSelection();
                updateAutoScroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting the finger that started the drag ends it, as a normal up would.
                if (e.getPointerId(e.getActionIndex()) == activePointerId) {
                    reset();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
    }

    /**
     * Takes the position of the finger that started the gesture; false when it is not in the event.
     */
    private boolean trackPointer(MotionEvent e) {
        int index = e.findPointerIndex(activePointerId);
        if (index < 0) {
            return false;
        }
        lastX = e.getX(index);
        lastY = e.getY(index);
        return true;
    }

    /**
     * Reports the range only when the finger reaches another cell; gaps between cells keep the
     * last one.
     */
    private void updateSelection() {
        int position = positionUnder(lastX, lastY);
        if (position == RecyclerView.NO_POSITION || position == lastPosition) {
            return;
        }
        lastPosition = position;
        if (dragSelectListener != null) {
            dragSelectListener.onSelectChange(startPosition, position);
        }
    }

    private void updateAutoScroll() {
        if (!autoScrolling && computeScrollStep() != 0) {
            autoScrolling = true;
            ViewCompat.postOnAnimation(recyclerView, autoScrollRunnable);
        }
    }

    /**
     * The step grows linearly from 1 px at the inner border of an edge zone to the maximum at the
     * edge and beyond it, e.g. with a density of 3, a 168 px zone and a finger 42 px from the top
     * scroll 27 px up per frame. It is 0 when that edge is disabled or the list cannot move.
     */
    private int computeScrollStep() {
        if (recyclerView == null) {
            return 0;
        }
        float density = recyclerView.getResources().getDisplayMetrics().density;
        int height = recyclerView.getHeight();
        // The cap at a quarter of the height keeps the two zones from overlapping. Example: a 400
        // px list at density 3 gets 100 px rather than 168.
        int edgeSize = Math.min((int) (EDGE_SIZE_DP * density), height / 4);
        int maxStep = (int) (MAX_SCROLL_STEP_DP * density);
        // A list under 4 px tall has no zone.
        if (edgeSize <= 0) {
            return 0;
        }

        if (lastY < edgeSize && scrollTopEnabled && recyclerView.canScrollVertically(-1)) {
            // Above the list lastY is negative, so the ratio is capped at 1. The minimum of 1 px
            // keeps the loop going at the inner border.
            float ratio = Math.min(1f, (edgeSize - lastY) / edgeSize);
            return -Math.max(1, (int) (maxStep * ratio));
        }
        if (lastY > height - edgeSize && scrollBottomEnabled && recyclerView.canScrollVertically(1)) {
            float ratio = Math.min(1f, (lastY - (height - edgeSize)) / edgeSize);
            return Math.max(1, (int) (maxStep * ratio));
        }
        return 0;
    }

    /**
     * The point is clamped into the list, so a finger dragged above or below it still picks the
     * nearest row.
     */
    private int positionUnder(float x, float y) {
        if (recyclerView == null || recyclerView.getWidth() <= 0 || recyclerView.getHeight() <= 0) {
            return RecyclerView.NO_POSITION;
        }
        // Clamped to the last pixel row and column, which still lie inside the list.
        float clampedX = Math.max(0, Math.min(x, recyclerView.getWidth() - 1));
        float clampedY = Math.max(0, Math.min(y, recyclerView.getHeight() - 1));
        View child = recyclerView.findChildViewUnder(clampedX, clampedY);
        if (child == null) {
            return RecyclerView.NO_POSITION;
        }
        // A child that is leaving the adapter gives NO_POSITION here.
        return recyclerView.getChildAdapterPosition(child);
    }

    private void cancelPress() {
        pressPending = false;
        if (recyclerView != null) {
            recyclerView.removeCallbacks(longPressRunnable);
        }
    }

    private void reset() {
        cancelPress();
        if (recyclerView != null) {
            // Without this the scroll loop would keep its next frame posted after the gesture.
            recyclerView.removeCallbacks(autoScrollRunnable);
        }
        dragging = false;
        autoScrolling = false;
        startPosition = RecyclerView.NO_POSITION;
        lastPosition = RecyclerView.NO_POSITION;
    }
}
