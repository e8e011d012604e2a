/*
 * Running this Runnable calls the activity's onOpenMaterialCenter with no arguments, the same
 * single call that RefreshMosaicTask makes.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class ResetMosaicTask implements Runnable {

    private final IMGMosaicActivity activity;

    private ResetMosaicTask(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMosaicActivity activity) {
        return new ResetMosaicTask(activity);
    }

    @Override
    public void run() {
        activity.onOpenMaterialCenter();
    }
}
