/*
 * Wraps a MaskEffect in a Runnable whose run hands it to MaskEffect.finishBlur, so that call can
 * be queued for later execution.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ApplyBlurRunnable implements Runnable {
    private final MaskEffect target;

    private ApplyBlurRunnable(MaskEffect target) {
        this.target = target;
    }

    public static Runnable wrap(MaskEffect target) {
        return new ApplyBlurRunnable(target);
    }

    @Override
    public void run() {
        MaskEffect.finishBlur(this.target);
    }
}
