/*
 * A done callback that passes the weakly held AdActivity to AdActivity.onSkipFinish when the skip
 * flow completes. If the activity has already been collected, it does nothing.
 */
package com.renvozo.business.ads.core.activity;

import com.renvozo.business.ads.core.callback.DoneCallback;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.lang.ref.WeakReference;

class SkipFinishCallback implements DoneCallback {
    final WeakReference<AdActivity> activityRef;

    SkipFinishCallback(AdActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onDone() {
        if (AdActivity.isDebug()) {
            LogUtils.debug("AdActivity", "AdActivity SkipFinishCallback onFinish\uff0c mAdActivityRef.get() : " + activityRef.get());
        }
        if (activityRef.get() != null) {
            AdActivity.onSkipFinish(activityRef.get());
        }
    }
}
