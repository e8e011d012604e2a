/*
 * Wraps the activity so that running the returned Runnable calls its afterCreate method once, with
 * no arguments and no result.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicQueryTask implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicQueryTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicQueryTask(activity);
    }

    @Override
    public void run() {
        activity.afterCreate();
    }
}
