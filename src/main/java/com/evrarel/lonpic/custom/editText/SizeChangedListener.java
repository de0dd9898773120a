/*
 * Callback that receives a view's new and previous width and height.
 */
package com.evrarel.lonpic.custom.editText;

public interface SizeChangedListener {
    void onSizeChanged(int w, int h, int oldw, int oldh);
}
