/*
 * Wraps a fragment and a sparse array of loaded items in a Runnable, so that when it is posted and
 * later run it hands both to FilterListFragment.applyLoadedItems.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.util.SparseArray;

final class DeferredLoadTask implements Runnable {
    private final FilterListFragment owner;
    private final SparseArray items;

    private DeferredLoadTask(FilterListFragment owner, SparseArray items) {
        this.owner = owner;
        this.items = items;
    }

    public static Runnable create(FilterListFragment owner, SparseArray items) {
        return new DeferredLoadTask(owner, items);
    }

    @Override
    public void run() {
        FilterListFragment.applyLoadedItems(owner, items);
    }
}
