/*
 * Wraps the activity so that running it calls refreshMosaic, with the same body as
 * MosaicUpdateTaskOne and MosaicUpdateTaskThree and no state beyond the activity.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicUpdateTaskTwo implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicUpdateTaskTwo(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicUpdateTaskTwo(activity);
    }

    @Override
    public void run() {
        activity.refreshMosaic();
    }
}
