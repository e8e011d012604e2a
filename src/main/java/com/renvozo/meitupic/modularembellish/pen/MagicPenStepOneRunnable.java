/*
 * Holds an IMGMagicPenActivity so a later call to run passes it to the static
 * IMGMagicPenActivity.runStepOne; create is the only way to build one.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MagicPenStepOneRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private MagicPenStepOneRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new MagicPenStepOneRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.runStepOne(activity);
    }
}
