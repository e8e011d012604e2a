/*
 * Stores an ActivityAroundBlur and a long time from create; run() calls showProgressAfterDelay
 * with that value, so the delay is fixed when the Runnable is built, not when it runs.
 */
package com.renvozo.meitupic.modularembellish;

final class BlurTimeRunnable implements Runnable {
    private final ActivityAroundBlur blur;
    private final long time;

    private BlurTimeRunnable(ActivityAroundBlur activityAroundBlur, long time) {
        this.blur = activityAroundBlur;
        this.time = time;
    }

    public static Runnable create(ActivityAroundBlur activityAroundBlur, long time) {
        return new BlurTimeRunnable(activityAroundBlur, time);
    }

    public void run() {
        this.blur.showProgressAfterDelay(this.time);
    }
}
