/*
 * Defers a call to the activity's refreshMosaic into a Runnable; its run body is the same as in
 * MosaicUpdateTaskTwo and MosaicUpdateTaskThree.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicUpdateTaskOne implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicUpdateTaskOne(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicUpdateTaskOne(activity);
    }

    @Override
    public void run() {
        activity.refreshMosaic();
    }
}
