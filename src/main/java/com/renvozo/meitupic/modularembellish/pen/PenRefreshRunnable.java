/*
 * Wraps IMGMagicPenActivity.refreshPen for one stored activity in a Runnable, so the refresh can
 * be posted and run later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class PenRefreshRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private PenRefreshRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new PenRefreshRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.refreshPen(this.activity);
    }
}
