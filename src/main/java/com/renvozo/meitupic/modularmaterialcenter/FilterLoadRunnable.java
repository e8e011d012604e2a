/*
 * Wraps a call to owner.onLoad in a Runnable, so the load can be triggered later by whatever
 * executes it; nothing else is captured.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class FilterLoadRunnable implements Runnable {
    private final ActivityFilterMaterialCenter$1 owner;

    private FilterLoadRunnable(ActivityFilterMaterialCenter$1 owner) {
        this.owner = owner;
    }

    public static Runnable create(ActivityFilterMaterialCenter$1 owner) {
        return new FilterLoadRunnable(owner);
    }

    @Override public void run() {
        owner.onLoad();
    }
}
