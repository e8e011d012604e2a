/*
 * Shows a FilterSelectorFragment's bubble tip next to its anchor view when posted and run; every
 * value is read again through the fragment's static getters at run time, so a tip or anchor
 * cleared after posting is noticed.
 */
package com.renvozo.meitupic.modularembellish.filter;

class BubbleTipShowRunnable implements Runnable {
    final FilterSelectorFragment fragment;

    BubbleTipShowRunnable(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * With a tip 300 wide and 90 high over an anchor 120 high, the offsets come to -100 and -(120
     * + 90) + 20 = -190.
     */
    @Override
    public void run() {
        // The tip and its anchor can both be null once the fragment is gone, so both are checked
        // before it is shown.
        if (FilterSelectorFragment.getBubbleTip(fragment) != null && FilterSelectorFragment.getAnchorView(fragment) != null) {
            // Places the bubble a third of its width to the left and just above the anchor,
            // overlapping it by 20 pixels, and shows it for 1500 ms.
            FilterSelectorFragment.getBubbleTip(fragment).show(FilterSelectorFragment.getAnchorView(fragment),
                    -FilterSelectorFragment.getBubbleTip(fragment).getDefaultWidth() / 3,
                    -(FilterSelectorFragment.getAnchorView(fragment).getHeight() + FilterSelectorFragment.getBubbleTip(fragment).getDefaultHeight()) + 20, 1500);
        }
    }
}
