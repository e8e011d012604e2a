/*
 * Captures an activity and a long time value when created and, when run, passes both to
 * IMGMagicPenActivity.setPenTime. The value stays as captured even if the runnable executes later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenTimeRunnable implements Runnable {
    private final IMGMagicPenActivity activity;
    private final long time;

    private PenTimeRunnable(IMGMagicPenActivity activity, long time) {
        this.activity = activity;
        this.time = time;
    }

    public static Runnable create(IMGMagicPenActivity activity, long time) {
        return new PenTimeRunnable(activity, time);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.setPenTime(this.activity, this.time);
    }
}
