/*
 * Drives the around-blur screen's radius slider. While the user drags, the slider value is shown
 * in a tip popup above the bar, each change is turned into a blur radius on the activity's preview
 * engine, and the preview view is redrawn after every change. Starting a drag puts the engine into
 * adjusting mode with the guide shown. Releasing fades the mask, turns both off again and stores
 * the progress for the current blur mode. All state lives in the activity fields this listener
 * reaches through.
 */
package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.renvozo.util.PopupHelper;

class RangeSeekBarListener implements OnSeekBarChangeListener {
    final ActivityAroundBlur activity;

    RangeSeekBarListener(ActivityAroundBlur activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The tip is only moved and updated for user changes on a live activity, but the radius
        // below is set for programmatic changes too.
        if ((!this.activity.isFinishing()) && (fromUser)) {
            PopupHelper.showAbove(this.activity.tipPopup, this.activity.tipText, seekBar);
            this.activity.tipText.setText(String.valueOf(progress));
        }
        // Map the progress ratio onto the engine's radius range
        float fraction = (float) progress / seekBar.getMax();
        float rangeScale = this.activity.blurPreviewEngine.getRangeScale();
        float sizeScale = this.activity.blurPreviewEngine.getSizeScale();
        float minRadius = this.activity.blurPreviewEngine.getMinRadius();
        // Radius is rangeScale * fraction * sizeScale + minRadius; with range 40, fraction 0.5,
        // size 1 and min 10, the radius is 30.
        this.activity.blurPreviewEngine.setBlurRadius(rangeScale * fraction * sizeScale + minRadius, true);
        this.activity.previewView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.blurPreviewEngine.setAdjusting(true);
        // Pending message 6 is dropped so it cannot act on the guide while the user is dragging.
        this.activity.messageHandler.removeMessages(6);
        this.activity.blurPreviewEngine.setShowGuide(true);
        this.activity.previewView.invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Skipped entirely when the preview view is null, so nothing is saved or faded then.
        if (this.activity.previewView != null) {
            // The contrast touch listener stays on the bar only until the fade callback runs and
            // clears it.
            seekBar.setOnTouchListener(this.activity.contrastTouchListener);
            this.activity.tipPopup.dismiss();
            this.activity.blurPreviewEngine.fadeMask(false, true, () -> {
                this.activity.previewView.invalidate();
                seekBar.setOnTouchListener(null);
            });
            this.activity.blurPreviewEngine.setAdjusting(false);
            this.activity.blurPreviewEngine.setShowGuide(false);
            this.activity.previewView.invalidate();
            // Progress is remembered per blur mode so ring and linear each keep their own radius.
            if (this.activity.blurMode == EmbellishResources.Id.button_blur_ring) {
                this.activity.ringProgress = seekBar.getProgress();
            } else if (this.activity.blurMode == EmbellishResources.Id.button_blur_linear) {
                this.activity.linearProgress = seekBar.getProgress();
            }
        }
    }
}
