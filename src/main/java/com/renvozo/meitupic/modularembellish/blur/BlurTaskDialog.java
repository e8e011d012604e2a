/*
 * Performs one blur pass, chosen by MaskEffect.mode, through the MaskEffect's AroundBlurRenderer
 * callback, then posts ApplyBlurWithCallbackRunnable to the MaskEffect's activity. execute2 reads
 * mode, center, pointsX/pointsY, angle and offsetProvider from the shared MaskEffect when it runs,
 * so callers must set them before the task starts. Mode 0 calls applyRingBlur around center, mode
 * 1 calls applyLinearBlur with the point arrays and angle, and mode 2 calls applyHumanBlur.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.mtxx.AppConstants;

/**
 * Runs one blur pass over a MaskEffect off the UI thread. With no renderer callback attached the
 * pass is skipped.
 */
class BlurTaskDialog extends BaseDialog {
    /**
     * isForPreview controls both the preview-only request to the renderer and whether the result
     * bitmap is copied back afterwards; applyFinal goes to the renderer unchanged.
     */
    final boolean isForPreview;
    final boolean applyFinal;
    final Runnable onFinish;
    final MaskEffect maskEffect;

    BlurTaskDialog(MaskEffect maskEffect, Context context, boolean cancelable, boolean isForPreview, boolean applyFinal, Runnable onFinish) {
        super(context, cancelable);
        this.maskEffect = maskEffect;
        this.isForPreview = isForPreview;
        this.applyFinal = applyFinal;
        this.onFinish = onFinish;
    }

    // Runs the blur for the current mode, then hands the result to the UI thread.
    @Override
    public void execute2() {
        Debug.d("EffectAroundBlur", "doBlur: around blur type: " + this.maskEffect.mode + " isForPreview: " + this.isForPreview);
        if (this.maskEffect.callback != null) {
            // One alpha value, looked up by the renderer's current blur type, is shared by all
            // three modes.
            float alpha = this.maskEffect.offsetProvider.getAlpha(this.maskEffect.callback.getBlurType());
            Debug.d("EffectAroundBlur", "doBlur: alpha " + alpha);
            if (this.maskEffect.mode == 0) {
                AroundBlurRenderer renderer = this.maskEffect.callback;
                float centerX = this.maskEffect.center.x;
                float centerY = this.maskEffect.center.y;
                boolean apply = this.applyFinal;
                // The renderer gets a preview-only request only when the caller asked for preview
                // and AppConstants.previewSupported is true; otherwise it gets false.
                boolean previewOnly = this.isForPreview && AppConstants.previewSupported;
                renderer.applyRingBlur(centerX, centerY, alpha, apply, previewOnly);
            } else if (this.maskEffect.mode == 1) {
                AroundBlurRenderer renderer = this.maskEffect.callback;
                float[] pointsX = this.maskEffect.pointsX;
                float[] pointsY = this.maskEffect.pointsY;
                float angle = this.maskEffect.angle;
                boolean apply = this.applyFinal;
                boolean previewOnly = false;
                if (this.isForPreview && AppConstants.previewSupported) {
                    previewOnly = true;
                }
                renderer.applyLinearBlur(pointsX, pointsY, angle, alpha, apply, previewOnly);
            } else if (this.maskEffect.mode == 2) {
                // Unlike modes 0 and 1, mode 2 passes isForPreview without checking
                // AppConstants.previewSupported.
                this.maskEffect.callback.applyHumanBlur(alpha, this.applyFinal, this.isForPreview);
            }
            // A mode other than 0, 1 or 2 renders nothing but still reaches this post, so onFinish
            // still runs.
            this.maskEffect.activity.runOnUiThread(ApplyBlurWithCallbackRunnable.wrap(this, this.isForPreview, this.onFinish));
        }
    }
}
