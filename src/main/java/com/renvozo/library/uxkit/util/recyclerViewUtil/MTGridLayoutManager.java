/*
 * Grid layout manager that exposes a targetWidth for RecyclerViewScroller and otherwise behaves as
 * GridLayoutManager.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager with the target scroll width read by {@link RecyclerViewScroller}.
 */
public class MTGridLayoutManager extends GridLayoutManager {

    /** Pixels to scroll instead of moving to the next item; -1 when unset. */
    private int targetWidth = -1;

    public MTGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returns the field as it is; -1 means no target width.
     */
    public int getTargetWidth() {
        return targetWidth;
    }
}
