/*
 * Running this Runnable calls the activity's refreshMosaic once, the same single call that
 * MosaicUpdateTaskOne and MosaicUpdateTaskTwo make.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicUpdateTaskThree implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicUpdateTaskThree(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicUpdateTaskThree(activity);
    }

    @Override
    public void run() {
        activity.refreshMosaic();
    }
}
