/*
 * ItemTouchHelper callback that enables long-press drag and swipe on a RecyclerView and forwards
 * the results to an ItemMoveListener. getMovementFlags picks the drag and swipe directions from
 * the layout manager and from the two enable flags. onChildDraw fades and slides swiped items
 * itself, and clearView restores full opacity. Holders that implement DragStateListener are told
 * when an item is picked up (onSelectedChanged) and when it is released (clearView). A
 * ViewClearListener, if given, gets the item view after each interaction ends.
 */
package com.evrarel.lonpic.custom.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Required: onMove and onSwiped call it without a null check.
     */
    private final ItemMoveListener moveListener;
    private final ViewClearListener clearListener;
    private boolean swipeEnabled = true;
    private boolean dragEnabled = true;

    public ItemTouchCallback(boolean swipeEnabled,
                             boolean dragEnabled,
                             ItemMoveListener moveListener,
                             ViewClearListener clearListener) {
        this.swipeEnabled = swipeEnabled;
        this.dragEnabled = dragEnabled;
        this.moveListener = moveListener;
        this.clearListener = clearListener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // This undoes the fading applied in onChildDraw during a swipe, so a view that is reused
        // is not left partly transparent.
        viewHolder.itemView.setAlpha(1.0f);

        if (clearListener != null) {
            clearListener.onViewCleared(viewHolder.itemView);
        }

        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnded();
        }
    }

    /**
     * The drag flags depend on dragEnabled and the swipe flags on swipeEnabled.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;

        // Grid is tested first because GridLayoutManager is itself a LinearLayoutManager. Grids
        // drag in all four directions and never swipe.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();

            // Swiping runs across the scroll axis, so it never clashes with dragging along it.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = dragEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
                swipeFlags = swipeEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
                swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
            }

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        // Any other layout manager gets no drag and no swipe.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Always true: whether a swipe can happen is decided by the swipe flags from
        // getMovementFlags.
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float alpha;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The swipe flags are non-zero only for a LinearLayoutManager that is not a grid, so
            // this cast only runs for such lists.
            int orientation = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Opacity falls linearly with distance. For example, a 200px tall item dragged
                // 50px gives alpha 1 - 50/200 = 0.75, and a full-height swipe reaches 0.
                alpha = 1 - Math.abs(dY) / viewHolder.itemView.getHeight();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationY(dY);
            } else {
                alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            }

        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dropping onto an item of a different view type is refused, so items only swap with their
        // own kind.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        moveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Every non-idle state counts as a start, so onDragStarted fires for swipes as well as
        // drags.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof DragStateListener) {
                ((DragStateListener) viewHolder).onDragStarted();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is read here because the holder's layout position may be out of
        // date by then.
        moveListener.onItemSwipe(viewHolder.getAdapterPosition());
    }
}
