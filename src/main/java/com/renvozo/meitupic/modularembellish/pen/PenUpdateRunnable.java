/*
 * Wraps IMGMagicPenActivity.updatePen for one stored activity in a Runnable, so the update can be
 * posted and run later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenUpdateRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenUpdateRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new PenUpdateRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.updatePen(this.activity);
    }
}
