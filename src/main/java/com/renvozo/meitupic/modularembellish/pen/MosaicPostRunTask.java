/*
 * Defers the activity's postRun call into a Runnable; the task keeps only the activity reference
 * and passes no arguments.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicPostRunTask implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicPostRunTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicPostRunTask(activity);
    }

    @Override
    public void run() {
        activity.postRun();
    }
}
