/*
 * Routes touch events from any view this listener is set on to the activity's onMosaicTouch,
 * passing the view and event through.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.view.MotionEvent;
import android.view.View;

final class MosaicTouchListener implements View.OnTouchListener {

    private final IMGMosaicActivity activity;

    private MosaicTouchListener(IMGMosaicActivity activity) {
        this.activity = activity;
    }

    public static View.OnTouchListener create(IMGMosaicActivity activity) {
        return new MosaicTouchListener(activity);
    }

    /**
     * The activity's return value tells the view system whether the touch was consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return activity.onMosaicTouch(view, event);
    }
}
