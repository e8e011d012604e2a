/*
 * Defers a call to the selector UI's refreshCategoryList; CategoryLoadRunnable queues it through
 * owner.host right after notifying the adapter of a list change.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryRefreshRunnable implements Runnable {
    private final MaterialSelector owner;

    private CategoryRefreshRunnable(MaterialSelector owner) {
        this.owner = owner;
    }

    public static Runnable create(MaterialSelector owner) {
        return new CategoryRefreshRunnable(owner);
    }

    @Override
    public void run() {
        owner.ui.refreshCategoryList();
    }
}
