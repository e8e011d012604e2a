/*
 * Defers a row-change notification on the fragment's material adapter; MaterialUpdateTask queues
 * it after unzipping, and run() reads holder.viewModel.materialAdapter at execution time, not at
 * creation.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class HolderItemNotifyRunnable implements Runnable {
    private final MaterialBaseFragment holder;
    private final int position;

    private HolderItemNotifyRunnable(MaterialBaseFragment holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public static Runnable create(MaterialBaseFragment holder, int position) {
        return new HolderItemNotifyRunnable(holder, position);
    }

    @Override
    public void run() {
        holder.viewModel.materialAdapter.notifyItemChanged(position);
    }
}
