/*
 * Passes filter item clicks to the fragment: batch download runs the page-wide startDownload,
 * which checks VIP first, and use-filter reloads the grid from the stored catalog.
 */
package com.renvozo.meitupic.modularmaterialcenter;

/**
 * Forwards the filter item's download and refresh actions to the owner.
 */
class FilterActionForwarder implements FilterItemBinder.FilterActionListener {
    final MaterialCenterFragment owner;

    FilterActionForwarder(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBatchDownloadClick() {
        owner.startDownload();
    }

    @Override
    public void onUseFilterClick() {
        owner.refreshMaterials();
    }
}
