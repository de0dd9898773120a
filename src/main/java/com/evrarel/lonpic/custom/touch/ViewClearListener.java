/*
 * Callback that receives an item view once its touch interaction finishes.
 */
package com.evrarel.lonpic.custom.touch;

import android.view.View;

public interface ViewClearListener {
    void onViewCleared(View view);
}
