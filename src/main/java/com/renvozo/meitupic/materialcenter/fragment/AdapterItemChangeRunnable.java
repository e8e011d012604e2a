/*
 * Wraps one row refresh of a MaterialAdapter as a Runnable so it can be handed to a host or
 * executor; running it notifies the adapter that the captured position changed.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class AdapterItemChangeRunnable implements Runnable {
    private final MaterialAdapter adapter;
    private final int position;

    private AdapterItemChangeRunnable(MaterialAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(MaterialAdapter adapter, int position) {
        return new AdapterItemChangeRunnable(adapter, position);
    }

    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
}
