package com.renvozo.meitupic.modularembellish;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import com.renvozo.util.PopupHelper;

class ActivityAroundBlur$5 implements OnSeekBarChangeListener {
    final ActivityAroundBlur this$0;

    ActivityAroundBlur$5(ActivityAroundBlur paramActivityAroundBlur) {
        this.this$0 = paramActivityAroundBlur;
    }

    @Override
    public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        if ((!this.this$0.isFinishing()) && (paramBoolean)) {
            PopupHelper.showAbove(this.this$0.tipPopup, this.this$0.tipText, paramSeekBar);
            this.this$0.tipText.setText(String.valueOf(paramInt));
        }
        // Map the progress ratio onto the engine's radius range
        float f1 = (float) paramInt / paramSeekBar.getMax();
        float f2 = this.this$0.blurPreviewEngine.getRangeScale();
        float f3 = this.this$0.blurPreviewEngine.getSizeScale();
        float f4 = this.this$0.blurPreviewEngine.getMinRadius();
        // Radius is rangeScale * fraction * sizeScale + minRadius; with range 40, fraction 0.5,
        // size 1 and min 10, the radius is 30.
        this.this$0.blurPreviewEngine.setBlurRadius(f2 * f1 * f3 + f4, true);
        this.this$0.previewView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
        this.this$0.blurPreviewEngine.setAdjusting(true);
        // Pending message 6 is dropped so it cannot act on the guide while the user is dragging.
        this.this$0.messageHandler.removeMessages(6);
        this.this$0.blurPreviewEngine.setShowGuide(true);
        this.this$0.previewView.invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
        // Skipped entirely when the preview view is null, so nothing is saved or faded then.
        if (this.this$0.previewView != null) {
            paramSeekBar.setOnTouchListener(this.this$0.contrastTouchListener);
            this.this$0.tipPopup.dismiss();
            this.this$0.blurPreviewEngine.fadeMask(false, true, () -> {
                this.this$0.previewView.invalidate();
                paramSeekBar.setOnTouchListener(null);
            });
            this.this$0.blurPreviewEngine.setAdjusting(false);
            this.this$0.blurPreviewEngine.setShowGuide(false);
            this.this$0.previewView.invalidate();
            // Progress is remembered per blur mode so ring and linear each keep their own radius.
            if (this.this$0.blurMode == EmbellishResources.Id.button_blur_ring) {
                this.this$0.ringProgress = paramSeekBar.getProgress();
            } else if (this.this$0.blurMode == EmbellishResources.Id.button_blur_linear) {
                this.this$0.linearProgress = paramSeekBar.getProgress();
            }
        }
    }
}
