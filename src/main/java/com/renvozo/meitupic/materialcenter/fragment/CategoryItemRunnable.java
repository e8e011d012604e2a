/*
 * Defers a single-row change notification on the selector's category adapter; the position is
 * fixed at creation and the adapter is looked up through owner.ui only at run time.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryItemRunnable implements Runnable {
    private final MaterialSelector owner;
    private final int position;

    private CategoryItemRunnable(MaterialSelector owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public static Runnable create(MaterialSelector owner, int position) {
        return new CategoryItemRunnable(owner, position);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.notifyItemChanged(position);
    }
}
