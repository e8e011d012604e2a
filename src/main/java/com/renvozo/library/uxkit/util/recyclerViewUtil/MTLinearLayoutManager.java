/*
 * Linear layout manager whose smoothScrollToPosition uses a scroller with a configurable speed per
 * inch. It also exposes a targetWidth for RecyclerViewScroller.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smooth scroll speed can be set.
 */
public class MTLinearLayoutManager extends LinearLayoutManager {

    /** Milliseconds to scroll one inch; 0 keeps the default speed. */
    private float scrollSpeed;
    /** Pixels to scroll instead of moving to the next item; -1 when unset. */
    private int targetWidth = -1;

    public MTLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Values of 0 or less restore the default speed.
     */
    public void setScrollSpeed(float millisecondsPerInch) {
        scrollSpeed = millisecondsPerInch;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Speed per pixel is milliseconds per inch divided by screen dpi, e.g. 25 ms at
                // 480 dpi gives about 0.052 ms per pixel; larger values scroll more slowly.
                return scrollSpeed > 0 ? scrollSpeed / displayMetrics.densityDpi
                        : super.calculateSpeedPerPixel(displayMetrics);
            }
        };
        // A new scroller is built on every call, and starting it replaces any smooth scroll
        // already running.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
