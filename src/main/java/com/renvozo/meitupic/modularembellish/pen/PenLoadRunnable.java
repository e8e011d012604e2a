/*
 * Wraps IMGMagicPenActivity.loadPen for one stored activity in a Runnable, so the load can be
 * queued and executed later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenLoadRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenLoadRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new PenLoadRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.loadPen(this.activity);
    }
}
