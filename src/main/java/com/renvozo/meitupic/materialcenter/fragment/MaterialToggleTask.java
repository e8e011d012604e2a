/*
 * Carries out the material work started by MaterialOperations.downloadMaterial. An online material
 * has its download progress and status reset to 0 and a snapshot with those values saved; any
 * other material is unzipped. In both cases a row-change task for the captured adapter and
 * position is queued through the fragment. The run ends with onNetworkLoadResult(false), closing
 * the true call made before the task was queued.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

final class MaterialToggleTask implements Runnable {
    private final MaterialEntity entity;
    private final MaterialBaseFragment holder;
    private final MaterialAdapter adapter;
    private final int position;

    private MaterialToggleTask(MaterialEntity entity, MaterialBaseFragment holder, MaterialAdapter adapter, int position) {
        this.entity = entity;
        this.holder = holder;
        this.adapter = adapter;
        this.position = position;
    }

    public static Runnable create(MaterialEntity entity, MaterialBaseFragment holder, MaterialAdapter adapter, int position) {
        return new MaterialToggleTask(entity, holder, adapter, position);
    }

    @Override
    public void run() {
        if (entity.isOnline()) {
            // reset the download state and save it
            entity.setDownloadProgress(0);
            entity.setDownloadStatus(0);
            MaterialCenterDataManager.saveDownloadStatus(new MaterialEntity[]{new MaterialEntity(entity.getMaterialId(), entity.getSubCategoryId(),
                    0,
                    -1, -1)});
            // refresh the changed item
            holder.execute(AdapterItemRefreshRunnable.create(adapter, position));
        } else {
            // If unzipMaterial throws, neither the row notification nor the closing
            // onNetworkLoadResult(false) runs.
            MaterialCenterDataManager.unzipMaterial(entity);
            holder.execute(AdapterItemChangeRunnable.create(adapter, position));
        }
        holder.onNetworkLoadResult(false);
    }
}
