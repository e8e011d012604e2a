/*
 * Defers the activity's showMosaic call into a Runnable that can be posted and run later; it holds
 * only the activity.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicShowTask implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicShowTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicShowTask(activity);
    }

    @Override
    public void run() {
        activity.showMosaic();
    }
}
