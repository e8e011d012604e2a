package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.renvozo.util.PopupHelper;

class ActivityAroundBlur$4 implements OnSeekBarChangeListener {
    final ActivityAroundBlur this$0;

    ActivityAroundBlur$4(ActivityAroundBlur paramActivityAroundBlur) {
        this.this$0 = paramActivityAroundBlur;
    }

    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Only user drags update the tip and blur; programmatic setProgress calls are ignored, as
        // are events while the activity finishes.
        if ((!this.this$0.isFinishing()) && (paramBoolean)) {
            PopupHelper.showAbove(this.this$0.tipPopup, this.this$0.tipText, paramSeekBar);
            this.this$0.tipText.setText(String.valueOf(paramInt));
            // Progress is normalized to a 0..1 fraction of the bar's max, so 50 of 100 applies 0.5
            // as the blur level.
            this.this$0.blurLevelPresets.setAlpha(this.this$0.blurLevel, 1.0F * paramInt / paramSeekBar.getMax());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
        if (this.this$0.previewView != null) {
            // The contrast touch listener stays attached only until the mask fade finishes, when
            // the callback clears it.
            paramSeekBar.setOnTouchListener(this.this$0.contrastTouchListener);
            this.this$0.blurPreviewEngine.fadeMask(true, true, () -> {
                this.this$0.previewView.invalidate();
                paramSeekBar.setOnTouchListener(null);
            });
            this.this$0.tipPopup.dismiss();
        }
    }
}
