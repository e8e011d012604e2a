/*
 * Owned by one MtbBaseLayout. The callback reaches the layout's private refreshing flag and debug
 * switch only through its package-level static helpers.
 */
package com.renvozo.business.ads.core.view;

import com.renvozo.business.ads.core.callback.LifecycleCallback;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * Both onShow and onHide clear the refreshing flag on the held layout, so either lifecycle outcome
 * ends a refresh.
 */
class RefreshLifecycleCallback implements LifecycleCallback {
    /** 暂存MtbBaseLayout实例*/
    final MtbBaseLayout layout;

    RefreshLifecycleCallback(MtbBaseLayout layout) {
        // Fixed at construction; one callback serves every refresh of that layout.
        this.layout = layout;
    }

    @Override
    public void onShow() {
        if (MtbBaseLayout.isDebug()) {
            LogUtils.d("MtbBaseLayout", "MtbRefreshCallback refreshFail");
        }
        // With the flag false, the layout's next refresh call can start loading again.
        MtbBaseLayout.setRefreshing(layout, false);
    }

    @Override
    public void onHide() {
        if (MtbBaseLayout.isDebug()) {
            LogUtils.d("MtbBaseLayout", "MtbRefreshCallback refreshSuccess");
        }
        MtbBaseLayout.setRefreshing(layout, false);
    }
}
