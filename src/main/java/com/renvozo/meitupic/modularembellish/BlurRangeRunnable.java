/*
 * Captures an ActivityAroundBlur, an int index and a long delay through create, and each run()
 * passes all three, in that order, to ActivityAroundBlur.access$2900; the delay is only forwarded,
 * never waited on here.
 */
package com.renvozo.meitupic.modularembellish;

final class BlurRangeRunnable implements Runnable {
    private final long delay;
    private final ActivityAroundBlur blur;
    private final int index;

    private BlurRangeRunnable(ActivityAroundBlur activityAroundBlur, int index, long delay) {
        this.blur = activityAroundBlur;
        this.index = index;
        this.delay = delay;
    }

    public static Runnable create(ActivityAroundBlur activityAroundBlur, int index, long delay) {
        return new BlurRangeRunnable(activityAroundBlur, index, delay);
    }

    public void run() {
        ActivityAroundBlur.access$2900(this.blur, this.index, this.delay);
    }
}
