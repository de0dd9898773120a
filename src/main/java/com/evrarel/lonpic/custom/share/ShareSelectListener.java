/*
 * Callback that receives the ShareInfo of the share target the user tapped.
 */
package com.evrarel.lonpic.custom.share;

import com.evrarel.lonpic.bean.ShareInfo;

public interface ShareSelectListener {
    void onShareSelected(ShareInfo shareInfo);
}
