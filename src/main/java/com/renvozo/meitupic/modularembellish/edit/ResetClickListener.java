/*
 * Reset button handler that returns the correction tool to its loaded state. The slider goes back
 * to the current mode's neutral point, the surface shows the original bitmap, every stored mode
 * position returns to neutral, and the original is resubmitted to the procedure on a background
 * executor. Reset, apply and compare then stay disabled until the next drag.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.view.View;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

final class ResetClickListener implements View.OnClickListener {
    private final ImageCorrectFragment fragment;

    private ResetClickListener(ImageCorrectFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(ImageCorrectFragment fragment){
        return new ResetClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        EventLogger.logEvent(AnalyticsConfig.imgCorrect, "点击", "矫正重置");
        // Set from code, so the seek listener sees fromUser false and applies no effect.
        fragment.intensitySeekBar.setProgress(fragment.activeLimit);
        fragment.surfaceView.setBitmap(fragment.originalBitmap,null);
        fragment.progresses[0]=fragment.straightMax;
        fragment.progresses[1]=fragment.straightMax;
        fragment.progresses[2]=fragment.centerLimit;

        //将原图重新提交到处理流程
        TaskExecutor.getInstance().execute(RestoreRunnable.create(fragment));
        v.setEnabled(false);
        fragment.applyEnabled = false;

        fragment.contrastView.setEnabled(false);
    }

}
