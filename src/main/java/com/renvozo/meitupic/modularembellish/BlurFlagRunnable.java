/*
 * Binds an ActivityAroundBlur to a boolean fixed by create; each run() calls showProgress with
 * that flag, so whether progress is shown is decided when the Runnable is built.
 */
package com.renvozo.meitupic.modularembellish;

final class BlurFlagRunnable implements Runnable {
    private final ActivityAroundBlur blur;
    private final boolean flag;

    private BlurFlagRunnable(ActivityAroundBlur activityAroundBlur, boolean flag) {
        this.blur = activityAroundBlur;
        this.flag = flag;
    }

    public static Runnable create(ActivityAroundBlur activityAroundBlur, boolean flag) {
        return new BlurFlagRunnable(activityAroundBlur, flag);
    }

    public void run() {
        this.blur.showProgress(this.flag);
    }
}
