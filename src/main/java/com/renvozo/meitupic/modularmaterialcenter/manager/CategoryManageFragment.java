/*
 * Shows a list of modules (ModuleEntity) through MaterialCenterAdapter and switches between that
 * list and an empty tip with a go-to-center button. Modules arrive through setCategories, which
 * may run before or after the view exists. The list is kept in a field and applied in
 * onViewCreated if the adapter is not built yet. Tapping a sub-module goes to
 * managerCallback.openSubModule, and the go-to-center button goes to categoryCallback. The
 * catalog, material lookup, batch-mode and refresh hooks do nothing here.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.StatPair;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;

import java.util.List;

public class CategoryManageFragment extends BaseMaterialCategoryFragment implements View.OnClickListener {

    private MaterialCenterAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set by setCategories even for an empty list. Until then the empty tip stays hidden, so a
     * list that has not loaded yet is never shown as empty.
     */
    private boolean dataLoaded = false;

    private List<ModuleEntity> categories;
    private Button goCenterButton;
    private View emptyTipView;
    /**
     * Mirrors the last flag given to setChildSelectable.
     */
    boolean refreshing = false;

    /**
     * Defaults to true and is overwritten from the arguments in onCreateView.
     */
    boolean fromMaterialCenter = true;

    /**
     * Stores the flag in the arguments, which onCreateView reads back without a null check, so the
     * fragment must be built here rather than with the bare constructor.
     */
    public static CategoryManageFragment newInstance(boolean fromMaterialCenter) {
        CategoryManageFragment fragment = new CategoryManageFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromMaterialCenter", fromMaterialCenter);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDataLoaded(MaterialCatalog result) {

    }

    /**
     * Can run before the view exists: the list is always stored, and onViewCreated applies it
     * later if the adapter is missing. With the adapter present, the data is set with a null
     * second argument, the adapter is notified, pending updates are applied and the empty state is
     * recomputed.
     */
    public void setCategories(List<ModuleEntity> categories) {
        dataLoaded = true;
        this.categories = categories;
        if (adapter != null) {
            adapter.setData(categories, null);
            adapter.notifyDataSetChanged();
            adapter.applyPendingUpdates();
            initThumbnailSize();
        }
    }

    @Override
    public boolean containsMaterial(MaterialEntity entity) {
        return false;
    }

    @Override
    protected RecycleViewCacheFragment.ListType getListType() {
        return RecycleViewCacheFragment.ListType.CATEGORIES;
    }


    @Override
    public void setChildSelectable(boolean isBatchMode) {
        refreshing = isBatchMode;
        if (adapter != null) {
            // Only leaving selectable mode (false) recomputes the empty state, but both directions
            // re-notify the adapter so that the rows redraw.
            if (!refreshing) {
                initThumbnailSize();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getCornerRadius() {
        // The corner radius is the sub-module background dimension passed through
        // DensityUtils.dip2px.
        return DensityUtils.dip2px(BaseApplication.getApplication(), getResources()
                .getDimension(MaterialCenterResources.DimenRes.meitu_material_center__sub_module_bg_corner));
    }

    @Override
    public void setChildBatchMode(boolean internalModelId) {

    }

    @Override
    public boolean hasSelectedItems() {
        // True when the adapter holds at least one group, whatever is selected. A null adapter,
        // meaning the view is not built, counts as empty.
        return adapter != null && adapter.getGroupCount() > 0;
    }

    /**
     * The empty tip and button show only when data has loaded and the adapter has no groups. For
     * example, before setCategories an empty adapter still leaves the list visible. This needs the
     * views looked up in onViewCreated.
     */
    public void initThumbnailSize() {
        boolean isHasSelectedItems = hasSelectedItems();
        if (dataLoaded && !isHasSelectedItems) {
            emptyTipView.setVisibility(View.VISIBLE);
            goCenterButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            goCenterButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void refreshCurrentChild() {

    }


    @Override
    public void onClick(View v) {
        // Only the go-to-center button registers this listener, so any other id is ignored.
        if (v.getId() == MaterialCenterResources.IdRes.btn_go_center) {
            if (categoryCallback != null) {
                categoryCallback.onGoCenterClicked();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // getArguments is dereferenced directly, so newInstance must have set it. A missing key
        // falls back to true.
        fromMaterialCenter = arguments.getBoolean("fromMaterialCenter", true);

        View v = inflater.inflate(MaterialCenterResources.LayoutRes.meitu_material_center__fragment_mateiral_manager, container, false);
        TextView empty = (TextView) v.findViewById(MaterialCenterResources.IdRes.v_material_manage_no_material_tip);
        empty.setText(MaterialCenterResources.StringRes.meitu_material_center__material_noMaterial);
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goCenterButton = (Button) view.findViewById(MaterialCenterResources.IdRes.btn_go_center);
        goCenterButton.setOnClickListener(this);
        emptyTipView = view.findViewById(MaterialCenterResources.IdRes.v_material_manage_no_material_tip);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setSelected(false);
        // The adapter is created only after the three views are looked up, so every adapter !=
        // null check elsewhere also means those views exist.
        adapter = new MaterialCenterAdapter(getActivity(), false);
        adapter.setNewBadgeEnabled(false);
        recyclerView.setLayoutManager(adapter.createLayoutManager());
        adapter.setItemListener(new MaterialCenterAdapter.MaterialItemListener() {
            @Override
            public void onSubModuleClick(final SubModuleEntity subModuleEntity) {
                // A null sub-module or a missing manager callback drops the click without any
                // action.
                if (subModuleEntity != null && managerCallback != null) {
                    managerCallback.openSubModule(subModuleEntity);
                }
            }

            @Override
            public void onPackageClick(final SubCategoryEntity subCategoryEntity) {
            }

            @Override
            public void onPackageExposed(
                    final StatPair statPair) {
            }

            @Override
            public void loadImage(final String assetPath, final ImageView imgThumbnail, final boolean thumbnail,
                    final int defaultResId) {
                CategoryManageFragment.this.loadImage(assetPath, imgThumbnail, thumbnail, defaultResId);
            }
        });
        recyclerView.setAdapter(adapter);

        // Applies a list that arrived through setCategories before the view existed.
        // initThumbnailSize then runs either way.
        if (categories != null) {
            adapter.setData(categories, null);
            adapter.notifyDataSetChanged();
            adapter.applyPendingUpdates();
        }
        initThumbnailSize();
    }
}
