/*
 * Defers notifyCategoryToggled on the selector's category adapter, passing the flag and position
 * exactly as captured at creation; the adapter is looked up through owner.ui only when run.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class CategoryToggleRunnable implements Runnable {
    private final MaterialSelector owner;
    /**
     * Passed through unchanged; its meaning is defined by notifyCategoryToggled.
     */
    private final boolean flag;
    private final int position;

    private CategoryToggleRunnable(MaterialSelector owner, boolean flag, int position) {
        this.owner = owner;
        this.flag = flag;
        this.position = position;
    }

    public static Runnable create(MaterialSelector owner, boolean flag, int position) {
        return new CategoryToggleRunnable(owner, flag, position);
    }

    @Override
    public void run() {
        owner.ui.categoryAdapter.notifyCategoryToggled(flag, position);
    }
}
