/*
 * Adapts a fragment to View.OnTouchListener by forwarding each touch to the static
 * MagicPenFragment.onBrushSizeBarTouched.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.view.MotionEvent;
import android.view.View;

final class MosaicTouchHandler implements View.OnTouchListener {

    private final MagicPenFragment host;

    private MosaicTouchHandler(MagicPenFragment host) {
        this.host = host;
    }

    public static View.OnTouchListener create(MagicPenFragment host) {
        return new MosaicTouchHandler(host);
    }

    /**
     * The boolean result is returned as is, so the fragment method decides whether the event
     * counts as consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return MagicPenFragment.onBrushSizeBarTouched(host, view, event);
    }
}
