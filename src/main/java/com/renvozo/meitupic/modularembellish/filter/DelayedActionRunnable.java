/*
 * Wraps a FilterSelectorFragment in a Runnable that, when run, passes that fragment to the static
 * FilterSelectorFragment.applyPendingUpdate hook; instances are built only through create.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class DelayedActionRunnable implements Runnable {

    private final FilterSelectorFragment fragment;

    private DelayedActionRunnable(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(FilterSelectorFragment fragment) {
        return new DelayedActionRunnable(fragment);
    }

    @Override
    public void run() {
        FilterSelectorFragment.applyPendingUpdate(fragment);
    }
}
