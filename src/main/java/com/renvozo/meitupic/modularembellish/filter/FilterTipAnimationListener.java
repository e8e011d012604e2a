/*
 * Places the filter bubble tip when the tip animation ends, at most once per fragment. If the
 * filter tip is already showing, the bubble goes over the fallback view; otherwise it goes over
 * the first list item. All reads and writes of the reveal flags and the shared static idle flag go
 * through the fragment's static accessors. Clearing idle after a placement stops any fragment from
 * placing a tip until idle is set again.
 */
package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.library.uxkit.util.animation.AnimationUtils2;

class FilterTipAnimationListener implements AnimationUtils2.AnimationListener {
    final FilterSelectorFragment fragment;

    FilterTipAnimationListener(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
        // The tip is placed only once, and only when a reveal is pending and the static idle flag
        // is set.
        if (FilterSelectorFragment.isPendingReveal(fragment) && !FilterSelectorFragment.hasRevealed(fragment)) {
            if (FilterSelectorFragment.isIdle()) {
                // getFilterTipView must return a view here, because isShowing is called on it
                // without a null check.
                if (FilterSelectorFragment.getFilterTipView(fragment).isShowing()) {
                    FilterSelectorFragment.positionTip(fragment, FilterSelectorFragment.getFallbackView(fragment));
                } else {
                    // When the filter tip is not showing, the tip anchors to the first item, if
                    // its holder is bound.
                    FilterItemViewHolder vh = (FilterItemViewHolder) fragment.panel.recycler.findViewHolderForAdapterPosition(0);
                    if (vh != null) {
                        FilterSelectorFragment.positionTip(fragment, vh.itemView);
                    }
                }
                // Revealed is set even when no holder was found, so a missed placement is not
                // tried again.
                FilterSelectorFragment.setRevealed(fragment, true);
                FilterSelectorFragment.setIdle(false);
            }
        }
        // Marked settled after every animation end, even when no tip was placed.
        FilterSelectorFragment.setSettled(fragment, true);
    }
}
