/*
 * Wraps IMGMagicPenActivity.resetPen for one stored activity in a Runnable, so the reset can be
 * queued and run later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenResetRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenResetRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new PenResetRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.resetPen(this.activity);
    }
}
