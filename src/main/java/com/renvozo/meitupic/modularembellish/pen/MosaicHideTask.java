/*
 * Defers the activity's hideMosaic call into a Runnable; each run makes one call, and the task
 * holds no other state.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicHideTask implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicHideTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicHideTask(activity);
    }

    @Override
    public void run() {
        activity.hideMosaic();
    }
}
