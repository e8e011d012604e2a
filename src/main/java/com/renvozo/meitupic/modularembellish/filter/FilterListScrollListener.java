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
        // 0 is the idle state, which refreshes the filter when a sub category is current; 1 is the
        // dragging state.
        if (scrollState == 0) {
            if (fragment.getPresenter().getCurrentSubCategory() != null) {
                FilterSelectorFragment.scheduleFilterRefresh(fragment);
            }
        } else if (scrollState == 1) {
            FilterSelectorFragment.onUserScrolling(fragment);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
