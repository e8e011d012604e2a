/*
 * Runnable that ActivityFilter.setLoadingVisible passes to runOnUiThread, so that
 * showProgress(enabled) is called on the UI thread.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class ActivityStateRunnable implements Runnable {

    private final ActivityFilter activity;
    private final boolean enabled;

    private ActivityStateRunnable(ActivityFilter activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    static Runnable create(ActivityFilter activity, boolean enabled) {
        return new ActivityStateRunnable(activity, enabled);
    }

    @Override
    public void run() {
        activity.showProgress(enabled);
    }
}
