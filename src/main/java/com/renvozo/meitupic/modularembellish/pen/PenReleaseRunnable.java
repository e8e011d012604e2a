/*
 * Defers a call to the activity's releasePen method in a Runnable that holds the activity until it
 * executes, matching PenPauseRunnable.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenReleaseRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenReleaseRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(final IMGMagicPenActivity activity) {
        return new PenReleaseRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.releasePen();
    }
}
