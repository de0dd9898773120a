package com.evrarel.lonpic.listener;

import com.evrarel.lonpic.adapter.BorderConfigAdapter.ConfigViewHolder;

/**
 * Receives taps on a border config row: its photo, its caption and its change-photo button.
 */
public interface ItemStateListener {
    void onPhotoSelected(ConfigViewHolder holder);
    void onTextSelected(ConfigViewHolder holder);
    void onChangePhoto(ConfigViewHolder holder);
}
