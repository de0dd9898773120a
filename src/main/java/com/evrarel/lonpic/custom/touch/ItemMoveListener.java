/*
 * Callbacks for moving an item between adapter positions and for swiping one away.
 */
package com.evrarel.lonpic.custom.touch;

public interface ItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemSwipe(int position);
}
