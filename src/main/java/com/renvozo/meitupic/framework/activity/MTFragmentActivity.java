/*
 * Gives fragment-based editors a tap throttle and an alive check; its tap clock is separate from
 * the one in AbsWebviewH5Activity.
 */
package com.renvozo.meitupic.framework.activity;

import android.app.Activity;
import android.os.Build;

import com.renvozo.MTActivity;

/**
 * Base of the editors built on fragments: a guard against repeated taps and a check that the
 * screen is still alive.
 */
public abstract class MTFragmentActivity extends MTActivity {
    /**
     * Static, so all these screens share one tap clock.
     */
    private static long lastClickTime;

    /**
     * @return true when the previous tap was less than intervalMillis ago
     */
    public static synchronized boolean isTooOften(long intervalMillis) {
        long now = System.currentTimeMillis();
        // Updated on every call, so a run of quick taps keeps counting as too often.
        boolean often = now - lastClickTime < intervalMillis;
        lastClickTime = now;
        return often;
    }

    /**
     * @return this screen, or null once it is finishing or destroyed
     */
    public Activity getSafeActivity() {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return null;
        }
        return this;
    }
}
