/*
 * Runnable that ActivityFilter.showLoadingDelayed passes to runOnUiThread; its id field holds the
 * delay passed to that method.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class DelayedIdRunnable implements Runnable {

    private final ActivityFilter activity;
    private final long id;

    private DelayedIdRunnable(ActivityFilter activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    static Runnable create(ActivityFilter activity, long id) {
        return new DelayedIdRunnable(activity, id);
    }

    @Override
    public void run() {
        activity.showProgressAfterDelay(id);
    }
}
