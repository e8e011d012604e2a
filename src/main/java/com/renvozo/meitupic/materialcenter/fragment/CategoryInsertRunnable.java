/*
 * Defers an insert on the selector's category adapter; the position is fixed when the task is
 * built, while owner.ui.categoryAdapter is looked up only when run() executes.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryInsertRunnable implements Runnable {
    private final MaterialSelector owner;
    private final int position;

    private CategoryInsertRunnable(MaterialSelector owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public static Runnable create(MaterialSelector owner, int position) {
        return new CategoryInsertRunnable(owner, position);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.insertItem(position);
    }
}
