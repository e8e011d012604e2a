/*
 * Binds an ActivityAroundBlur to a long timestamp chosen at creation; when run, it hands both to
 * ActivityAroundBlur.access$3700 and does no timing of its own, so it can be queued like any
 * Runnable.
 */
package com.renvozo.meitupic.modularembellish;

final class BlurTimedRunnable implements Runnable {
    private final ActivityAroundBlur blur;
    private final long timestamp;

    private BlurTimedRunnable(ActivityAroundBlur activityAroundBlur, long timestamp) {
        this.blur = activityAroundBlur;
        this.timestamp = timestamp;
    }

    public static Runnable create(ActivityAroundBlur activityAroundBlur, long timestamp) {
        return new BlurTimedRunnable(activityAroundBlur, timestamp);
    }

    public void run() {
        ActivityAroundBlur.access$3700(this.blur, this.timestamp);
    }
}
