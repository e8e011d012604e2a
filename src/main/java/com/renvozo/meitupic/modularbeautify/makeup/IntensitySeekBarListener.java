/*
 * Keeps the intensity label, the stored intensities and the engine in step with the slider, and
 * reaches the activity's private state only through its static accessors. The label appears on
 * touch and is rewritten on every change. On release, the value is recorded for the current part
 * and material index, the activity is flagged busy, and the image is re-rendered with the new
 * alpha.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.view.View;
import android.widget.SeekBar;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.modularbeautify.R;

import java.util.List;

/**
 * Drives the intensity slider. The label tracks every change, but the engine is only updated when
 * the touch is released.
 */
class IntensitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MakeUpActivity activity;

    IntensitySeekBarListener(MakeUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is refreshed on every progress change, including changes made in code.
        MakeUpActivity.getIntensityTextView(this.activity).setText(String.format(BaseApplication.getApplication().getString(R.string.meitu_makeup__intensity), new Object[]{Integer.valueOf(progress)}));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The label stays hidden until a drag starts, so it only shows while the finger is down.
        MakeUpActivity.getIntensityTextView(this.activity).setVisibility(View.VISIBLE);
    }

    /**
     * On release, the value is saved per part and per selected index, so it can be restored.
     * Processing is then flagged, and the alpha is pushed before updateEffect re-renders the
     * image.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ((List) MakeUpActivity.getPartAlphas(this.activity).get(MakeUpActivity.getCurrentPart(this.activity))).set(MakeUpActivity.getSelectedIndex(this.activity), Integer.valueOf(seekBar.getProgress()));
        MakeUpActivity.setProcessing(this.activity, true);
        // The alpha has to reach the engine before updateEffect, or the render would still use the
        // previous intensity.
        MakeUpActivity.getMakeupEngine(this.activity).setPartAlpha(seekBar.getProgress());
        MakeUpActivity.getMakeupEngine(this.activity).updateEffect();
        // The label is hidden again once the drag ends.
        MakeUpActivity.getIntensityTextView(this.activity).setVisibility(View.GONE);
    }
}
