/*
 * Scroll listener with two independent jobs: every state change decides whether the sticky header
 * is visible, and every scroll delta updates a running offset that drives the back-to-top button.
 * The header check needs the owner's layout manager to be the staggered span-size grid, because it
 * casts to that type to read each span's first visible position. The offset is never reset or
 * compared with the list's real position, so it matches the list only if the listener was attached
 * while the list was at its top.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

/**
 * Scroll listener that shows the sticky header only when the list rests at its very top, and shows
 * the back-to-top button once the summed scroll passes the threshold.
 */
class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {

    final MaterialCenterFragment owner;

    /**
     * Net downward scroll in pixels that must be exceeded, strictly, before the button shows.
     */
    final int threshold;

    StickyHeaderScrollListener(MaterialCenterFragment owner, int threshold) {
        this.owner = owner;
        this.threshold = threshold;
    }

    /**
     * Running sum of every dy since this listener was attached; scrolling up subtracts, so it
     * tracks the net offset.
     */
    private int scrolledDistance = 0;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The first laid-out child sitting at y 0 is not enough on its own, because a
            // staggered grid may show a later item at the top, so the span positions are checked
            // next.
            if (owner.getRecyclerView().getChildCount() > 0 &&
                    owner.getRecyclerView().getChildAt(0).getY() == 0) {//first child is at the top
                // Without a layout manager the top cannot be confirmed, so control falls through
                // and the header is hidden.
                if (owner.getLayoutManager() != null) {
                    // Passing null lets the layout manager allocate the array, one entry per span.
                    final int[] spans = ((StaggeredSpanSizeAbleGridLayoutManager) owner
                            .getLayoutManager())
                            .findFirstVisibleItemPositions((int[]) null);
                    if (spans != null && spans.length > 0) {
                        // The smallest first-visible position across all spans decides; with spans
                        // {0, 3} the top item is 0 and the header is shown.
                        int topSpan = Integer.MAX_VALUE;
                        // Starting from Integer.MAX_VALUE guarantees the first span replaces it.
                        for (int span : spans) {
                            if (span < topSpan) {
                                topSpan = span;
                            }
                        }

                        if (topSpan == 0) {//first item is at the top
                            owner.getStickyHeader().setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
            }
            // Any idle state that is not exactly at the top hides the header, as does any non-idle
            // state below.
            owner.getStickyHeader().setVisibility(View.GONE);
        } else {
            // Dragging or settling hides the header at once, so it never shows while the list
            // moves.
            owner.getStickyHeader().setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        //sum up scroll distance
        scrolledDistance += dy;
        // With a threshold of 500, net scrolling of 501 pixels shows the button and scrolling back
        // to 500 or less hides it again.
        if (scrolledDistance > threshold) {//show back-to-top button
            owner.getBackToTopButton().setVisibility(View.VISIBLE);
        } else {
            owner.getBackToTopButton().setVisibility(View.GONE);
        }
    }
}
