/*
 * Callback interface that hands a single View to its receiver on some view event.
 */
package com.evrarel.lonpic.callback;

import android.view.View;

public interface ViewCallback {
    void onViewEvent(View view);
}
