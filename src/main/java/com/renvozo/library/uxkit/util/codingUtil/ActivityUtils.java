/*
 * Reports whether an Activity can still be used and runs a Runnable on its UI thread only in that
 * case; runOnUiThreadIfAlive depends on isAlive for the check.
 */
package com.renvozo.library.uxkit.util.codingUtil;

import android.app.Activity;
import android.os.Build;

import com.renvozo.library.util.Debug.Debug;

public class ActivityUtils {
    public static boolean isAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17; on older releases, or if the call throws, an
        // activity that is not finishing counts as alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return !activity.isDestroyed();
            } catch (Exception ex) {
                Debug.logThrowable(ex);
            }
        }
        return true;
    }

    /**
     * activity存活的时候才执行runOnUiThread
     *
     * @param activity 要执行runOnUiThread的activity
     * @param action   要执行的逻辑
     * @return 是否执行
     */
    public static boolean runOnUiThreadIfAlive(Activity activity, Runnable action) {
        if (isAlive(activity)) {
            activity.runOnUiThread(action);
            return true;
        }
        return false;
    }
}
