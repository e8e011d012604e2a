package com.renvozo.meitupic.modularmaterialcenter;

/**
 * Forwards the filter item's download and refresh actions to the owner.
 */
class MaterialCenterFragment$7 implements FilterItemBinder.FilterActionListener {
    final MaterialCenterFragment owner;

    MaterialCenterFragment$7(MaterialCenterFragment self) {
        owner = self;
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
