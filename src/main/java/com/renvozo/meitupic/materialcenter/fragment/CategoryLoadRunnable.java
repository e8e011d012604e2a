/*
 * Tells the category adapter that its whole category list changed, then, after that call, hands a
 * CategoryRefreshRunnable to owner.host so the list refresh follows as a separate task.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryLoadRunnable implements Runnable {
    private final MaterialSelector owner;

    private CategoryLoadRunnable(MaterialSelector owner) {
        this.owner = owner;
    }

    public static Runnable create(MaterialSelector owner) {
        return new CategoryLoadRunnable(owner);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.notifyCategoryListChanged();
        owner.host.execute(CategoryRefreshRunnable.create(owner));
    }
}
