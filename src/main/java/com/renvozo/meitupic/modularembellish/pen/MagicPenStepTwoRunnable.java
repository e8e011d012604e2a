/*
 * Holds an IMGMagicPenActivity so a later call to run passes it to the static
 * IMGMagicPenActivity.runStepTwo; create is the only way to build one.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MagicPenStepTwoRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private MagicPenStepTwoRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new MagicPenStepTwoRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.runStepTwo(activity);
    }
}
