/*
 * Links VideoBaseLayout's countdown to AdActivity's close timer. Each tick replaces the pending
 * jump with one delayed by the remaining milliseconds, so the close follows the last tick. For
 * example, ticks of 3000 and then 2000 leave one jump, due 2000 ms after the second tick.
 */
package com.renvozo.business.ads.core.activity;

import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.CountDownCallback;

class CountDownJumpCallback implements CountDownCallback {
    final AdActivity activity;

    CountDownJumpCallback(AdActivity adActivity) {
        this.activity = adActivity;
    }

    @Override
    public void onTick(long startupCountMills) {
        // Removes any pending jump first so each tick reschedules it rather than queueing another.
        AdActivity.getHandler(this.activity).removeCallbacks(this.activity.delayedRunnable);
        if (AdActivity.isDebug()) {
            LogUtils.debug("AdActivity", "[CountDown3][onRenderSuccess] startupCountMills:" + startupCountMills);
        }
        // The delayed runnable fires after the remaining countdown milliseconds.
        AdActivity.getHandler(this.activity).postDelayed(this.activity.delayedRunnable, startupCountMills);
        // Main settings are prefetched only on a cold start.
        if (AdActivity.isColdStartup(this.activity)) {
            // This runs on every tick, so on a cold start a countdown with three ticks queues
            // three PreloadTasks.
            AsyncPool.execute("AdActivity", new PreloadTask());
        }
    }
}
