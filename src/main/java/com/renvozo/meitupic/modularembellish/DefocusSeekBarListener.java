/*
 * Drives the blur level of ActivityAroundBlur from a seek bar. While the user drags, it shows the
 * value in the activity's tip popup and passes the normalized progress to blurLevelPresets. On
 * release it fades the preview mask, redraws the preview when the fade ends and hides the popup.
 * All the views and engines it uses are fields of the activity.
 */
package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.renvozo.util.PopupHelper;

class DefocusSeekBarListener implements OnSeekBarChangeListener {
    final ActivityAroundBlur activity;

    DefocusSeekBarListener(ActivityAroundBlur activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the tip and blur; programmatic setProgress calls are ignored, as
        // are events while the activity finishes.
        if ((!this.activity.isFinishing()) && (fromUser)) {
            PopupHelper.showAbove(this.activity.tipPopup, this.activity.tipText, seekBar);
            this.activity.tipText.setText(String.valueOf(progress));
            // Progress is normalized to a 0..1 fraction of the bar's max, so 50 of 100 applies 0.5
            // as the blur level.
            this.activity.blurLevelPresets.setAlpha(this.activity.blurLevel, 1.0F * progress / seekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no preview view the release does nothing, so the tip popup stays shown.
        if (this.activity.previewView != null) {
            // The contrast touch listener stays attached only until the mask fade finishes, when
            // the callback clears it.
            seekBar.setOnTouchListener(this.activity.contrastTouchListener);
            this.activity.blurPreviewEngine.fadeMask(true, true, () -> {
                this.activity.previewView.invalidate();
                seekBar.setOnTouchListener(null);
            });
            // The popup is dismissed at once, without waiting for the fade.
            this.activity.tipPopup.dismiss();
        }
    }
}
