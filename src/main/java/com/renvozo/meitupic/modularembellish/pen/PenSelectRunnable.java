/*
 * Captures an activity and a boolean at creation and, when run, passes both to
 * IMGMagicPenActivity.selectPen. The flag is fixed when the runnable is created, not read again at
 * run time.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenSelectRunnable implements Runnable {
    private final IMGMagicPenActivity activity;
    private final boolean enabled;

    private PenSelectRunnable(IMGMagicPenActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public static Runnable create(IMGMagicPenActivity activity, boolean enabled) {
        return new PenSelectRunnable(activity, enabled);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.selectPen(this.activity, this.enabled);
    }
}
