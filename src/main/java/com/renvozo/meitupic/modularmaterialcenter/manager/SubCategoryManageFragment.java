/*
 * Lists material packages (SubCategoryEntity) through MaterialPackageAdapter and switches between
 * that list and an empty tip with a go-to-center button. Packages arrive through setSubCategories,
 * which may run before or after the view exists; the list is kept and applied in onViewCreated if
 * needed. Tapping a package either opens ActivityMaterialsView for it in add mode or asks to
 * delete it by running SubCategoryDeleteTask. Its result comes back through onPackageDeleted,
 * which shrinks the list and notifies categoryCallback. The catalog, material-lookup, batch-mode
 * and refresh hooks do nothing here.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialsView;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.mt.ui.dialog.DialogUtils;

import java.util.List;
import java.util.concurrent.Executors;

public class SubCategoryManageFragment extends BaseMaterialCategoryFragment implements View.OnClickListener {

    private MaterialPackageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set by setSubCategories even for an empty list. It gates the empty tip.
     */
    private boolean dataLoaded = false;

    /**
     * The same list object is handed to the adapter. onPackageDeleted edits it in place and
     * submits it again.
     */
    private List<SubCategoryEntity> subCategories;
    private Button goCenterButton;
    private View emptyTipView;


    @Override
    public void onDataLoaded(MaterialCatalog result) {

    }

    /**
     * Can run before the view exists, in which case the list is only stored and onViewCreated
     * applies it. With an adapter present, the packages are pushed, the adapter is notified,
     * pending updates are applied and the empty state is recomputed.
     */
    public void setSubCategories(List<SubCategoryEntity> subCategories) {
        dataLoaded = true;
        this.subCategories = subCategories;
        if (adapter != null) {
            adapter.setPackages(subCategories);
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
        // Packages always use the four-column list type.
        return RecycleViewCacheFragment.ListType.MATERIALS_4C;
    }

    /**
     * Mirrors the last flag given to setChildSelectable.
     */
    boolean refreshing = false;

    @Override
    public void setChildSelectable(boolean isBatchMode) {
        // Leaving selectable mode (false) recomputes the empty state. In both directions the rows
        // are re-notified.
        refreshing = isBatchMode;
        if (adapter != null) {
            if (!refreshing) {
                initThumbnailSize();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setChildBatchMode(boolean internalModelId) {

    }

    @Override
    public boolean hasSelectedItems() {
        // Counts only content group 0, so the list is non-empty when that group holds at least one
        // package. A null adapter counts as empty.
        return adapter != null && adapter.getContentGroupSize(0) > 0;
    }

    /**
     * The empty tip and button appear only when data has loaded and group 0 is empty. For example,
     * before setSubCategories the list stays visible even while it is empty.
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

    /**
     * A package was deleted: it leaves the list, and the host learns which materials went.
     */
    void onPackageDeleted(SubCategoryEntity subCategory) {
        // The stored list is edited in place and submitted again, which also refreshes the empty
        // state. With no stored list the adapter is untouched, but the host is still told the
        // package's materials.
        if (subCategories != null) {
            subCategories.remove(subCategory);
            setSubCategories(subCategories);
        }
        if (categoryCallback != null) {
            categoryCallback.onEntitiesChanged(subCategory.getMaterials());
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
        View v = inflater.inflate(MaterialCenterResources.LayoutRes.meitu_material_center__fragment_mateiral_manager, container, false);
        TextView empty = (TextView) v.findViewById(MaterialCenterResources.IdRes.v_material_manage_no_material_tip);
        // The empty tip's text is set in code to the no-material string.
        empty.setText(MaterialCenterResources.StringRes.meitu_material_center__material_noMaterial);
        return v;
    }


    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goCenterButton = (Button) view.findViewById(MaterialCenterResources.IdRes.btn_go_center);
        goCenterButton.setOnClickListener(this);
        emptyTipView = view.findViewById(MaterialCenterResources.IdRes.v_material_manage_no_material_tip);

        recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        recyclerView.setSelected(false);
        // The adapter is built after the views are looked up, so an existing adapter means the
        // empty-state views exist.
        adapter = new MaterialPackageAdapter(getContext());
        recyclerView.setLayoutManager(adapter.createLayoutManager(getContext()));
        adapter.setPackageListener(new MaterialPackageAdapter.PackageActionListener() {
            @Override
            public void onPackageSelected(final SubCategoryEntity packageEntity, boolean isAddMode) {
                // Ignored when getAliveActivity gives null or the package is null.
                final Activity activity = getAliveActivity();
                if (activity == null || packageEntity == null) {
                    return;
                }
                if (isAddMode) {
                    // Add mode opens the materials view for this package. The sub-category id is
                    // passed as both the sub-module and the sub-category extra, with show type 2
                    // and the special-topic flag set.
                    Intent intent = new Intent(getActivity(), ActivityMaterialsView.class);
                    intent.putExtra("extra_title", packageEntity.getName());
                    intent.putExtra("intent_extra_sub_module_id", packageEntity.getSubCategoryId());
                    intent.putExtra("intent_extra_sub_category_id", packageEntity.getSubCategoryId());
                    intent.putExtra("key_enter_from_value_for_show_type", 2);
                    intent.putExtra("intent_extra_is_vip_special_topic", true);
                    startActivity(intent);
                } else {
                    // Otherwise a confirm dialog names the package. Confirming runs
                    // SubCategoryDeleteTask on a new single-thread executor, and cancel only
                    // closes the dialog.
                    DialogUtils.showDialog(activity, null, getString(MaterialCenterResources.StringRes.meitu_material_center__delete_material_package, packageEntity.getName()),
                            getString(MaterialCenterResources.StringRes.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    new SubCategoryDeleteTask(SubCategoryManageFragment.this)
                                            .runOnExecutor(Executors.newSingleThreadExecutor(), packageEntity);
                                    dialog.dismiss();
                                }
                            }, getString(MaterialCenterResources.StringRes.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }

            @Override
            public void loadPreview(String assetPath, ImageView imgThumbnail) {
                loadImage(assetPath, imgThumbnail, true);
            }
        });
        recyclerView.setAdapter(adapter);

        // Applies packages that arrived through setSubCategories before the view existed. The
        // empty state is then computed either way.
        if (subCategories != null) {
            adapter.setPackages(subCategories);
            adapter.notifyDataSetChanged();
            adapter.applyPendingUpdates();
        }

        initThumbnailSize();
    }

    /**
     * Holder for one type id, set in the constructor and read only through getTypeId, with no
     * setter.
     */
    public static class TypeIdHolder {

        private long typeId;

        public TypeIdHolder(long typeId) {
            this.typeId = typeId;
        }

        public long getTypeId() {
            return typeId;
        }

    }
}
