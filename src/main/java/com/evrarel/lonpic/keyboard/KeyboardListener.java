/*
 * Callbacks fired when the soft keyboard appears and disappears.
 */
package com.evrarel.lonpic.keyboard;

public interface KeyboardListener {
    void onKeyboardShown();
    void onKeyboardHidden();
}
