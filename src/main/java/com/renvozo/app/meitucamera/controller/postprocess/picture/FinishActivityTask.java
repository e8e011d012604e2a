/*
 * Runnable that finishes the activity given to create when it runs. This lets finishing be posted
 * to a handler or view, or delayed, instead of happening at once.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;

/**
 * 结束 Activity 的 Task
 */
final class FinishActivityTask implements Runnable {

    private final Activity activity;

    private FinishActivityTask(Activity activity) {
        this.activity = activity;
    }

    public static Runnable create(Activity activity) {
        return new FinishActivityTask(activity);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
