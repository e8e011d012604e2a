/*
 * A Runnable that ends the ad screen. If the activity is still alive, it releases the ad view,
 * opens the default class page when shouldJumpToDefClassPage allows it, and then finishes the
 * activity. The weak reference turns a late run into a no-op once the activity is collected.
 */
package com.renvozo.business.ads.core.activity;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.lang.ref.WeakReference;

class JumpTask implements Runnable {
    private final WeakReference<AdActivity> activityRef;

    JumpTask(AdActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void run() {
        if (AdActivity.isDebug()) {
            LogUtils.debug("AdActivity", "[CountDown3]AdActivity JumpTask run");
        }
        AdActivity tempActivity = activityRef.get();
        if (tempActivity != null) {
            // Release comes first, so the ad view is freed whether or not the jump happens.
            AdActivity.getAdView(tempActivity).release();
            if (AdActivity.shouldJumpToDefClassPage(tempActivity)) {
                if (AdActivity.isDebug()) {
                    LogUtils.debug("AdActivity", "[CountDown3]AdActivity JumpTask run, jumpToDefClassPage : " + AdActivity.isColdStartup(activityRef.get()));
                }
                AdActivity.jumpToDefClassPage(tempActivity);
            }
            if (AdActivity.isDebug()) {
                LogUtils.debug("AdActivity", "[CountDown3]AdActivity JumpTask \u51c6\u5907\u8c03 finish");
            }
            // The activity is finished on both branches, including when no default page is opened.
            tempActivity.finish();
        }
    }
}
