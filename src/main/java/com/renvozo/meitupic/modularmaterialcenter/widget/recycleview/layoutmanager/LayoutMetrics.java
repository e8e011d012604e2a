/*
 * Estimates a layout manager's scrollbar extent, offset and range from the first and last laid-out
 * child views. Each method returns 0 when there are no children or no items, or when either view
 * is null. When smooth scrolling or child sizes are off, the results are counted in items.
 * Otherwise they are pixel estimates that use the average size of the laid-out items.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager;

import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class LayoutMetrics {
    static int computeItemSpan(RecyclerView.State state, OrientationHelper orientationHelper, View firstChildView, View lastChildView, RecyclerView.LayoutManager layoutManager, boolean useChildrenSize) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstChildView == null || lastChildView == null) {
            return 0;
        }
        if (!useChildrenSize) {
            // Example: children at positions 7 and 3 give 7 - 3 + 1 = 5 items.
            int minPos = Math.min(layoutManager.getPosition(firstChildView), layoutManager.getPosition(lastChildView));
            int maxPos = Math.max(layoutManager.getPosition(firstChildView), layoutManager.getPosition(lastChildView));
            int itemsBetween = maxPos - minPos+1;
            return itemsBetween;
        }
        // The pixel span is measured from the first child's decorated start to the last child's
        // decorated end, and it is capped at the total space.
        final int laidOutArea = orientationHelper.getDecoratedEnd(lastChildView) - orientationHelper.getDecoratedStart(firstChildView);
        return Math.min(orientationHelper.getTotalSpace(), laidOutArea);
    }

    static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientationHelper, View firstChildView, View lastChildView, RecyclerView.LayoutManager layoutManager,
                                   boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstChildView == null || lastChildView == null) {
            return 0;
        }
        final int minPosition = Math.min(layoutManager.getPosition(firstChildView), layoutManager.getPosition(lastChildView));
        final int maxPosition = Math.max(layoutManager.getPosition(firstChildView), layoutManager.getPosition(lastChildView));
        // In reverse layout, items are counted after the last child. Example: 20 items with
        // positions 5 to 9 give 20 - 9 - 1 = 10.
        final int itemsBefore = Math.max(0, reverseLayout ? state.getItemCount() - maxPosition - 1 : minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        final int laidOutArea = Math.abs(orientationHelper.getDecoratedEnd(lastChildView) - orientationHelper.getDecoratedStart(firstChildView));
        final int laidOutRange = Math.abs(layoutManager.getPosition(firstChildView) - layoutManager.getPosition(lastChildView)) + 1;
        final float avgSizePerRow = (float) laidOutArea / laidOutRange;
        // Example: 500 px over 5 items is 100 px per item. With 10 items before and the first
        // child 30 px above the start padding, the offset is 1000 + 30 = 1030.
        final int scrollOffset = Math.round(itemsBefore * avgSizePerRow + (orientationHelper.getStartAfterPadding() - orientationHelper.getDecoratedStart(firstChildView)));
        return scrollOffset;
    }

    static int computeScrollRange(RecyclerView.State state, OrientationHelper orientationHelper, View firstChildView, View lastChildView, RecyclerView.LayoutManager layoutManager,
                                  boolean smoothScrollbarEnabled) {
        if (layoutManager.getChildCount() == 0 || state.getItemCount() == 0 || firstChildView == null || lastChildView == null) {
            return 0;
        }
        if (!smoothScrollbarEnabled) {
            // With smooth scrolling off, the range is the item count, in the same units as the
            // item-based offset.
            return state.getItemCount();
        }
        final int laidOutArea = orientationHelper.getDecoratedEnd(lastChildView) - orientationHelper.getDecoratedStart(firstChildView);
        final int laidOutRange = Math.abs(layoutManager.getPosition(firstChildView) - layoutManager.getPosition(lastChildView)) + 1;

        // Extrapolate the total range from the average size of the laid-out items.
        return (int) ((float) laidOutArea / laidOutRange * state.getItemCount());
    }
}
