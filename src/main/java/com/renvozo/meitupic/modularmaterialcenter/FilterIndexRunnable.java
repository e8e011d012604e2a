/*
 * Captures an index at creation and, when run, passes that same value to owner.onIndexChanged, so
 * the call can be deferred to whatever executes the Runnable.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class FilterIndexRunnable implements Runnable {
    private final ActivityFilterMaterialCenter$1 owner;
    private final int index;

    private FilterIndexRunnable(ActivityFilterMaterialCenter$1 owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public static Runnable create(ActivityFilterMaterialCenter$1 owner, int index) {
        return new FilterIndexRunnable(owner, index);
    }

    @Override public void run() {
        owner.onIndexChanged(index);
    }
}
