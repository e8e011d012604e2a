/*
 * Scroller that makes every five-argument startScroll last 400 ms, whatever duration the caller
 * asked for.
 */
package com.renvozo.library.uxkit.util.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls last a set time (used for the ViewPager paging animation).
 */
public class ScrollerWithDuration extends Scroller {

    /** Paging animation time in ms */
    private static final int DURATION = 400;

    public ScrollerWithDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The interpolator given to the constructor still shapes the motion over these 400 ms.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
