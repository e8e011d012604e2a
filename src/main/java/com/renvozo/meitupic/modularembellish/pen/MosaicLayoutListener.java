/*
 * Adapts the activity to View.OnLayoutChangeListener: each layout change on a view this listener
 * is registered with is forwarded to onLayoutChanged with the view and all eight bounds unchanged,
 * new bounds first, then old.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.view.View;

final class MosaicLayoutListener implements View.OnLayoutChangeListener {

    private final IMGMosaicActivity activity;

    private MosaicLayoutListener(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static View.OnLayoutChangeListener create(IMGMosaicActivity activity) {
        return new MosaicLayoutListener(activity);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        activity.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
