/*
 * prepare resolves an Intent into the cloud filter module once, and getTargetIntent hands out
 * copies of it. prepare first checks through the package manager that the processing activity
 * exists, then asks the module for its intent by reflection. getTargetIntent and reset read and
 * clear the same static field, and all three methods synchronize on the class.
 */
package com.renvozo.meitupic.bridge;

import android.content.ComponentName;
import android.content.Intent;

import com.renvozo.library.application.BaseApplication;

/**
 * Decides where the album sends a picture for the cloud filter: straight to the processing screen
 * when the cloud filter module declares it, otherwise (null target) to the module's index page.
 */
public class CloudFilterRouter {
    private static final String PROCESS_ACTIVITY = "com.renvozo.meitupic.modularcloudfilter.ui.CloudFilterProcessActivity";
    private static final String CLOUD_FILTER_UTILS = "com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils";
    /**
     * Null means there is no direct target: not prepared, reset, module missing, or its call
     * failed.
     */
    private static Intent target;

    /**
     * Runs off the main thread before {@link #getTargetIntent}.
     */
    public static synchronized void prepare() {
        Intent intent = new Intent().setComponent(new ComponentName(BaseApplication.getApplication(), PROCESS_ACTIVITY));
        // Cleared first, so a failed check or lookup never leaves an older target in place.
        target = null;
        if (BaseApplication.getApplication().getPackageManager().resolveActivity(intent, 0) != null) {
            try {
                // The module's own intent carries the processing page and the prepared picture.
                target = (Intent) Class.forName(CLOUD_FILTER_UTILS).getMethod("getProcessIntent", boolean.class).invoke(null, false);
            } catch (Exception e) {
                // Any reflective failure, including a missing class or method or a non-Intent
                // result, leaves no target.
                target = null;
            }
        }
    }

    public static synchronized Intent getTargetIntent(boolean newTask) {
        if (target == null) {
            return null;
        }
        // Returns a copy, so the added flag never changes the cached intent.
        Intent intent = new Intent(target);
        if (newTask) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Forgets the prepared target, e.g. after the chosen filter changed.
     */
    public static synchronized void reset() {
        target = null;
    }
}
