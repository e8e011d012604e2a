/*
 * Makes every child carry this file's own LayoutParams subclass. The generate methods wrap the
 * base params, and checkLayoutParams rejects any other kind, so RecyclerView converts foreign
 * params through generateLayoutParams. addView then reads spanSize from those params before the
 * child joins the layout. The find methods pass through to the visible-position lookups and return
 * one entry per column.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Staggered grid whose items may ask for more than one column through their layout params'
 * spanSize. The staggered layout places an item in one column or across all of them, so an item
 * wider than one column is laid out across the full row.
 */
public class StaggeredSpanSizeAbleGridLayoutManager extends StaggeredGridLayoutManager {

    public StaggeredSpanSizeAbleGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public int[] findFirstItemPositions(int[] into) {
        return findFirstVisibleItemPositions(into);
    }

    public int[] findLastItemPositions(int[] into) {
        return findLastVisibleItemPositions(into);
    }

    @Override
    public void addView(View child, int index) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // This only raises the flag. On a two-column grid, spanSize 2 and spanSize 3 both give a
        // full row, while 1 or less leaves whatever full-span state the params already carry.
        if (lp instanceof LayoutParams && ((LayoutParams) lp).spanSize > 1) {
            ((LayoutParams) lp).setFullSpan(true);
        }
        super.addView(child, index);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends StaggeredGridLayoutManager.LayoutParams {
        /** Number of columns the item asks for. */
        public int spanSize = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * Conversion restarts spanSize at 1, because the field initialiser runs and nothing copies
         * the value from the source.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int spanIndex() {
            // Column the item was placed in by the last layout.
            return getSpanIndex();
        }
    }
}
