/*
 * Defers a call to the activity's dismissMosaic until whichever code receives the returned
 * Runnable runs it.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicDismissTask implements Runnable {

    private final IMGMosaicActivity activity;

    private MosaicDismissTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new MosaicDismissTask(activity);
    }

    @Override
    public void run() {
        activity.dismissMosaic();
    }
}
