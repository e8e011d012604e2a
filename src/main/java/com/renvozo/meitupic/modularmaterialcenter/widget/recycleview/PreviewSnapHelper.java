/*
 * Thin PagerSnapHelper subclass; attach only forwards the list to attachToRecyclerView.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Makes the preview pager stop on one whole item after a swipe.
 */
public class PreviewSnapHelper extends PagerSnapHelper {
    public void attach(RecyclerView recyclerView) {
        // Passing null detaches; a list that already holds a fling listener makes this call throw
        // IllegalStateException.
        attachToRecyclerView(recyclerView);
    }
}
