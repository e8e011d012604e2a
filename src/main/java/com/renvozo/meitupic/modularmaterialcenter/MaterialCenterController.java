package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.HomeCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;

import java.util.List;

/**
 * The material center's home list: the modules of the home catalog, each with its sub-modules.
 * A click on a sub-module opens its materials (the filter sub-module has a screen of its own).
 */
public class MaterialCenterController extends RecycleViewCacheFragment {

    private OnLoadedListener listener;
    private HomeCatalog homeCatalog;
    private MaterialCenterAdapter adapter;
    private boolean twoColumn = false;
    /** A sub-module asked for before the list was shown; scrolled to once it is. */
    private long pendingSubModuleId = SubModule.NON_EXIST.getSubModuleId();

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    public void setHomeCatalog(HomeCatalog catalog) {
        homeCatalog = catalog;
        bindCatalog();
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    static void refresh(MaterialCenterController controller) {
        controller.refresh();
    }

    static boolean isTwoColumn(MaterialCenterController controller) {
        return controller.twoColumn;
    }

    static void openSubModule(MaterialCenterController controller, SubModuleEntity entity, boolean fromClick) {
        controller.openSubModule(entity);
    }

    /**
     * Brings the sub-module's item into view.
     */
    public void selectSubModule(long subModuleId) {
        pendingSubModuleId = subModuleId;
        scrollToPendingSubModule();
    }

    public void displayImage(String path, ImageView view, boolean shouldCorner) {
        loadImage(path, view, shouldCorner, false);
    }

    private void openSubModule(SubModuleEntity entity) {
        // The placeholder that completes an odd row has no sub-module behind it.
        if (entity == null || entity.getSubModuleId() == SubModule.NON_EXIST.getSubModuleId()) {
            return;
        }
        entity.setNew(false);
        refresh();
        if (entity.getSubModuleId() == SubModule.FILTER.getSubModuleId()) {
            Intent intent = new Intent(getActivity(), ActivityFilterMaterialCenter.class);
            intent.putExtra("key_enter_from_value_for_show_type", 0);
            startActivity(intent);
            MaterialCenterDataManager.updateSubModuleNew(entity.getSubModuleId(), false);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityMaterialsView.class);
        if (entity.getSubModuleId() == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
            intent.putExtra("intent_extra_use_scrollable_tab", true);
        }
        intent.putExtra("extra_title", entity.getName());
        intent.putExtra("intent_extra_sub_module_id", entity.getSubModuleId());
        intent.putExtra("key_enter_from_value_for_show_type", 0);
        startActivity(intent);
    }

    private void bindCatalog() {
        if (adapter == null) {
            return;
        }
        adapter.setData(homeCatalog == null ? null : homeCatalog.getModuleEntities(), null);
        adapter.notifyDataSetChanged();
        scrollToPendingSubModule();
    }

    private void scrollToPendingSubModule() {
        RecyclerView list = getRecyclerView();
        if (adapter == null || list == null || homeCatalog == null || homeCatalog.getModuleEntities() == null
                || pendingSubModuleId == SubModule.NON_EXIST.getSubModuleId()) {
            return;
        }
        List<ModuleEntity> modules = homeCatalog.getModuleEntities();
        for (int g = 0; g < modules.size(); g++) {
            List<SubModuleEntity> subModules = modules.get(g).getSubModules();
            for (int c = 0; subModules != null && c < subModules.size(); c++) {
                if (subModules.get(c).getSubModuleId() == pendingSubModuleId) {
                    pendingSubModuleId = SubModule.NON_EXIST.getSubModuleId();
                    list.scrollToPosition(adapter.getFlatPosition(g, c));
                    return;
                }
            }
        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    @Override
    protected ListType getListType() {
        return ListType.CATEGORIES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__material_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new MaterialCenterAdapter(getContext(), twoColumn);
        getRecyclerView().setLayoutManager(adapter.createLayoutManager());
        adapter.setItemListener(new MaterialCenterController$4(this));
        getRecyclerView().setAdapter(adapter);
        bindCatalog();
        if (listener != null) {
            listener.onLoaded();
        }
    }
}
