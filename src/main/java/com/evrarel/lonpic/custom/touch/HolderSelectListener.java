/*
 * Callback that receives the RecyclerView view holder the user selected.
 */
package com.evrarel.lonpic.custom.touch;

import android.support.v7.widget.RecyclerView;

public interface HolderSelectListener {
    void onHolderSelected(RecyclerView.ViewHolder viewHolder);
}
