/*
 * Defers a full notifyDataSetChanged on the selector's category adapter, so every category row is
 * redrawn rather than a single position.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryUpdateRunnable implements Runnable {
    private final MaterialSelector owner;

    private CategoryUpdateRunnable(MaterialSelector owner) {
        this.owner = owner;
    }

    public static Runnable create(MaterialSelector owner) {
        return new CategoryUpdateRunnable(owner);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.notifyDataSetChanged();
    }
}
