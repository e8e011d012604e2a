/*
 * Turns the activity's syncMosaic call into a Runnable; each run makes one call on the activity
 * given at creation.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicSyncTask implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicSyncTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicSyncTask(activity);
    }

    @Override
    public void run() {
        activity.syncMosaic();
    }
}
