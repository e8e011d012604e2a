/*
 * Holds an activity and a delay in milliseconds, and when run calls showAfterDelay with that
 * delay.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MosaicDelayTask implements Runnable {

    private final IMGMosaicActivity activity;
    /**
     * Fixed at creation, so every run of one instance passes the same value.
     */
    private final long delayMillis;

    private MosaicDelayTask(IMGMosaicActivity activity, long delayMillis) {
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    public static Runnable create(IMGMosaicActivity activity, long delayMillis) {
        return new MosaicDelayTask(activity, delayMillis);
    }

    @Override
    public void run() {
        activity.showAfterDelay(delayMillis);
    }
}
