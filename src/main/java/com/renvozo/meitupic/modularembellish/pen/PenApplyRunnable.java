/*
 * Wraps a call to IMGMagicPenActivity.resetPen for one stored activity in a Runnable, so the call
 * can be posted or queued and run later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenApplyRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenApplyRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new PenApplyRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.resetPen(this.activity);
    }
}
