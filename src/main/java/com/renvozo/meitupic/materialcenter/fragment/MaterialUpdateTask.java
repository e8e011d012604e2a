/*
 * Unzips a material that is not online for MaterialOperations.applyMaterial, queues a row refresh
 * through the fragment, then calls onNetworkLoadResult(false) to close the true call made before
 * queuing.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class MaterialUpdateTask implements Runnable {
    private final MaterialEntity entity;
    private final int position;
    private final MaterialBaseFragment holder;

    private MaterialUpdateTask(MaterialEntity entity, int position, MaterialBaseFragment holder) {
        this.entity = entity;
        this.position = position;
        this.holder = holder;
    }

    public static Runnable create(MaterialEntity entity, int position, MaterialBaseFragment holder) {
        return new MaterialUpdateTask(entity, position, holder);
    }

    @Override
    public void run() {
        MaterialCenterDataManager.unzipMaterial(entity);
        // The adapter is read again at run time; a position of -1 means applyMaterial found no
        // adapter or no matching item, so no refresh is queued.
        if (position >= 0 && holder.viewModel.materialAdapter != null) {
            holder.execute(HolderItemNotifyRunnable.create(holder, position));
        }
        holder.onNetworkLoadResult(false);
    }
}
