/*
 * Defines what the material activity drives on each page. bindFragmentListeners gives every page
 * the pager adapter and the right-toolbar helper, download events are forwarded to it, and
 * subclasses supply data binding, loading and thumbnail hooks. The only state held here is an
 * interactive flag, which starts true and changes only through setInteractive.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.support.annotation.NonNull;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

public abstract class BaseMaterialFragment extends RecycleViewCacheFragment {

    private boolean interactive = true;

    //针对Activity设置动作和状态的接口
    public abstract void bindPagerAdapter(MaterialTabPagerAdapter materialTabPagerAdapter);

    public abstract void bindToolbarRightHelper(ActivityMaterialsView.ToolbarRightHelper toolbarRightHelper);

    /**
     * Hides the page's loading bar.
     */
    public abstract void hideLoading();

    public abstract void onMaterialsLoaded();

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public abstract void onEventMaterialEntityDownloadStatusChanged(@NonNull MaterialEntity materialEntity);

    public abstract void onEventPageDownloadStatusChanged(@NonNull MaterialDownloadManager.CompletedCategory cc);

    //更新数据
    public abstract void bindMaterialData(MaterialCatalog materialCatalog);

    public abstract void initThumbnailSize();

}
