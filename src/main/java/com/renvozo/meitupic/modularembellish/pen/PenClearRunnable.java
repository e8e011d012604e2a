/*
 * Wraps IMGMagicPenActivity.resetPen for one stored activity in a Runnable, so the call can be
 * deferred, for example posted to another thread.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenClearRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenClearRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new PenClearRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.resetPen(this.activity);
    }
}
