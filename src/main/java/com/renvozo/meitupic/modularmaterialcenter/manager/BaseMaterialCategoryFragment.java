/*
 * Abstract base for category pages built on RecycleViewCacheFragment. It fixes the fetcher type to
 * network, keeps an auto-refresh flag and a manager callback, and on attach finds a
 * CategoryCallback on the activity or, failing that, on the parent fragment. Subclasses supply
 * onDataLoaded and containsMaterial.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

import java.util.List;

public abstract class BaseMaterialCategoryFragment extends RecycleViewCacheFragment implements CategoryPageController {


    /**
     * Host interface that category pages report selection counts, title, entities, loading state,
     * manage mode and the go-to-center click to.
     */
    public interface CategoryCallback {
        void onSelectionChanged(int selectedCount, int total);
        void setTitle(String title);
        void onEntitiesChanged(List<MaterialEntity> entities);
        void setLoading(boolean loading);
        void onManageModeChanged(boolean managing);
        boolean canChooseCategory();

        void onGoCenterClicked();
    }

    protected CategoryCallback categoryCallback;

    protected ActivityMaterialManager.MaterialManagerController managerCallback;

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    public abstract void onDataLoaded(MaterialCatalog catalog);

    @Override
    public void setCallback(ActivityMaterialManager.MaterialManagerController callback) {
        managerCallback = callback;
    }

    @Override
    public abstract boolean containsMaterial(MaterialEntity materialEntity);

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Defaults to true; this class only stores and returns it.
     */
    private boolean autoRefresh = true;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity takes precedence over the parent fragment; if neither implements the
        // interface, categoryCallback stays null, so callers check it before use.
        if (context instanceof CategoryCallback) {
            categoryCallback = (CategoryCallback) context;
        } else {
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof CategoryCallback) {
                categoryCallback = (CategoryCallback) parent;
            }
        }
    }
}
