/*
 * Pager listener that, on each page selection, gets the controller's scrollable layout and gives
 * its helper the container at the selected index as the scroll view provider.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.scrollable.ScrollableContainer;

import java.util.List;

/**
 * Keeps the scrollable layout's helper in step with the pager, so vertical scrolling follows the
 * list on the selected page.
 */
class ScrollablePageChangeListener extends SimpleOnPageChangeListener {
    /**
     * Raw list; each element must be a ScrollableContainer, or the cast in onPageSelected throws
     * ClassCastException.
     */
    final List containers;
    final MaterialCenterController controller;

    /**
     * The containers list must be indexed the same way as the pager's pages, or get(position) picks
     * the wrong list or throws.
     */
    ScrollablePageChangeListener(final MaterialCenterController controller, final List containers) {
        this.controller = controller;
        this.containers = containers;
    }

    // Points the scroll helper at the list of the page that became visible.
    public void onPageSelected(final int position) {
        // Runs only on selections, so the page shown before any selection gets no provider from
        // this listener.
        MaterialCenterController.getScrollableLayout(this.controller).getHelper().setScrollableViewProvider((ScrollableContainer) this.containers.get(position));
    }
}
