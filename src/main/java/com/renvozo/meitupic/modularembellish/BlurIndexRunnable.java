/*
 * Holds an ActivityAroundBlur and an int index set once through create; each run() forwards both
 * to ActivityAroundBlur.access$2800, so the accessor always sees the index captured at creation.
 */
package com.renvozo.meitupic.modularembellish;

final class BlurIndexRunnable implements Runnable {
    private final ActivityAroundBlur blur;
    private final int index;

    private BlurIndexRunnable(ActivityAroundBlur activityAroundBlur, int index) {
        this.blur = activityAroundBlur;
        this.index = index;
    }

    public static Runnable create(ActivityAroundBlur activityAroundBlur, int index) {
        return new BlurIndexRunnable(activityAroundBlur, index);
    }

    public void run() {
        ActivityAroundBlur.access$2800(this.blur, this.index);
    }
}
