/*
 * Runnable that makes the fragment flush its deferred work when run; create exposes it only as a
 * Runnable.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class RefreshRunnable implements Runnable {
    private final MaterialCenterFragment owner;

    private RefreshRunnable(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    public static Runnable create(MaterialCenterFragment owner) {
        return new RefreshRunnable(owner);
    }

    @Override
    public void run() {
        owner.flushDeferredWork();
    }
}
