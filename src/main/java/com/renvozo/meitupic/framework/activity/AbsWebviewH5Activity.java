/*
 * Adds thread and lifecycle helpers to a redirect activity. Work can run now or be posted to the
 * main looper, and can be skipped once the screen is gone. Taps can be throttled through one clock
 * shared by all such screens.
 */
package com.renvozo.meitupic.framework.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;

/**
 * Base of the editors and material center screens, which also host web (H5) fragments: helpers
 * to run work on the main thread only while the screen is alive, toasts from any thread, and a
 * guard against repeated taps. It is a redirect activity, so an editor opened with a material's
 * redirect extras selects that material.
 */
public abstract class AbsWebviewH5Activity extends AbsRedirectModuleActivity {
    /**
     * Static, so a tap on any of these screens counts against taps on every other one.
     */
    private static long lastClickTime;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * @return this screen, or null once it is finishing or destroyed
     */
    public Activity getSafeActivity() {
        // isDestroyed exists only from API 17; below that, only isFinishing is checked.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return null;
        }
        return this;
    }

    /**
     * Runs the task now when called on the main thread, otherwise posts it there.
     */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // No liveness check is made here, unlike runOnUiThreadSafely.
            uiHandler.post(task);
        }
    }

    /**
     * Posts the task to the main thread's queue, even from the main thread.
     */
    public void postToUi(Runnable task) {
        uiHandler.post(task);
    }

    /**
     * Runs the task on the main thread unless the screen is gone by then.
     */
    public void runOnUiThreadSafely(final Runnable task) {
        runOnUiThread(() -> {
            // Checked when the task runs, not when it is queued.
            if (getSafeActivity() != null) {
                task.run();
            }
        });
    }

    public void toastOnUIThread(final String text) {
        runOnUiThreadSafely(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * @return true when the previous tap was less than intervalMillis ago
     */
    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = System.currentTimeMillis();
        // Every call moves the clock, fast or not. With 500 ms, taps 300 and 700 ms after the
        // first are both fast. A clock set back gives a negative gap, which also counts as fast.
        boolean fast = now - lastClickTime < intervalMillis;
        lastClickTime = now;
        return fast;
    }
}
