/*
 * Watches the filter material list's scroll state. When the list settles to idle with a current
 * sub category, the fragment schedules a filter refresh, and when the user starts dragging, the
 * fragment is told. The settling state and onScrolled add nothing beyond the base class.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.support.v7.widget.RecyclerView;

class FilterListScrollListener extends RecyclerView.OnScrollListener {
    final FilterSelectorFragment fragment;

    FilterListScrollListener(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        super.onScrollStateChanged(recyclerView, scrollState);
        // The idle state refreshes the filter when a sub category is current.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (fragment.getPresenter().getCurrentSubCategory() != null) {
                FilterSelectorFragment.scheduleFilterRefresh(fragment);
            }
        } else if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
            FilterSelectorFragment.onUserScrolling(fragment);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
