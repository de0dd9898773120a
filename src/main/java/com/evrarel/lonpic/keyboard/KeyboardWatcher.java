/*
 * Detects the soft keyboard by adding an invisible, 1px wide, full-height overlay window and
 * watching its height change. The overlay can be neither touched nor focused, so it does not take
 * input from the app. show must be called to add it, and hide removes it. A layout listener
 * compares the new and old bottom edges, and keyboardShown makes each transition fire only once.
 */
package com.evrarel.lonpic.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class KeyboardWatcher {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private FrameLayout overlayLayout;
    private KeyboardListener listener;
    private boolean keyboardShown = false;


    public KeyboardWatcher(Context context, KeyboardListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();

        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With width 1 and full height, the overlay covers almost nothing yet follows every change
        // in window height.
        this.layoutParams.width = 1;
        this.layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        this.overlayLayout = new FrameLayout(this.context);
        this.overlayLayout.setBackgroundColor(Color.TRANSPARENT);
        this.overlayLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (listener != null) {
                    // The overlay shrinking below 60% of its previous height means the keyboard appeared
                    if (!keyboardShown && (bottom < oldBottom && ((float) bottom / oldBottom) < 0.60f)) {
                        keyboardShown = true;
                        listener.onKeyboardShown();
                    } else if (keyboardShown && (bottom > oldBottom && ((float) oldBottom / bottom) < 0.60f)) {
                        keyboardShown = false;
                        listener.onKeyboardHidden();
                    }
                }
            }
        });
    }

    public void show() {
        // Removing first means repeated show calls never add the overlay to the window twice.
        hide();
        this.windowManager.addView(this.overlayLayout, this.layoutParams);
    }

    public void hide() {
        if (this.windowManager != null && this.overlayLayout != null) {
            // removeView throws when the overlay is not attached, and that failure is swallowed,
            // so hide can be called at any time.
            try{
                this.windowManager.removeView(this.overlayLayout);
            }catch (Exception ignored){}
        }
    }
}
