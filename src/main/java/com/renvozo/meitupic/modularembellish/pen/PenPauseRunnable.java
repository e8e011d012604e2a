/*
 * Defers a call to the activity's own releasePen method, making the same call as
 * PenReleaseRunnable, by holding the activity until the Runnable executes.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenPauseRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenPauseRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(final IMGMagicPenActivity activity) {
        return new PenPauseRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.releasePen();
    }
}
