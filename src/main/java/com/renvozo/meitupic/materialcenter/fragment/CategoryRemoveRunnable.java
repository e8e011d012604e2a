/*
 * Defers a removeItem call on the selector's category adapter; no position is captured, so the
 * adapter alone decides which item is removed.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryRemoveRunnable implements Runnable {
    private final MaterialSelector owner;

    private CategoryRemoveRunnable(MaterialSelector owner) {
        this.owner = owner;
    }

    public static Runnable create(MaterialSelector owner) {
        return new CategoryRemoveRunnable(owner);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.removeItem();
    }
}
