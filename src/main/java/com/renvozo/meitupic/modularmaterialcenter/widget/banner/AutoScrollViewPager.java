/*
 * ViewPager that, after startAutoScroll, reposts one runnable on its own message queue every
 * interval, moving to the next page with animation and wrapping from the last page to the first.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that moves on to its next page every interval while auto scroll runs.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 0) {
                // With 3 pages and page 2 showing, (2 + 1) % 3 gives page 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Reposts even when there is no adapter or no page, so the loop keeps running until
            // stopAutoScroll or detach.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
