/*
 * Defers a row-change notification on the fragment's material adapter; applyMaterial queues it
 * after resetting an online material's download state, and the adapter is read only when this
 * runs.
 */
package com.renvozo.meitupic.materialcenter.fragment;

final class HolderNotifyRunnable implements Runnable {
    private final MaterialBaseFragment holder;
    private final int position;

    private HolderNotifyRunnable(MaterialBaseFragment holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    public static Runnable create(MaterialBaseFragment holder, int position) {
        return new HolderNotifyRunnable(holder, position);
    }

    @Override
    public void run() {
        holder.viewModel.materialAdapter.notifyItemChanged(position);
    }
}
