/*
 * Wraps IMGMosaicActivity.runRefreshTask in a Runnable that holds the activity, so the refresh can
 * be queued and run later.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicRefreshTask implements Runnable {
    private final IMGMosaicActivity activity;

    private MosaicRefreshTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicRefreshTask(activity);
    }

    @Override
    public void run() {
        IMGMosaicActivity.runRefreshTask(activity);
    }
}
