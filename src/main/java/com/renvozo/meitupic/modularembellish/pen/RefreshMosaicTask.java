/*
 * Wraps the activity so that running it calls onOpenMaterialCenter; ResetMosaicTask has the same
 * run body.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class RefreshMosaicTask implements Runnable {

    private final IMGMosaicActivity activity;

    private RefreshMosaicTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new RefreshMosaicTask(activity);
    }

    @Override
    public void run() {
        activity.onOpenMaterialCenter();
    }
}
