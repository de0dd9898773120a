/*
 * Callbacks a view holder can implement to learn when a drag starts and ends.
 */
package com.evrarel.lonpic.custom.touch;

public interface DragStateListener {
    void onDragStarted();
    void onDragEnded();
}
