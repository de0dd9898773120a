package com.evrarel.lonpic.listener;

import com.evrarel.lonpic.adapter.BorderConfigAdapter.ConfigViewHolder;

/**
 * Receives lifecycle events of a border config view holder as the list attaches, detaches or
 * recycles it.
 */
public interface ItemStateListener {
    void onAttached(ConfigViewHolder holder);
    void onDetached(ConfigViewHolder holder);
    void onRecycled(ConfigViewHolder holder);
}
