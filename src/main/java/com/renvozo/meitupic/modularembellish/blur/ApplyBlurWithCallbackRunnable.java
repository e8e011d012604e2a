/*
 * Runnable posted to the UI thread after a blur pass: when applyBlur is set, it copies the
 * renderer callback's result bitmap into the MaskEffect, then runs the optional onFinish.
 */
package com.renvozo.meitupic.modularembellish.blur;

final class ApplyBlurWithCallbackRunnable implements Runnable {
    private final BlurTaskDialog target;
    private final boolean applyBlur;
    private final Runnable onFinish;

    private ApplyBlurWithCallbackRunnable(BlurTaskDialog target, boolean applyBlur, Runnable onFinish) {
        this.target = target;
        this.applyBlur = applyBlur;
        this.onFinish = onFinish;
    }

    public static Runnable wrap(BlurTaskDialog target, boolean applyBlur, Runnable onFinish) {
        return new ApplyBlurWithCallbackRunnable(target, applyBlur, onFinish);
    }

    @Override
    public void run() {
        // BlurTaskDialog passes its isForPreview flag here, so only preview passes store the
        // renderer's result; onFinish runs in both cases and may be null.
        if (this.applyBlur) {
            this.target.maskEffect.setResultBitmap(this.target.maskEffect.callback.getResultBitmap());
        }
        if (this.onFinish != null) {
            this.onFinish.run();
        }
    }
}
