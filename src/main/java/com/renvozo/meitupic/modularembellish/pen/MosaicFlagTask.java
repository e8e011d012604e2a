/*
 * Carries a visibility flag to the activity: running it calls setMosaicVisible with the value
 * chosen at creation, so true and false need separate instances.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicFlagTask implements Runnable {

    private final IMGMosaicActivity activity;
    private final boolean visible;

    private MosaicFlagTask(IMGMosaicActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    public static Runnable create(IMGMosaicActivity activity, boolean visible) {
        return new MosaicFlagTask(activity, visible);
    }

    @Override
    public void run() {
        activity.setMosaicVisible(visible);
    }
}
