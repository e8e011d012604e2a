/*
 * Defers a notifyNextCardChanged call on the selector's category adapter for a position captured
 * at creation, resolving the adapter through owner.ui only when the task runs.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryNotifyRunnable implements Runnable {
    private final MaterialSelector owner;
    private final int position;

    private CategoryNotifyRunnable(MaterialSelector owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public static Runnable create(MaterialSelector owner, int position) {
        return new CategoryNotifyRunnable(owner, position);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.notifyNextCardChanged(position);
    }
}
