/*
 * Captures a SparseArray with the fragment and applies it later through applySparseUpdates.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.util.SparseArray;

final class SparseArrayUpdateRunnable implements Runnable {
    private final MaterialCenterFragment owner;
    /**
     * Kept by reference, so edits made to the array before run executes are included.
     */
    private final SparseArray array;

    private SparseArrayUpdateRunnable(MaterialCenterFragment owner, SparseArray array) {
        this.owner = owner;
        this.array = array;
    }

    public static Runnable create(MaterialCenterFragment owner,
            SparseArray array) {
        return new SparseArrayUpdateRunnable(owner, array);
    }

    @Override
    public void run() {
        owner.applySparseUpdates(array);
    }
}
