/*
 * Holds an IMGMagicPenActivity so a later call to run passes it to the static
 * IMGMagicPenActivity.runStepThree; create is the only way to build one.
 */
package com.renvozo.meitupic.modularembellish.pen;

final class MagicPenStepThreeRunnable implements Runnable {
    private final IMGMagicPenActivity activity;

    private MagicPenStepThreeRunnable(IMGMagicPenActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IMGMagicPenActivity activity) {
        return new MagicPenStepThreeRunnable(activity);
    }

    @Override
    public void run() {
        IMGMagicPenActivity.runStepThree(activity);
    }
}
