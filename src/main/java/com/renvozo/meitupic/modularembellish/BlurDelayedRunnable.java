/*
 * Captures an ActivityAroundBlur and an int index through create, and each run() passes both to
 * ActivityAroundBlur.access$3600, so the call can be handed anywhere a Runnable is accepted.
 */
package com.renvozo.meitupic.modularembellish;

final class BlurDelayedRunnable implements Runnable {
    private final ActivityAroundBlur blur;
    private final int index;

    private BlurDelayedRunnable(ActivityAroundBlur activityAroundBlur, int index) {
        this.blur = activityAroundBlur;
        this.index = index;
    }

    public static Runnable create(ActivityAroundBlur activityAroundBlur, int index) {
        return new BlurDelayedRunnable(activityAroundBlur, index);
    }

    public void run() {
        ActivityAroundBlur.access$3600(this.blur, this.index);
    }
}
