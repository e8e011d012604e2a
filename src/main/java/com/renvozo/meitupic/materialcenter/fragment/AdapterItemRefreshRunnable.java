/*
 * Packages a row-change notification for a MaterialAdapter as a deferred task; MaterialToggleTask
 * queues it through the fragment after resetting an online material's download state.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class AdapterItemRefreshRunnable implements Runnable {
    private final MaterialAdapter adapter;
    private final int position;

    private AdapterItemRefreshRunnable(MaterialAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(MaterialAdapter adapter, int position) {
        return new AdapterItemRefreshRunnable(adapter, position);
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
