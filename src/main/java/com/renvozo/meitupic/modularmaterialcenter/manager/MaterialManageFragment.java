/*
 * Shows the downloaded materials of one category, chosen by the typeId argument, and lets the user
 * select and delete them. onCreate resolves typeId to a Category. onViewCreated builds the list
 * through initViews, using a filter-specific adapter or a grid adapter with category-dependent
 * padding, and then puts the adapter in loading mode. onDataLoaded fills the adapter from a
 * MaterialCatalog. initThumbnailSize then chooses between the list and the empty tip and pushes
 * the loading flag and a title to categoryCallback. Deletion runs through a confirm dialog,
 * MaterialDeleteTask and onMaterialsDeleted.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.debugpanel.TaskCallback;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.dialog.CommonDialog;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.meitupic.modularmaterialcenter.MaterialSpacing;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.mt.ui.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MaterialManageFragment extends BaseMaterialCategoryFragment implements TaskCallback {

    private MaterialManageBaseAdapter adapter;

    private RecyclerView recyclerView;
    /**
     * Set only by onDataLoaded, and only when the adapter existed. Until then the empty tip is
     * never shown.
     */
    private boolean dataLoaded = false;

    /**
     * Category id read from the arguments in onCreate, before super.onCreate runs.
     */
    private long typeId;
    /**
     * Resolved from typeId in onCreate. getListType and onDataLoaded read it.
     */
    private Category category;
    private View emptyTipView;
    /**
     * Set to INVISIBLE in onViewCreated. This screen never shows it.
     */
    private View goCenterButton;


    /**
     * Puts the id, title and origin flag in the arguments. onCreate and getCornerRadius read
     * typeId from there without a null check, so the fragment must be built here.
     */
    public static MaterialManageFragment newInstance(final long typeId, final String title,
            final boolean fromMaterialCenter) {
        MaterialManageFragment fragment = new MaterialManageFragment();
        Bundle args = new Bundle();
        args.putLong("typeId", typeId);
        args.putString("extra_title", title);
        args.putBoolean("fromMaterialCenter", fromMaterialCenter);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the host title from the second count: zero gives the plain choose title, and any
     * other value is formatted into the count-bearing string, so 3 becomes part of the title. Both
     * branches pass the two counts on unchanged. initThumbnailSize passes the adapter's total and
     * selected material counts. It uses getString, so the fragment must be attached.
     */
    private void updateSelectionCount(int categoryCount, int materialCount) {
        String title;
        if (materialCount == 0) {
            title = getString(MaterialCenterResources.StringRes.meitu_material_center__material_choose);
            if (categoryCallback != null) {
                categoryCallback.setTitle(title);
                categoryCallback.onSelectionChanged(categoryCount, materialCount);
            }
        } else {
            title =
                    String.format(getString(MaterialCenterResources.StringRes.meitu_material_center__material_haschosenNum),
                            materialCount);
            if (categoryCallback != null) {
                categoryCallback.setTitle(title);
                categoryCallback.onSelectionChanged(categoryCount, materialCount);
            }
        }

    }

    /**
     * The selected materials were deleted: they leave the list, and the host learns which went.
     */
    void onMaterialsDeleted(List<MaterialEntity> deleted) {
        // Removal works on the adapter's current selection, not on the deleted list. The deleted
        // list only goes to the host.
        adapter.removeSelectedMaterials();
        if (categoryCallback != null) {
            categoryCallback.onEntitiesChanged(deleted);
        }
    }

    @Override
    public void onFinished() {
        // When a task completes, the list/empty-state and title refresh runs again.
        initThumbnailSize();
    }

    @Override
    protected RecycleViewCacheFragment.FetcherType getFetcherType() {
        return RecycleViewCacheFragment.FetcherType.SD_FETCHER;
    }

    public void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        // Filter categories use MaterialManageAdapter2 with no grid decoration or padding. Every
        // other category gets the grid adapter and spacing.
        if (typeId == Category.FILTER.getCategoryId()) {
            adapter = new MaterialManageAdapter2(getActivity());
        } else {
            adapter = new MaterialManageAdapter(getActivity(), recyclerView, typeId);
            recyclerView.addItemDecoration(new MaterialSpacing.GridItemDecoration());


            // Frame types, and any id between NEW_PUZZLE_POSTER_1 and NEW_PUZZLE_POSTER_9
            // inclusive (compared numerically), use the material padding pair plus a bottom pad
            // below the last line.
            if (typeId == Category.FRAME_POSTER.getCategoryId() || typeId == Category.FRAME_COLOR.getCategoryId()
                    || typeId == Category.FRAME_SIMPLE.getCategoryId()
                    || (typeId >= Category.NEW_PUZZLE_POSTER_1.getCategoryId()
                    && typeId <= Category.NEW_PUZZLE_POSTER_9.getCategoryId())) {
                Resources resources = getActivity().getResources();
                // Side padding is the border padding minus the inner padding. For example, border
                // 16px and inner 4px give 12px on each side.
                int hpadding = resources.getDimensionPixelSize(MaterialCenterResources.DimenRes
                        .meitu_material_center__material_manager_material_border_padding)
                        - resources.getDimensionPixelSize(MaterialCenterResources.DimenRes
                        .meitu_material_center__material_manager_material_inner_padding);
                int bottom = resources.getDimensionPixelSize(
                        MaterialCenterResources.DimenRes.meitu_material_center__material_manager_material_last_line_bottom_padding);
                recyclerView.setPadding(hpadding, 0, hpadding, bottom);
            } else {
                Resources resources = getActivity().getResources();
                int hpadding = resources.getDimensionPixelSize(
                        MaterialCenterResources.DimenRes.meitu_material_center__sticker_border_padding)
                        - resources.getDimensionPixelSize(
                        MaterialCenterResources.DimenRes.meitu_material_center__sticker_inner_padding);

                // The remaining categories use the sticker padding pair and no bottom padding.
                recyclerView.setPadding(hpadding, 0, hpadding, 0);

                // Sticker and magic-pen screens paint the manager_content view white.
                if (typeId == Category.STICKER.getCategoryId() || typeId == Category.MAGIC_PEN.getCategoryId()) {
                    int bgColor = getActivity().getResources().getColor(MaterialCenterResources.ColorRes.white);
                    v.findViewById(MaterialCenterResources.IdRes.manager_content).setBackgroundColor(bgColor);
                }
            }
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(adapter.createLayoutManager());
        // With a null item animator, rows change without animation when data or selection updates.
        recyclerView.setItemAnimator(null);
        adapter.setCallback(new MaterialExpandableAdapter.Callback() {

            @Override
            public void onSelectionChanged(int categoryCount, int materialCount) {
                // Counts are forwarded only under isAutoRefresh. The title rule matches
                // updateSelectionCount, but strings come from the application's resources, which
                // unlike Fragment.getString do not require the fragment to be attached.
                if (isAutoRefresh()) {
                    String title;
                    if (materialCount == 0) {
                        title = BaseApplication.getApplication().getResources()
                                .getString(MaterialCenterResources.StringRes.meitu_material_center__material_choose);
                        if (categoryCallback != null) {
                            categoryCallback.setTitle(title);
                            categoryCallback.onSelectionChanged(categoryCount, materialCount);
                        }
                    } else {
                        title = String.format(BaseApplication.getApplication().getResources()
                                        .getString(MaterialCenterResources.StringRes.meitu_material_center__material_haschosenNum),
                                materialCount);
                        if (categoryCallback != null) {
                            categoryCallback.setTitle(title);
                            categoryCallback.onSelectionChanged(categoryCount, materialCount);
                        }
                    }
                }
            }

            @Override
            public void loadThumbnail(String assetPath, ImageView imgThumbnail) {
                // Thumbnails load through the shared loadImage with the thumbnail flag set.
                loadImage(assetPath, imgThumbnail, true);
            }
        });
    }

    @Override
    public void setCallback(final ActivityMaterialManager.MaterialManagerController callback) {
    }

    @Override
    public void onDataLoaded(final MaterialCatalog result) {
        // With no adapter yet, the catalog is ignored and dataLoaded stays false.
        if (adapter != null) {
            // A null catalog, or one without this category, yields an empty list. That clears the
            // adapter and, once dataLoaded is true, lets the empty tip appear.
            CategoryEntity categoryEntity =
                    result == null ? null : result.getCategoryEntityByCategory(category);
            List subCategoryMaterials =
                    categoryEntity != null ? categoryEntity.getAllCategoryMaterials()
                            : new ArrayList<>();
            adapter.setSubCategories(subCategoryMaterials);
            adapter.notifyDataSetChanged();
            adapter.applyPendingUpdates();

            // Set after the adapter update, so that initThumbnailSize sees the new contents.
            dataLoaded = true;

            if (isAutoRefresh()) {
                onFinished();
            }
        }
    }


    @Override
    public boolean containsMaterial(MaterialEntity materialEntity) {
        boolean ret = false;
        // Only materials with download status 2 whose category id equals typeId are considered.
        // Anything else returns false without touching the views.
        if (materialEntity.getDownloadStatus() == 2) {
            if (materialEntity.getCategoryId() == typeId && typeId == materialEntity.getCategoryId()) {
                if (adapter != null) {
                    // A matching material forces the list visible and, under auto refresh, turns
                    // the host's loading flag on before the adapter is asked whether it can be
                    // selected.
                    emptyTipView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (isAutoRefresh() && categoryCallback != null) {
                        categoryCallback.setLoading(true);
                    }
                    ret = adapter.canSelectMaterial(materialEntity);
                }
            }
        }
        return ret;
    }

    @Override
    protected RecycleViewCacheFragment.ListType getListType() {
        // Sticker and magic pen always use four columns. Other categories use three columns below
        // 720px of screen width and four otherwise: 719 gives MATERIALS_3C and 720 gives
        // MATERIALS_4C.
        if (category == Category.STICKER || category == Category.MAGIC_PEN) {
            return RecycleViewCacheFragment.ListType.MATERIALS_4C;
        } else {
            return DensityUtils.getScreenWidth() < 720 ? RecycleViewCacheFragment.ListType.MATERIALS_3C
                    : RecycleViewCacheFragment.ListType.MATERIALS_4C;
        }
    }

    @Override
    public void setChildSelectable(boolean isBatchMode) {
        // There is no null check, so the adapter must exist. onViewCreated ensures this by calling
        // initViews first.
        adapter.setLoading(isBatchMode);
    }

    @Override
    protected int getCornerRadius() {
        // Reads typeId from the arguments again, defaulting to NON_EXIST. Only filter categories
        // get a corner radius; all others get 0.
        Bundle bundle = getArguments();
        long type = bundle.getLong("typeId", Category.NON_EXIST.getCategoryId());
        if (type == Category.FILTER.getCategoryId()) {
            return DensityUtils.dip2px(getContext(), getResources()
                    .getDimension(MaterialCenterResources.DimenRes.meitu_material_center__material_manage_item_material_pic_bg_corner));
        }
        return 0;
    }

    @Override
    public void setChildBatchMode(boolean isBatchMode) {
        if (adapter != null) {
            // Forwards to the adapter only once it has been built.
            adapter.onLoadingChanged(isBatchMode);
        }
    }

    @Override
    public boolean hasSelectedItems() {
        // True when the adapter holds any material, selected or not.
        return adapter != null && adapter.getMaterialCount() > 0;
    }

    public void initThumbnailSize() {
        // Returns early when getAliveActivity gives null, before any view or getString call.
        Activity aliveActivity = getAliveActivity();
        if (aliveActivity == null) {
            return;
        }
        boolean isHasSelectedItems = hasSelectedItems();
        // The empty tip appears only after data has loaded and the adapter has no materials.
        // Before loading, the list stays visible.
        if (dataLoaded && !isHasSelectedItems) {
            emptyTipView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (categoryCallback != null) {
            // The host's loading flag mirrors whether any material is present.
            categoryCallback.setLoading(isHasSelectedItems);
        }

        if (categoryCallback != null) {
            // When the adapter is not in loading mode, the title is the plain choose title. In
            // loading mode, which onViewCreated turns on, the title carries the selected count.
            if (!adapter.isLoading()) {
                String title = getString(MaterialCenterResources.StringRes.meitu_material_center__material_choose);
                categoryCallback.setTitle(title);
            } else {
                updateSelectionCount(adapter.getMaterialCount(), adapter.getSelectedMaterialCount());
            }
        }
    }

    @Override
    public void refreshCurrentChild() {
        // The selection is captured before the activity check and reused by the confirm button.
        final List selected = adapter.getSelectedMaterials();

        final Activity activity = getActivity();
        // Returns for a missing, finishing or destroyed activity. isDestroyed exists only from
        // JELLY_BEAN_MR1 (API 17), so older devices skip that check.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                activity.isDestroyed())) {
            return;
        }
        // A non-empty selection asks for confirmation, and confirming runs MaterialDeleteTask on a
        // new single-thread executor with the captured list. An empty selection only shows a
        // prompt with an OK button.
        if (selected != null && selected.size() > 0) {
            DialogUtils.showDialog(activity, getString(MaterialCenterResources.StringRes.delete),
                    getString(MaterialCenterResources.StringRes.meitu_material_center__material_RUdelete),
                    getString(MaterialCenterResources.StringRes.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            new MaterialDeleteTask(MaterialManageFragment.this)
                                    .executeOnExecutor(Executors.newSingleThreadExecutor(), selected);
                            dialog.dismiss();
                        }
                    }, getString(MaterialCenterResources.StringRes.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            new CommonDialog.CommonDialogBuilder(activity)
                    .setMessage(getString(MaterialCenterResources.StringRes.meitu_material_center__material_chooseDelete))
                    .setPositiveButton(getString(MaterialCenterResources.StringRes.ok), null).setShowCloseButton(false).create(1).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The arguments must be set, and a missing typeId falls back to NON_EXIST. Both fields are
        // filled before super.onCreate, so getListType, which reads category, sees them even if it
        // is called during superclass creation.
        typeId = bundle.getLong("typeId", Category.NON_EXIST.getCategoryId());
        category = Category.getCategory(typeId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final @NonNull LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(
                MaterialCenterResources.LayoutRes.meitu_material_center__fragment_mateiral_manager, container, false);
        // Clears the inflated layout's background.
        view.setBackgroundDrawable(null);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        emptyTipView = v.findViewById(MaterialCenterResources.IdRes.v_material_manage_no_material_tip);

        goCenterButton = v.findViewById(MaterialCenterResources.IdRes.btn_go_center);
        // INVISIBLE rather than GONE keeps the button's layout space while keeping it hidden.
        goCenterButton.setVisibility(View.INVISIBLE);

        // initViews must run before setChildSelectable, which uses the adapter without a null
        // check.
        initViews(v);

        // Puts the adapter straight into loading mode, so initThumbnailSize shows the
        // selection-count title.
        setChildSelectable(true);

        // Under auto refresh, the host is told that manage mode is on and the view state is drawn
        // at once.
        if (isAutoRefresh()) {
            if (categoryCallback != null) {
                categoryCallback.onManageModeChanged(true);
            }
            initThumbnailSize();
        }
    }
}
