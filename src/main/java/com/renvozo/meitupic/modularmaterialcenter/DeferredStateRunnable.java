/*
 * Holds two flags that callers set before it runs, then passes both to the fragment in one call.
 */
package com.renvozo.meitupic.modularmaterialcenter;

class DeferredStateRunnable implements Runnable {

    final MaterialCenterFragment owner;

    public DeferredStateRunnable(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    public boolean loading;

    public boolean refreshing;

    @Override
    public void run() {
        owner.setLoadingAndRefresh(loading, refreshing);
    }
}
