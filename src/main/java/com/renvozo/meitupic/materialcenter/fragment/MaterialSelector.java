/*
 * Keeps the selection state of a two-level material picker, a list of sub-categories for the
 * current category and a list of materials, and keeps that state in step with the adapters and
 * recycler views held in the shared view model `ui`. Data enters through updateSubCategories,
 * which builds or reuses one category adapter per category and one material adapter per
 * sub-category (or a single shared adapter in combined mode) and then restores the stored
 * positions. User actions go through selectCategoryPosition, selectMaterialPosition and
 * selectAdjacentMaterial. Manager callbacks about inserted, removed, changed or downloaded
 * materials run through host.execute and shift or re-pick the stored positions. The ids
 * subCategoryId, selectedSubCategoryId and materialId and the positions categoryPosition and
 * materialPosition are read and written by most methods, so the order in which a method updates
 * them matters.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.anim.AnimationHelper;
import com.renvozo.library.uxkit.util.codingUtil.LazyValue;
import com.renvozo.library.uxkit.util.codingUtil.Section;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialManager;
import com.renvozo.meitupic.materialcenter.operations.contracts.AdapterFactory;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.contracts.TaskHost;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.SubCategoryAdapter;
import com.renvozo.meitupic.materialcenter.ui.callback.RedirectCallback;
import com.renvozo.meitupic.materialcenter.update.MaterialUpdateController;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class that encapsulates functions of selecting a material or its sub-category.
 */
public abstract class MaterialSelector implements MemberCenterFragment.DataListener, MaterialManager.Listener {
    private static final String TAG = "MTMaterialSelector";

    protected Category category = Category.NON_EXIST;                  //the category of the currently selected sub-category.
    protected long subCategoryId = -1;                                 //the id of the sub-category of the selected material.
    protected SubCategoryEntity currentSubCategory = null;             //the entity of the currently selected sub-category

    /**
     * Id of the selected material. The value -1 means none: clearSelection writes it, and
     * restoreMaterialSelection tests it to choose a strict or non-strict search.
     */
    protected long materialId = -1;
    /**
     * Sub-category highlighted in the category list. It is written at the end of
     * selectCategoryPosition and by the restore paths. subCategoryId is set from it only when a
     * material is picked in selectMaterialPosition, so the two differ while the user browses
     * another sub-category without picking. reselect and selectMaterialPosition test that
     * difference.
     */
    private long selectedSubCategoryId = -1;

    protected int categoryPosition = -37;                              //position of selected category in its category list.
    /**
     * Index of the selected material within the adapter's material list, without the adapter's
     * header offset. Adding getOffset() gives the recycler position. Clearing methods write -37
     * here.
     */
    protected int materialPosition = -37;
    private int lastCategoryPosition = -37;
    /**
     * First completely visible material row, recorded by selectMaterialPosition when a
     * LinearLayoutManager is used. In combined mode, selectCategoryPosition scrolls back to it
     * when the tapped section holds the selection.
     */
    protected int scrollPosition = -37;

    private int lastMaterialPosition = -37;

    protected SubModule subModule = null;
    /**
     * Holder of the selected material. The lambda, given a material, copies its id into materialId
     * and reports it to MaterialOperations.onMaterialSelected. A null value fails the instanceof
     * test, so clearing the selection reports nothing.
     */
    private LazyValue<MaterialEntity> selection = new LazyValue<>(value -> {
        if (value instanceof MaterialEntity) {
            MaterialEntity material = (MaterialEntity) value;
            if (materialId != material.getMaterialId()) {
                materialId = material.getMaterialId();
            }
            MaterialOperations.onMaterialSelected((MaterialEntity) value);
        }
    });

    /**
     * Storage of category list compoment's recycler view scroll state of the specific data pool.
     */
    private LongSparseArray<Parcelable> categoryScrollStates = new LongSparseArray<>();

    /**
     * Storage of material list component's recycler view scroll state of the specific data pool.
     */
    private LongSparseArray<Parcelable> subCategoryScrollStates = new LongSparseArray<>();

    /**
     * Coordinator of a task that hosts the current operation
     */
    @NonNull
    TaskHost host;

    /**
     * Provider of category and material adapters
     */
    @NonNull
    private AdapterFactory dataProvider;

    /**
     * A callback reference to the material selection component
     */
    @NonNull
    private MaterialManager.Listener callback;

    /**
     * Views and adapters the selector works on
     */
    MaterialViewModel ui;

    /**
     * Material waiting for its download to finish before being selected
     */
    private volatile MaterialEntity pendingMaterial;

    /**
     * Whether a pending material is selected automatically once it is downloaded
     */
    private volatile boolean autoSelectEnabled = true;

    /**
     * Notified of the selected material
     */
    private volatile MaterialChecker listener = null;


    /**
     * Every collaborator comes from the one fragment: it serves as adapter factory, as the
     * MaterialManager.Listener callback and as the task host, and it supplies the view model. The
     * sub-module is read once here, so later changes to the fragment's sub-module are not seen.
     */
    public MaterialSelector(@NonNull MaterialBaseFragment mBaseRemoteFragment) {
        subModule = mBaseRemoteFragment.getSubModule();
        dataProvider = mBaseRemoteFragment;
        callback = mBaseRemoteFragment;
        ui = mBaseRemoteFragment.viewModel;
        host = mBaseRemoteFragment;
    }


    /**
     * Find the id belonging to the given position of the material list.
     *
     * @param position the position in the RecyclerView
     *
     * @return the id reported by the material adapter, -1 if there is no adapter
     */
    public long getMaterialIdAt(final int position) {
        // The lookup takes the highlighted sub-category as context, not the sub-category holding
        // the selected material.
        if (ui.materialAdapter != null)
            return ui.materialAdapter.getMaterialId(position, selectedSubCategoryId);
        return -1;
    }

    /**
     * @param subCategoryId the id of a sub-category
     *
     * @return the id of the material to select by default in the given sub-category
     */
    public abstract long findSubCategoryIdOf(long subCategoryId);

    /**
     * Selects by ids only when both are positive and at least one differs from the current
     * selection; otherwise it returns null. Both entities are searched across all adapters. The
     * material is returned even when the sub-category lookup fails, but state changes only when
     * both are found. subCategoryId is taken from the material itself, so it can differ from
     * newSubCategoryId.
     */
    public MaterialEntity selectMaterial(long newSubCategoryId, long mMaterialId) {
        if (newSubCategoryId > 0 && mMaterialId > 0 && (selectedSubCategoryId != newSubCategoryId || materialId != mMaterialId)) {
            SubCategoryEntity sub = findSubCategoryById(newSubCategoryId);
            MaterialEntity selectedMaterial = findMaterialById(mMaterialId);
            if (sub != null && selectedMaterial != null) {
                this.materialId = mMaterialId;
                this.selectedSubCategoryId = newSubCategoryId;
                this.subCategoryId = selectedMaterial.getSubCategoryId();
                final long categoryId = sub.getCategoryId();
                // The category's sub-category list is pushed through the callback rather than
                // through this object directly, so the fragment rebuilds adapters before the
                // refresh that is queued next.
                callback.updateSubCategories(false, categoryId, ui.categories.get(categoryId).getSubCategoryList());
                host.execute(() -> {
                    refreshAdapters(true);
                    if (ui.materialRecyclerView != null && ui.materialAdapter != null) {
                        // Example: materialPosition 5 with offset 1 gives recycler position 6,
                        // which is at least getScrollOffset() (2), so the list scrolls to 5 and
                        // the selected row sits one item in from the start. Positions 0 and 1
                        // cause no scroll.
                        int position = materialPosition + ui.materialAdapter.getOffset();
                        if (position >= getScrollOffset()) {
                            ui.materialRecyclerView.scrollToPosition(position - Math.min(getScrollOffset(), 1));
                        }
                    }
                });
            }
            return selectedMaterial;
        }
        return null;
    }

    /**
     * Only removals in the shown category and at the shown category position matter. Other
     * removals are ignored, because their adapters are rebuilt by updateSubCategories.
     */
    @Override
    public void onMaterialRemoved(final long categoryId, final int categoryIndex, final int materialIndex,
                                  @NonNull final MaterialEntity material) {
        host.execute(() -> {
            if (categoryId == category.getCategoryId() && categoryPosition == categoryIndex && ui.materialAdapter != null) {
                int position = materialIndex;
                if (ui.combinedMode) {
                    // In combined mode the manager's index is relative to one sub-category, so the
                    // adapter maps it into the merged list.
                    position = ui.materialAdapter.mapRemovedPosition(materialIndex, material);
                }
                int adapterPosition = ui.materialAdapter.getOffset() + position;
                ui.materialAdapter.notifyItemRemoved(adapterPosition);
                ui.materialAdapter.onItemRemoved(adapterPosition);
                // The selection is kept on the same material. Example: selected index 4 with index
                // 2 removed gives 3. Removals after the selection leave it unchanged.
                if (position < materialPosition) {
                    materialPosition--;
                } else if (position == materialPosition) {
                    //the selected material is gone, pick another one.
                    materialPosition = -37;
                    // With materialPosition cleared, restoreMaterialSelection searches for
                    // materialId. If that material is gone it falls back to the id from
                    // findSubCategoryIdOf(subCategoryId).
                    restoreMaterialSelection(ui.materialAdapter.getMaterials());
                    if (materialPosition >= 0) {
                        selectMaterialPosition(materialPosition, true, false);
                    }
                    if (listener != null && listener.isAvailable()) {
                        listener.isDownloaded(getSelectedMaterial());
                    }
                }
            }
        });
    }

    @Override
    public void onSubCategoryChanged(final long categoryId, final long subCategoryId,
                                     final SubCategoryEntity subCategoryEntity) {
        host.execute(() -> {
            if (ui.categoryAdapter != null && categoryId == category.getCategoryId()) {
                // The row is refreshed only when the found index lies between 1 and size - 1
                // inclusive.
                int index = CategoryListAdapter.findSubCategoryIndex(ui.categoryAdapter.getSubCategories(), subCategoryId, false);
                if (index > 0 && index < ui.categoryAdapter.getSubCategories().size()) {
                    ui.categoryAdapter.notifyItemChanged(index);
                }
            }
        });
    }

    @Override
    public void onMaterialDownloadStatusChanged(final long subCategoryId, final MaterialEntity material) {
        // Events are acted on only for the material recorded by selectPendingMaterial, at download
        // status 2, and while a listener is available. Other events are only logged.
        if (material != null) {
            Debug.d(TAG, "onMaterialManagerItemDownloadStatusChanged: materialId: "
                    + material.getMaterialId() + " ;downloadProgress: " + material.getDownloadProgress());
            if (material.equals(pendingMaterial) && material.getDownloadStatus() == 2
                    && listener != null && listener.isAvailable()) {
                host.execute(() -> {
                    // If initExtraFieldsIfNeed returns false, pendingMaterial stays set, so a
                    // later status event for the same material can try again.
                    if (material.initExtraFieldsIfNeed()) {
                        // Auto-selection also requires the material's category to match the shown
                        // sub-category's category. pendingMaterial is cleared after a successful
                        // init even when auto-selection is off or the category differs.
                        if (autoSelectEnabled && material.getCategoryId() == currentSubCategory.getCategoryId()) {
                            selectMaterialEntity(material);
                            listener.isDownloaded(material);
                        }
                        pendingMaterial = null;
                    }
                });
            }
        }
    }

    public void setSelectorListener(@NonNull MaterialChecker mListener) {
        // The listener gets isDownloaded after selectMaterialById, selectDefaultMaterial, re-picks
        // in the removal and change callbacks, and auto-selection, and only while isAvailable()
        // returns true.
        listener = mListener;
    }

    public void clearSelectionOf(@NonNull MaterialListAdapter adapter) {
        // In separate mode each sub-category has its own adapter, so nothing is cleared here.
        if (ui.combinedMode) {
            adapter.clearSelection();
        }
    }

    /** Leaves no material selected, as when another picker's material replaces this one's. */
    public void clearSelection() {
        // 9889100L is the key under which combined mode stores its single shared adapter.
        // Otherwise the key is the sub-category of the selected material.
        MaterialListAdapter adapter = ui.materialAdapters.get(ui.combinedMode ? 9889100L : getSubCategoryId());
        if (adapter != null) {
            adapter.clearSelection();
        }
        // Clearing the holder with null reports nothing to MaterialOperations (see the lambda
        // above).
        selection.set(null);
        materialPosition = -37;
        materialId = -1;
    }

    /**
     * Fallback used by restoreSelection, ensureSubCategorySelected and getFallbackSubCategoryId
     * when a remembered sub-category is no longer in the list.
     */
    public abstract long getDefaultSubCategoryId();

    public void setCategory(@NonNull Category mCategory) {
        category = mCategory;
    }

    @Override
    public void onCategoryChanged(final Category newCategory, final int currentPosition) {
        //do nothing.
    }

    @Override
    public void selectPendingMaterial(@NonNull final MaterialEntity material,
                                      @Nullable final Runnable onAutoSelectRunnable) {
        // The material is only recorded here. Selecting it waits for
        // onMaterialDownloadStatusChanged, while the runnable, if any, runs at once on the calling
        // thread.
        pendingMaterial = material;
        if (onAutoSelectRunnable != null) {
            onAutoSelectRunnable.run();
        }
    }

    @Override
    public boolean canLoadMore(final boolean forward) {
        return false;
    }

    @Override
    public void onSubCategoriesChanged(final List<SubCategoryEntity> subCategories) {
        //do nothing.
    }

    @Override
    public void onFilterPositionChanged(final int newPosition) {
        //do nothing.
    }

    /**
     * Three modes: smooth scrolls to the item; toEnd jumps with scrollToPositionFor; otherwise it
     * jumps so the item sits one row in, and only when its position is at least getScrollOffset().
     * Every scroll is posted, so it runs after the current layout pass.
     */
    public void scrollMaterialListTo(boolean smooth, boolean toEnd) {
        if (ui.materialRecyclerView != null) {
            final int position = materialPosition + ui.materialAdapter.getOffset();

            if (smooth) {
                try {
                    // The try covers only the post call; the scroll itself runs later inside the
                    // Runnable.
                    ui.materialRecyclerView.post(() -> RecyclerViewScroller.smoothScrollToPosition(
                            ui.materialRecyclerView.getLayoutManager(), ui.materialRecyclerView, position));
                } catch (final Exception e) {
                    Debug.e(TAG, "Catch exception when scroll material list recycler view.");
                }
            } else {
                if (toEnd) {
                    ui.materialRecyclerView.post(() -> RecyclerViewScroller.scrollToPositionFor(
                            ui.materialRecyclerView.getLayoutManager(), ui.materialRecyclerView, position));
                } else {
                    if (position >= getScrollOffset())
                        ui.materialRecyclerView.post(() -> RecyclerViewScroller.scrollToPositionFor(
                                ui.materialRecyclerView.getLayoutManager(), ui.materialRecyclerView,
                                position - Math.min(getScrollOffset(), 1)));
                }
            }
        }
    }

    public boolean selectMaterialAt(int initialPosition, int adjustedPosition) {
        // selectionSource 0 does nothing; 1 uses initialPosition and 2 uses adjustedPosition; any
        // other value returns false. The id at that position is passed to selectSubCategoryById,
        // so the result means the id was found in the category list.
        if (ui.selectionSource != 0) {
            if (ui.selectionSource == 1)
                return selectSubCategoryById(getMaterialIdAt(initialPosition));
            else if (ui.selectionSource == 2)
                return selectSubCategoryById(getMaterialIdAt(adjustedPosition));
        }
        return false;
    }

    public boolean selectMaterialPosition(int position, boolean scrollMaterial, boolean forced) {
        // When the material comes from a different sub-category than the previous selection, the
        // old sub-category's adapter is flagged for a pending scroll so it can re-scroll when
        // shown again.
        if (subCategoryId != selectedSubCategoryId) {
            if (ui.materialAdapters.get(subCategoryId) != null) {
                ui.materialAdapters.get(subCategoryId).setPendingScroll(true);
            }
        } else {
            lastCategoryPosition = categoryPosition;
        }

        // Picking a material ties the selected material's sub-category to the highlighted one.
        subCategoryId = selectedSubCategoryId;

        if (ui.materialAdapter != null && ui.materialAdapter.getMaterials() != null) {
            if (!ui.materialAdapter.isValidPosition(position)) {
                Debug.e(TAG, "Position not valid for a material getSelector");
                return false;
            }

            try {
                // The selection holder is set before the adapter highlight changes, so materialId
                // is already updated when the lambda runs.
                selection.set((MaterialEntity) ui.materialAdapter.getMaterials().get(position));
            } catch (final IndexOutOfBoundsException e) {
                Debug.e(TAG, e);
                return false;
            }

            MaterialEntity currentMaterial = selection.get();
            // Only forced selections, from adjacent stepping, clear the new flag and mark the
            // material used; plain selections skip this bookkeeping.
            if (forced && currentMaterial != null) {
                long currentSubCategoryId = currentMaterial.getSubCategoryId();

                if (ui.combinedMode) {
                    // In combined mode the category list moves to the section of the chosen
                    // material.
                    selectSubCategoryById(currentSubCategoryId);
                }

                // The entity's flag and the category row change only when the data manager reports
                // that it cleared the flag.
                if (currentMaterial.isNew() && MaterialCenterDataManager.clearSubCategoryNew(currentSubCategoryId, false)) {
                    SubCategoryEntity subCategory = ui.materialAdapter.findSubCategoryOf(currentMaterial);
                    if (subCategory != null) {
                        subCategory.setNew(false);
                    }

                    if (ui.categoryAdapter != null) {
                        ui.categoryAdapter.notifyItemChanged(categoryPosition);
                    }
                }

                // An online material at download status 2 that is not yet used is marked used once
                // the data manager accepts it, and its row is redrawn at the offset position.
                if (currentMaterial.isOnline() && currentMaterial.getDownloadStatus() == 2
                        && !currentMaterial.hasUsed()) {
                    if (MaterialCenterDataManager.markMaterialUsed(currentMaterial.getMaterialId())) {
                        currentMaterial.setHasUsed(true);
                        ui.materialAdapter.notifyItemChanged(ui.materialAdapter.getOffset() + position);
                    }
                }
            }

            lastMaterialPosition = materialPosition;

            // selectPosition reports whether the highlight changed. Scrolling and clearing
            // pendingMaterial happen only in that case.
            boolean changed = ui.materialAdapter.selectPosition(ui.materialAdapter.getOffset() + position, true);
            materialPosition = position; //选中的下标

            if (changed && ui.materialRecyclerView != null) {
                RecyclerView.LayoutManager layoutManager = ui.materialRecyclerView.getLayoutManager();
                int firstVisibleItemPosition = 0;
                int lastVisibleItemPosition = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItemPosition =
                            ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    lastVisibleItemPosition =
                            ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    scrollPosition = firstVisibleItemPosition;
                }
                final int recyclerPosition = materialPosition + ui.materialAdapter.getOffset();
                boolean isMaterialVisible =
                        recyclerPosition >= firstVisibleItemPosition && recyclerPosition <= lastVisibleItemPosition;
                // The scroll is smooth only when the item is already fully visible and
                // scrollMaterial is false; forced selections jump with toEnd. Example: rows 1 to 6
                // visible, target 3, scrollMaterial false gives a smooth scroll.
                scrollMaterialListTo(isMaterialVisible && !scrollMaterial, forced);
                // A direct pick replaces any material waiting on its download, so auto-select will
                // not override it later.
                pendingMaterial = null;
            }
            return changed;
        } else {
            Debug.e(TAG, "Material adapter is null or empty");
        }
        return false;
    }


    /**
     * Steps from position in one direction, skipping null entries, unusable online items (download
     * status other than 2 or unsupported version) and items isMaterialSelectable rejects. The
     * first item that prepareMaterial accepts is selected as a forced selection. If
     * prepareMaterial rejects an item, the walk continues. With linkage and a sub-category list,
     * running off the end moves to the neighbouring sub-category, wrapping around, and recurses.
     */
    public boolean selectAdjacentMaterial(int position, boolean preceding, boolean linkage, boolean smooth) {
        if (ui.materialAdapter == null) {
            return false;
        }
        MaterialEntity adjacent;
        if (selection.get() != null) {
            boolean goThrough = linkage && (ui.subCategoryRecyclerView != null);
            int step;
            if (preceding) {
                for (step = 1; position - step >= 0; step++) {
                    adjacent = getMaterialAt(position - step);
                    if (adjacent == null
                            || (adjacent.isOnline()
                            && (adjacent.getDownloadStatus() != 2
                            || !MaterialUpdateController.isVersionSupported(adjacent)))
                            || !isMaterialSelectable(adjacent)) {
                        continue;
                    }

                    if (MaterialOperations.prepareMaterial(adjacent)) {
                        return selectMaterialPosition(position - step, smooth, true);
                    }
                }
                // Reaching this line means no earlier item qualified. Without linkage to a
                // sub-category list the walk stops here.
                if (position - step >= 0 || !goThrough) {
                    return false;
                }
                int recyclerCount = ui.categoryAdapter != null ? ui.categoryAdapter.getSubCategoryCount() : 0;
                if (recyclerCount > 0 && categoryPosition - 1 >= 0) {
                    if (selectCategoryAt(categoryPosition - 1, smooth, false)) {
                        SubCategoryEntity sub = getCurrentSubCategory();
                        if (sub != null && sub.getMaterials() != null) {
                            // The size is one past the last index, so the recursive backward walk
                            // tests the last material first. Example: 8 materials start the walk
                            // at 8, so index 7 is tested first.
                            int lastMaterialIndex = sub.getMaterials().size();
                            if (ui.combinedMode) {
                                // In combined mode the sub-category-relative index is converted
                                // into the merged list's index before recursing.
                                return lastMaterialIndex > 0 && selectAdjacentMaterial(ui.materialAdapter.getMaterialIndex(sub, lastMaterialIndex), true, true, true);
                            }
                            return lastMaterialIndex > 0 && selectAdjacentMaterial(lastMaterialIndex, true, true, true);
                        }
                    }
                } else if (recyclerCount > 0 && categoryPosition - 1 < 0 && selectCategoryAt(recyclerCount - 1, true, false)) {
                    SubCategoryEntity sub = getCurrentSubCategory();
                    if (sub != null && sub.getMaterials() != null) {
                        int lastMaterialIndex = sub.getMaterials().size();
                        if (ui.combinedMode) {
                            return lastMaterialIndex > 0 && selectAdjacentMaterial(ui.materialAdapter.getMaterialIndex(sub, lastMaterialIndex), true, true, true);
                        }
                        return lastMaterialIndex > 0 && selectAdjacentMaterial(lastMaterialIndex, true, true, true);
                    }
                }
            } else {
                // The forward bound uses getMaterials(), while items are read through
                // getMaterialAt, which uses getAllMaterials().
                for (step = 1; position + step < ui.materialAdapter.getMaterials().size(); step++) {
                    adjacent = getMaterialAt(position + step);
                    if (adjacent == null
                            || (adjacent.isOnline()
                            && (adjacent.getDownloadStatus() != 2
                            || !MaterialUpdateController.isVersionSupported(adjacent)))
                            || !isMaterialSelectable(adjacent)) {
                        continue;
                    }

                    if (MaterialOperations.prepareMaterial(adjacent)) {
                        return selectMaterialPosition(position + step, smooth, true);
                    }
                }
                if (position + step < ui.materialAdapter.getMaterials().size() || !goThrough) {
                    return false;
                }
                int recyclerCount = ui.categoryAdapter != null ? ui.categoryAdapter.getSubCategoryCount() : 0;
                if (recyclerCount > 0 && categoryPosition + 1 <= recyclerCount - 1) {
                    if (selectCategoryAt(categoryPosition + 1, smooth, false)) {
                        SubCategoryEntity sub = getCurrentSubCategory();
                        if (sub != null && sub.getMaterials() != null) {
                            // Starting the recursion at -1 makes the forward walk test index 0
                            // first.
                            int lastMaterialIndex = sub.getMaterials().size();
                            if (ui.combinedMode) {
                                return lastMaterialIndex > 0 && selectAdjacentMaterial(ui.materialAdapter.getMaterialIndex(sub, -1), false, true, true);
                            }
                            return lastMaterialIndex > 0 && selectAdjacentMaterial(-1, false, true, true);
                        }
                    }
                } else if (recyclerCount > 0 && categoryPosition + 1 > recyclerCount - 1 && selectCategoryAt(0, true, false)) {
                    SubCategoryEntity sub = getCurrentSubCategory();
                    if (sub != null && sub.getMaterials() != null) {
                        int lastMaterialIndex = sub.getMaterials().size();
                        if (ui.combinedMode) {
                            return lastMaterialIndex > 0 && selectAdjacentMaterial(ui.materialAdapter.getMaterialIndex(sub, -1), false, true, true);
                        }
                        return lastMaterialIndex > 0 && selectAdjacentMaterial(-1, false, true, true);
                    }
                }
            }
        }
        return false;
    }


    /**
     * Switch to the given category and select the material with the given id.
     */
    public boolean selectMaterialById(final long targetCategoryId,
                                      long targetSubCategoryId,
                                      final long targetMaterialId,
                                      AtomicBoolean mMaterialIdValid) {
        //get sub categories list.
        CategoryListAdapter adapter = ui.categories != null ? ui.categories.get(targetCategoryId) : null;
        // The target category's adapter must already exist in ui.categories; otherwise nothing
        // changes and false is returned.
        List<SubCategoryEntity> subCategories = adapter != null ? adapter.getSubCategories() : null;
        if (subCategories != null) {
            //switch category first.
            switchCategory(Category.getCategory(targetCategoryId), false);

            //filter sub categories.
            int targetSubCategoryIndex = -1;

            for (int i = 0; i < subCategories.size(); ++i) {
                SubCategoryEntity subCategory = subCategories.get(i);
                if (subCategory != null) {
                    List<MaterialEntity> materials = subCategory.getMaterials();
                    // The break leaves only the inner loop, so scanning goes on, and a later
                    // sub-category holding the same material id takes precedence.
                    for (MaterialEntity material : materials) {
                        if (material.getMaterialId() == targetMaterialId) {
                            targetSubCategoryId = subCategory.getSubCategoryId();
                            targetSubCategoryIndex = i;
                            break;
                        }
                    }
                }
            }

            //executing selecting material if target has found.
            if (targetSubCategoryIndex >= 0) {
                // selectCategoryAt works on ui.categoryAdapter, which switchCategory has just
                // pointed at the target category.
                if (targetSubCategoryId != selectedSubCategoryId) {
                    selectCategoryAt(targetSubCategoryIndex, true, false);
                }

                MaterialListAdapter mAdapter =
                        ui.materialAdapters.get(ui.combinedMode ? 9889100L : targetSubCategoryId);

                if (mAdapter != null && mAdapter.getMaterials() != null && !mAdapter.getMaterials().isEmpty()
                        && targetMaterialId > 0) {
                    // The strict search is used here, unlike findMaterialById.
                    int materialPosition = MaterialListAdapter.findMaterialIndex(mAdapter.getMaterials(), targetMaterialId, true);

                    if (!mAdapter.isValidPosition(materialPosition)) {
                        return false; //location is invalid.
                    } else {
                        // The flag is set as soon as the position is valid, even if the material
                        // is later not selectable or fails preparation.
                        mMaterialIdValid.set(true);
                    }

                    MaterialEntity material = (MaterialEntity) mAdapter.getMaterials().get(materialPosition);
                    // If isMaterialSelectable rejects the material, the method falls through to
                    // false.
                    if (isMaterialSelectable(material)) {
                        if (MaterialOperations.prepareMaterial(material)) {
                            selectMaterialPosition(materialPosition, true, false);
                            if (listener != null && listener.isAvailable()) {
                                listener.isDownloaded(getSelectedMaterial());
                            }
                            return true;
                        } else {
                            return false; //failed if we cannot not prepare it for next step.
                        }
                    }
                }
            }
        }
        return false;
    }


    public boolean switchCategory(@NonNull Category newCategory, boolean changeAdapter) {
        // Returns false when there are no category adapters, the category is already current, or
        // there is no sub-module. When no sub-module type matches, nothing changes but true is
        // still returned.
        if (ui.categories != null && !newCategory.equals(category) && subModule != null) {
            for (Category appendedCategory : subModule.getSubCategoryTypes()) {
                //available category and requested category are matched, do switch.
                if (appendedCategory != null && appendedCategory.equals(newCategory)) {
                    //detach focused adapter from view.
                    if (ui.categoryAdapter != null) {
                        // The outgoing adapter keeps sending notifications only when a
                        // sub-category recycler view exists.
                        ui.categoryAdapter.setNotifyEnabled(ui.subCategoryRecyclerView != null);
                    }

                    ui.categoryAdapter = ui.categories.get(appendedCategory.getCategoryId());

                    if (ui.subCategoryRecyclerView != null) {
                        RecyclerView.LayoutManager layoutManager = ui.subCategoryRecyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            //save position in recycler view
                            categoryScrollStates.put(category.getCategoryId(), layoutManager.onSaveInstanceState());

                            // Passing true removes and recycles the old views instead of reusing
                            // them for the new adapter.
                            ui.subCategoryRecyclerView.swapAdapter(ui.categoryAdapter, true);

                            if (categoryScrollStates.get(appendedCategory.getCategoryId()) != null) {
                                ui.subCategoryRecyclerView.getLayoutManager()
                                        .onRestoreInstanceState(categoryScrollStates.get(appendedCategory.getCategoryId()));
                            } else {
                                //scroll sub category list position.
                                ui.subCategoryRecyclerView.scrollToPosition(0);
                            }
                        }
                    }

                    category = appendedCategory;

                    //sync category position and content.
                    selectCategoryPosition(0, false, false, false);
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isMaterialSelectable(@Nullable MaterialEntity material) {
        // Hook for subclasses; here every material, including null, counts as selectable.
        return true;
    }

    @Override
    public boolean updateSubCategories(boolean needResetItemPosition, final long updateCategoryId,
                                       final List<SubCategoryEntity> subCategoryList) {
        // An empty or null list keeps the existing adapters and returns false.
        if (subCategoryList == null || subCategoryList.isEmpty()) {
            //no sub categories to show, just refresh the bound lists.
            notifyAdaptersChanged();
            return false;
        } else {
            //find category adapter.
            CategoryListAdapter adapter = ui.categories.get(updateCategoryId);
            if (adapter == null) {
                // A missing category adapter comes from the factory. When the factory returns
                // null, a default CategoryAdapter is used, with an error logged only when a
                // recycler view would show it.
                CategoryListAdapter generated = dataProvider.createCategoryAdapter(subCategoryList, -37);

                if (generated == null) {
                    if (ui.subCategoryRecyclerView != null) {
                        Debug.e(TAG, "UI convention failed\uff1aInstantiate empty MTSubCategoryAdapter instance, while try to use its data for display in RecyclerView.");
                    }

                    generated = new CategoryAdapter(subCategoryList, -37);
                }

                adapter = generated;

                ui.categories.put(updateCategoryId, adapter);
            }

            // This runs before restoreSelection, so a combined-mode fallback to the default
            // sub-category is already in selectedSubCategoryId when restoreSelection looks it up.
            ensureSubCategorySelected(subCategoryList);

            //restore the category selection upon the new list.
            final boolean reset = updateCategoryId == category.getCategoryId() && !restoreSelection(subCategoryList);

            adapter.setSubCategories(subCategoryList);

            if (updateCategoryId == category.getCategoryId()) {
                //restore its selected position upon current available list.
                adapter.selectPosition(categoryPosition, false);
            } else {
                //change a sub category list that is in the background, we should disable notification by default.
                adapter.setNotifyEnabled(false);
            }

            boolean matched;
            boolean pendingScrolling;
            // Separate mode keeps one adapter per sub-category, created on demand from the factory
            // or falling back to SubCategoryAdapter.
            if (!ui.combinedMode) {
                matched = false;
                pendingScrolling = true;
                for (int i = 0; i < subCategoryList.size(); ++i) {
                    SubCategoryEntity entity = subCategoryList.get(i);
                    List<MaterialEntity> materials = entity.getMaterials();
                    long updateSubCategoryId = entity.getSubCategoryId();

                    MaterialListAdapter mMaterialAdapter = ui.materialAdapters.get(updateSubCategoryId);
                    if (mMaterialAdapter == null) {
                        MaterialListAdapter generated = dataProvider.createSubCategoryAdapter(entity, -37);

                        if (generated == null) {
                            if (ui.materialRecyclerView != null) {
                                Debug.e(TAG, "UI convention failed\uff1aInstantiate empty MTMaterialAdapter instance, while try to use its data for display in RecyclerView.");
                            }

                            generated = new SubCategoryAdapter(entity, -37);
                        }

                        mMaterialAdapter = generated;

                        ui.materialAdapters.put(updateSubCategoryId, mMaterialAdapter);
                    }

                    int matchPosition = -37;
                    // Only the sub-category holding the selected material restores a selection.
                    // Every other adapter has its pending-scroll flag cleared.
                    if (updateSubCategoryId == subCategoryId) {
                        matched = true;
                        if (!materials.isEmpty()) {
                            // restoreMaterialSelection returns false when materialId was not found
                            // and a default was chosen instead.
                            pendingScrolling = restoreMaterialSelection(materials);
                            matchPosition = materialPosition;
                        }
                    }

                    mMaterialAdapter.setSubCategory(entity);

                    if (matchPosition != -37) {
                        mMaterialAdapter.selectPosition(matchPosition + mMaterialAdapter.getOffset(), false);
                    } else {
                        mMaterialAdapter.setPendingScroll(false);
                    }
                }
            } else {
                // Combined mode refills the one shared adapter with all sub-categories, so matched
                // is always true and restoreNeeded can only come from reset.
                matched = true;
                MaterialListAdapter mMaterialAdapter = ui.materialAdapters.get(9889100L);

                if (mMaterialAdapter != null) {
                    mMaterialAdapter.clearAll();
                    for (SubCategoryEntity entity : subCategoryList) {
                        mMaterialAdapter.addSubCategory(entity);
                    }
                } else {
                    MaterialListAdapter generated = dataProvider.createAdapterForList(subCategoryList, -37);

                    mMaterialAdapter = generated;

                    if (mMaterialAdapter == null) {
                        if (ui.materialRecyclerView != null) {
                            Debug.e(TAG, "UI convention failed\uff1aInstantiate empty MTMaterialAdapter instance, while try to use its data for display in RecyclerView.");
                        }

                        mMaterialAdapter = new SubCategoryAdapter(subCategoryList, -37);
                    }

                    ui.materialAdapters.put(9889100L, mMaterialAdapter);
                }

                // Any stale highlight is cleared before the merged list's selection is restored.
                clearSelectionOf(mMaterialAdapter);

                //restore all selection status to immediately.
                final List<MaterialEntity> materialList = mMaterialAdapter.getAllMaterials();

                pendingScrolling = true;
                int matchPosition = -37;

                if (materialList != null && !materialList.isEmpty()) {
                    pendingScrolling = restoreMaterialSelection(materialList);
                    matchPosition = materialPosition;
                }

                if (matchPosition != -37) {
                    mMaterialAdapter.selectPosition(matchPosition + mMaterialAdapter.getOffset(), false);
                } else {
                    mMaterialAdapter.setPendingScroll(false);
                }
            }

            // True when this update is for the category holding the selected material's
            // sub-category but none of the new sub-categories matched it, so the selection must be
            // rebuilt from the highlighted sub-category.
            final boolean restoreNeeded =
                    updateCategoryId == Category.getCategoryBySubCategory(subCategoryId).getCategoryId() && !matched;
            if (restoreNeeded || reset) {
                // With null, restoreMaterialSelection takes the branch that rebinds
                // ui.materialAdapter to the highlighted sub-category's default material and
                // returns false.
                pendingScrolling = restoreMaterialSelection(null);
            }

            // Only the shown category rebinds the view model's adapters; background updates only
            // store adapters for later switches.
            if (updateCategoryId == category.getCategoryId()) {
                ui.categoryAdapter = ui.categories.get(updateCategoryId);
                ui.materialAdapter =
                        (MaterialAdapter) ui.materialAdapters.get(ui.combinedMode ? 9889100L : selectedSubCategoryId);

                // A reset or rebuild forces setAdapter through refreshNow; otherwise the attached
                // adapter is only notified.
                host.execute(() -> refreshAdapters(restoreNeeded || reset));
            }
            return pendingScrolling;
        }
    }

    /**
     * Look for a material entity whose id is equal to given id
     *
     * @param mMaterialId the id of material you want to find
     *
     * @return a material entity whose id equals {@code mMaterialId}, return null if material not found.
     */
    public MaterialEntity findMaterialById(long mMaterialId) {
        // Non-positive ids return null at once. Adapters are searched in the sparse array's key
        // order with the non-strict search, and the first valid hit is returned.
        if (mMaterialId <= 0) {
            return null;
        }

        for (int i = 0; i < ui.materialAdapters.size(); i++) {
            MaterialListAdapter mAdapter = ui.materialAdapters.valueAt(i);
            if (mAdapter != null) {
                int position = MaterialListAdapter.findMaterialIndex(mAdapter.getMaterials(), mMaterialId, false);

                if (mAdapter.isValidPosition(position)) {
                    return (MaterialEntity) mAdapter.getMaterials().get(position);
                }
            }
        }

        return null;
    }


    public void scrollToSelectedMaterial() {
        // The adapter is chosen by the selected material's sub-category, or the shared key in
        // combined mode, not by whatever the recycler view currently holds.
        final MaterialListAdapter adapter =
                ui.materialAdapters.get(ui.combinedMode ? 9889100L : getSubCategoryId());
        if (adapter != null && ui.materialRecyclerView != null) {
            ui.materialRecyclerView.post(() -> {
                // The pending-scroll flag is set even when no material is selected, in which case
                // no scroll happens.
                adapter.setPendingScroll(true);
                if (materialPosition >= 0) {
                    ui.materialRecyclerView.scrollToPosition(materialPosition + adapter.getOffset());
                }
            });
        }
    }

    @Override
    public void onMaterialInserted(final long categoryId, final int categoryIndex, final int materialIndex,
                                   @NonNull final MaterialEntity material) {
        host.execute(() -> {
            if (categoryId == category.getCategoryId() && categoryPosition == categoryIndex && ui.materialAdapter != null) {
                int position = materialIndex;
                if (ui.combinedMode) {
                    position = ui.materialAdapter.mapInsertedPosition(materialIndex, material);
                }
                int adapterPosition = ui.materialAdapter.getOffset() + position;
                ui.materialAdapter.notifyItemInserted(adapterPosition);
                ui.materialAdapter.onItemInserted(adapterPosition);
                // Uses <=, so an insert at the selected index pushes the selection along with its
                // material. Example: selected 3, insert at 3 gives 4.
                if (position <= materialPosition) {
                    materialPosition++;
                }
            }
        });
    }


    /**
     * Only affects the auto-selection in onMaterialDownloadStatusChanged; the pending material is
     * still cleared there after a successful init.
     */
    public void setAutoSelectEnabled(boolean enabled) {
        autoSelectEnabled = enabled;
    }

    public boolean selectCategoryAt(int position, boolean smoothMaterialItems, boolean smoothCategoryItems) {
        // Passes false for the last flag, so in combined mode the material list scrolls to the
        // tapped section.
        return selectCategoryPosition(position, smoothMaterialItems, smoothCategoryItems, false);
    }


    /**
     * Validates the position, stores currentSubCategory, moves the highlight, and only if the
     * highlight changed scrolls the category list, switches or scrolls the material list, and
     * updates selectedSubCategoryId. The return value is the adapter's changed flag.
     */
    protected boolean selectCategoryPosition(int position, boolean smoothMaterialItems, boolean smoothCategoryItems, boolean selectSubCategoryId) {
        if (ui.categoryAdapter != null && ui.categoryAdapter.getSubCategories() != null) {
            if (!ui.categoryAdapter.isValidPosition(position)) {
                Debug.e(TAG, "Position not valid for a category getSelector");
                return false;
            }
            // currentSubCategory is set even when the highlight does not change below.
            currentSubCategory = (SubCategoryEntity) ui.categoryAdapter.getSubCategories().get(position);

            // The new flag is cleared only on smooth category selection, and only when the data
            // manager confirms it.
            if (smoothCategoryItems && MaterialCenterDataManager.clearSubCategoryNew(currentSubCategory.getSubCategoryId(), false)) {
                currentSubCategory.setNew(false);
                ui.categoryAdapter.notifyItemChanged(position);
            }

            lastCategoryPosition = categoryPosition;
            boolean noScrollChanging = ui.categoryAdapter.selectPosition(position, true);
            categoryPosition = ui.categoryAdapter.getSelectedPosition();

            if (noScrollChanging) {
                if (ui.subCategoryRecyclerView != null) {
                    // With smoothMaterialItems true the category list jumps with
                    // scrollToPositionFor; with false it scrolls smoothly.
                    if (smoothMaterialItems) {
                        ui.subCategoryRecyclerView.post(() -> RecyclerViewScroller.scrollToPositionFor(
                                (LinearLayoutManager) ui.subCategoryRecyclerView.getLayoutManager(), ui.subCategoryRecyclerView, position));
                    } else {
                        try {
                            ui.subCategoryRecyclerView.post(() -> RecyclerViewScroller.smoothScrollToPosition(
                                    ui.subCategoryRecyclerView.getLayoutManager(), ui.subCategoryRecyclerView, position));
                        } catch (Exception e) {
                            Debug.e(TAG, "Catch exception when scroll filter list recycler view.");
                        }
                    }
                }

                final long subCategoryId = currentSubCategory.getSubCategoryId();

                //save / restore sub category scroll position of material list
                if (ui.materialRecyclerView != null
                        && ui.materialRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (!ui.combinedMode || ui.materialAdapter == null) {
                        // Scroll state is saved under the old selectedSubCategoryId, which is
                        // overwritten only at the end of this method, so moving that assignment
                        // earlier would file the state under the wrong key.
                        subCategoryScrollStates.put(selectedSubCategoryId, ui.materialRecyclerView.getLayoutManager().onSaveInstanceState());
                        // Combined mode with a bound adapter skips this swap, because all sections
                        // share one adapter.
                        ui.materialAdapter = (MaterialAdapter) ui.materialAdapters.get(subCategoryId);
                        ui.materialRecyclerView.swapAdapter(ui.materialAdapter, true);

                        if (subCategoryScrollStates.get(subCategoryId) != null) {
                            ui.materialRecyclerView.getLayoutManager().onRestoreInstanceState(subCategoryScrollStates.get(subCategoryId));
                        } else {
                            ui.materialRecyclerView.post(() -> ui.materialRecyclerView.scrollToPosition(0));
                        }
                    } else if (!selectSubCategoryId) {
                        Section section = ui.materialAdapter.getSubCategoryPair(currentSubCategory);
                        if (section != null) {
                            final int startPosition = (Integer) section.getStart();
                            final boolean containsSelection = section.contains(Integer.valueOf(materialPosition));
                            ui.materialRecyclerView.post(() -> {
                                // Example: section starting at 10 that holds the selection, with
                                // scrollPosition 12 and 40 items, targets 12. If scrollPosition is
                                // 0 or out of range, it targets materialPosition. A section
                                // without the selection targets 10.
                                int target = startPosition;
                                if (containsSelection) {
                                    if (scrollPosition > 0 && scrollPosition < ui.materialAdapter.getItemCount()) {
                                        target = scrollPosition;
                                    } else {
                                        target = materialPosition;
                                    }
                                }
                                ui.materialRecyclerView.scrollToPosition(target);
                            });
                        }
                    }
                }

                selectedSubCategoryId = subCategoryId;
            }
            return noScrollChanging;
        } else {
            Debug.e(TAG, "Category adapter is null or empty");
        }
        return false;
    }

    public boolean selectMaterialEntity(MaterialEntity material) {
        boolean selected = false;
        MaterialEntity currentSelection = getSelectedMaterial();
        // A null material, or one whose id is already selected, changes nothing and returns false.
        if (material != null && (currentSelection == null || currentSelection.getMaterialId() != material.getMaterialId())) {
            // The adapter of the material's own sub-category (or the shared one) is tried first;
            // if the material is not there, every adapter is scanned.
            MaterialListAdapter mMaterialAdapter = ui.materialAdapters.get(ui.combinedMode ? 9889100L : material.getSubCategoryId());
            long targetMaterialId = material.getMaterialId();

            MaterialListAdapter mCurrentAdapter = ui.materialAdapters.get(ui.combinedMode ? 9889100L : getSubCategoryId());

            if (mMaterialAdapter != null) {
                int currentMaterialPosition =
                        MaterialListAdapter.findMaterialIndex(mMaterialAdapter.getMaterials(), targetMaterialId, false);

                if (mMaterialAdapter.isValidPosition(currentMaterialPosition)) {
                    // The adapter that held the previous selection is flagged to re-scroll when
                    // shown again.
                    if (mCurrentAdapter != null && !mCurrentAdapter.equals(mMaterialAdapter)) {
                        mCurrentAdapter.setPendingScroll(true);
                    }
                    lastMaterialPosition = materialPosition;

                    selected = mMaterialAdapter.selectPosition(currentMaterialPosition + mMaterialAdapter.getOffset(), true);
                    materialPosition = currentMaterialPosition;

                    if (materialPosition >= 0 && materialPosition < mMaterialAdapter.getAllMaterials().size()) {
                        selection.set((MaterialEntity) mMaterialAdapter.getAllMaterials().get(materialPosition));
                    }
                    // The first path returns the adapter's changed flag, while the scan below
                    // returns true on any hit. Neither path updates subCategoryId or
                    // selectedSubCategoryId.
                    return selected;
                }
            }

            for (int i = 0; i < ui.materialAdapters.size(); i++) {
                MaterialListAdapter mAdapter = ui.materialAdapters.valueAt(i);
                int currentMaterialPosition = MaterialListAdapter.findMaterialIndex(mAdapter.getMaterials(), targetMaterialId, false);
                if (mAdapter.isValidPosition(currentMaterialPosition)) {
                    if (mCurrentAdapter != null && !mCurrentAdapter.equals(mAdapter)) {
                        mCurrentAdapter.setPendingScroll(true);
                    }
                    lastMaterialPosition = materialPosition;
                    mAdapter.selectPosition(currentMaterialPosition + mAdapter.getOffset(), true);
                    materialPosition = currentMaterialPosition;

                    if (materialPosition >= 0 && materialPosition < mAdapter.getAllMaterials().size()) {
                        selection.set((MaterialEntity) mAdapter.getAllMaterials().get(materialPosition));
                    }
                    return true;
                }
            }
        }
        return selected;
    }


    /**
     * Finds the highlighted sub-category in the new list, falling back first to the selected
     * material's sub-category and then to the default. It returns true only when the original
     * selectedSubCategoryId was found; the code treats a search result of -38 as no match.
     */
    public boolean restoreSelection(@NonNull final List<SubCategoryEntity> subCategoryList) {
        //update last category position by previous position.
        lastCategoryPosition = categoryPosition;
        categoryPosition = -38;
        currentSubCategory = null;

        //select category by the selected sub-category id.
        categoryPosition = CategoryListAdapter.findSubCategoryIndex(subCategoryList, selectedSubCategoryId, true);

        //if position of category is invalid, select default id instead.
        boolean validSelectedSubCategoryId = categoryPosition != -38;
        // Example: selected 12 is missing, subCategoryId 7 sits at index 2, so
        // selectedSubCategoryId becomes 7, categoryPosition becomes 2, and false is returned.
        if (!validSelectedSubCategoryId) {
            if (selectedSubCategoryId != subCategoryId) {
                selectedSubCategoryId = subCategoryId;
                categoryPosition = CategoryListAdapter.findSubCategoryIndex(subCategoryList, selectedSubCategoryId, true);
                if (categoryPosition == -38) {
                    selectedSubCategoryId = getDefaultSubCategoryId();
                    categoryPosition = CategoryListAdapter.findSubCategoryIndex(subCategoryList, selectedSubCategoryId, true);
                }
            } else {
                selectedSubCategoryId = getDefaultSubCategoryId();
                categoryPosition = CategoryListAdapter.findSubCategoryIndex(subCategoryList, selectedSubCategoryId, true);
            }
        }

        // If even the default is missing, currentSubCategory stays null and no scroll is posted.
        if (categoryPosition >= 0 && categoryPosition < subCategoryList.size()) {
            currentSubCategory = subCategoryList.get(categoryPosition);
            if (ui.subCategoryRecyclerView != null) {
                ui.subCategoryRecyclerView.post(() -> RecyclerViewScroller.scrollToPositionFor(
                        (LinearLayoutManager) ui.subCategoryRecyclerView.getLayoutManager(), ui.subCategoryRecyclerView, categoryPosition));
            }
        }

        return validSelectedSubCategoryId;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    /**
     * Find material in the material list at the given position.
     *
     * @param position the position in the material list
     *
     * @return the material entity, null if there is no material adapter
     */
    public MaterialEntity getMaterialAt(final int position) {
        // The index is not range-checked here, so callers must keep it inside the list.
        if (ui.materialAdapter != null && ui.materialAdapter.getMaterials() != null)
            return (MaterialEntity) ui.materialAdapter.getAllMaterials().get(position);
        else
            Debug.e(TAG, "Material adapter is null or empty");
        return null;
    }

    /**
     * Look for a sub category entity whose id is equal to given id
     *
     * @param subCategoryId the id of sub-category you wan to find
     *
     * @return a sub-category entity whose id equals {@code subCategoryId}, return null if the sub-category not found.
     */
    public SubCategoryEntity findSubCategoryById(long subCategoryId) {
        // Mirrors findMaterialById over the category adapters: non-positive ids return null, and
        // the first valid hit in key order wins.
        if (subCategoryId <= 0) {
            return null;
        }

        for (int i = 0; i < ui.categories.size(); i++) {
            CategoryListAdapter mAdapter = ui.categories.valueAt(i);
            if (mAdapter != null) {
                int position = CategoryListAdapter.findSubCategoryIndex(mAdapter.getSubCategories(), subCategoryId, false);

                if (mAdapter.isValidPosition(position)) {
                    return (SubCategoryEntity) mAdapter.getSubCategories().get(position);
                }
            }
        }

        return null;
    }

    @Override
    public void onMaterialChanged(final long categoryId, final int categoryIndex, final int materialIndex,
                                  @NonNull final MaterialEntity material) {
        host.execute(() -> {
            if (categoryId == category.getCategoryId() && categoryPosition == categoryIndex && ui.materialAdapter != null) {
                int position = materialIndex;
                if (ui.combinedMode) {
                    position = ui.materialAdapter.mapChangedPosition(materialIndex, material);
                }
                int offset = ui.materialAdapter.getOffset();
                ui.materialAdapter.notifyItemChanged(offset + position);
                // Only the selected row can lose its selection, and only when it is online with a
                // download status other than 2.
                if (position == materialPosition && material.isOnline() && material.getDownloadStatus() != 2) {
                    //the selected material is no longer usable, pick another one.
                    materialPosition = -37;
                    // materialId is replaced by the sub-category's default before the search, so
                    // restoreMaterialSelection lands on the default rather than on the changed
                    // material.
                    materialId = findSubCategoryIdOf(material.getSubCategoryId());
                    restoreMaterialSelection(ui.materialAdapter.getMaterials());
                    if (materialPosition >= 0) {
                        selectMaterialPosition(materialPosition, true, false);
                    }
                    if (listener != null && listener.isAvailable()) {
                        listener.isDownloaded(getSelectedMaterial());
                    }
                }
            }
        });
    }

    /**
     * With a non-empty list it searches for materialId, falling back to the default id of
     * subCategoryId and, in combined mode, to getDefaultMaterialIndex. It returns true only when
     * the original id was found. With a null or empty list it rebuilds from the highlighted
     * sub-category, binds that adapter to ui.materialAdapter, highlights the default material and
     * returns false.
     */
    public boolean restoreMaterialSelection(@Nullable List<MaterialEntity> materialList) {
        lastMaterialPosition = materialPosition;

        // The starting value depends on whether an id is set: -38 with an id, -37 without. The
        // selection holder is cleared, so a failed search leaves nothing selected.
        materialPosition = materialId != -1 ? -38 : -37;
        selection.set(null);

        boolean downloaded = true;
        if (materialList != null && !materialList.isEmpty()) {
            // The strict search is used only when an id is set.
            materialPosition = MaterialListAdapter.findMaterialIndex(materialList, materialId, materialId != -1);

            downloaded = materialPosition != -38;
            if (!downloaded) {
                // materialId changes to the default before searching, so a later restore finds the
                // default directly.
                materialId = findSubCategoryIdOf(subCategoryId);
                materialPosition = MaterialListAdapter.findMaterialIndex(materialList, materialId, true);
                if (ui.combinedMode && materialPosition < 0) {
                    int initialPosition = getInitialPosition(subCategoryId);
                    materialPosition = ui.materialAdapters.get(9889100L).getDefaultMaterialIndex(category.getCategoryId(), subCategoryId, initialPosition);
                }
            }
            if (materialPosition >= 0 && materialPosition < materialList.size()) {
                selection.set(materialList.get(materialPosition));
            }
        } else {
            // The highlighted sub-category now becomes the selected material's sub-category.
            subCategoryId = selectedSubCategoryId;
            materialId = findSubCategoryIdOf(subCategoryId);
            MaterialListAdapter adapter =
                    ui.materialAdapters.get(ui.combinedMode ? 9889100L : subCategoryId);

            if (adapter != null && adapter.getMaterials() != null) {
                ui.materialAdapter = (MaterialAdapter) adapter;

                materialPosition =
                        MaterialListAdapter.findMaterialIndex(ui.materialAdapter.getMaterials(), materialId, true);
                if (ui.combinedMode && materialPosition < 0) {
                    int initialPosition = getInitialPosition(subCategoryId);
                    materialPosition = ui.materialAdapter.getDefaultMaterialIndex(category.getCategoryId(), subCategoryId, initialPosition);
                }
                // The highlight is set without the changed-flag handling of
                // selectMaterialPosition, so no scroll happens here.
                ui.materialAdapter.selectPosition(materialPosition + ui.materialAdapter.getOffset(), false);

                if (materialPosition >= 0 && materialPosition < ui.materialAdapter.getAllMaterials().size()) {
                    selection.set((MaterialEntity) ui.materialAdapter.getAllMaterials().get(materialPosition));
                }
            }
            downloaded = false;
        }
        return downloaded;
    }

    private void ensureSubCategorySelected(@NonNull final List<SubCategoryEntity> subCategoryList) {
        // Only acts in combined mode with a bound adapter, and only for a sub-category whose
        // category type is 0.
        if (ui.combinedMode && ui.materialAdapter != null) {
            SubCategoryEntity expectedSubCategory =
                    ui.materialAdapter.findSubCategory(category.getCategoryId(), selectedSubCategoryId);
            if (expectedSubCategory != null && expectedSubCategory.getCategoryType() == 0) {
                List<MaterialEntity> materials = expectedSubCategory.getMaterials();

                boolean fallback = materials == null || materials.isEmpty();

                if (!fallback) {
                    boolean downloaded = false;

                    for (MaterialEntity material : materials) {
                        if (material != null && material.getDownloadStatus() == 2) {
                            downloaded = true;
                            break;
                        }
                    }
                    fallback = !downloaded;
                }

                //no downloaded material in the selected sub-category, fall back to the default one.
                if (fallback) {
                    Debug.d(TAG, "## Should re-pick subcategory.");

                    // Both ids switch to the default, so the selected material's sub-category and
                    // the highlighted one agree before restoreSelection runs.
                    selectedSubCategoryId = subCategoryId = getDefaultSubCategoryId();

                    categoryPosition =
                            CategoryListAdapter.findSubCategoryIndex(subCategoryList, selectedSubCategoryId, true);

                    if (ui.subCategoryRecyclerView != null) {
                        ui.subCategoryRecyclerView.post(() -> RecyclerViewScroller.scrollToPositionFor(
                                (LinearLayoutManager) ui.subCategoryRecyclerView.getLayoutManager(), ui.subCategoryRecyclerView, categoryPosition));
                    }
                }
            }
        }
    }

    @NonNull
    public Category getCategory() {
        return category;
    }

    public void setMaterialId(long mMaterialId) {
        // Only stores the id; it takes effect at the next restoreMaterialSelection.
        materialId = mMaterialId;
    }


    /**
     * reattach associate adapter to recycler view.
     */
    public void refreshAdapters(boolean refreshNow) {
        // A category adapter that is already attached is only notified, which keeps its scroll
        // position.
        if (ui.subCategoryRecyclerView != null) {
            if (ui.categoryAdapter != null) {
                if (ui.subCategoryRecyclerView.getAdapter() != ui.categoryAdapter) {
                    ui.subCategoryRecyclerView.setAdapter(ui.categoryAdapter);
                } else {
                    ui.categoryAdapter.notifyDataSetChanged();
                }
            }
        }

        if (ui.materialRecyclerView != null) {
            // The material list is reattached when forced or when nothing is attached; otherwise
            // the attached adapter, which may differ from ui.materialAdapter, is only notified.
            if (refreshNow || ui.materialRecyclerView.getAdapter() == null) {
                ui.materialRecyclerView.setAdapter(ui.materialAdapter);
            } else {
                ui.materialRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public SubCategoryEntity getCurrentSubCategory() {
        return currentSubCategory;
    }

    public void setSubCategoryId(long mSubCategoryId) {
        this.subCategoryId = mSubCategoryId;
    }


    /**
     * 重新选中素材
     */
    public boolean reselect(boolean compareIndex) {
        // Re-picks relative to the current state, always with linkage, so the walk can cross into
        // neighbouring sub-categories.
        boolean result = false;

        if (ui.materialAdapter != null && ui.materialAdapter.getMaterials() != null) {
            // Browsing a sub-category other than the one holding the selection (separate mode)
            // starts from its edge: compareIndex true walks forward from -1 to the first eligible
            // item, false walks backward from size to the last.
            if (subCategoryId != selectedSubCategoryId && !ui.combinedMode) {
                int size = getCurrentSubCategory().getMaterials().size();
                result = compareIndex ? selectAdjacentMaterial(-1, false, true, false)
                        : selectAdjacentMaterial(size, true, true, false);
            } else {
                // Otherwise it steps from the current selection: forward when compareIndex is
                // true, backward when false.
                result = selectAdjacentMaterial(materialPosition, !compareIndex, true, false);
            }
        }

        if (result && ui.combinedMode) {
            // Combined mode has no adapter swap to reveal the new item, so it scrolls smoothly to
            // it.
            scrollMaterialListTo(true, false);
        }

        return result;
    }


    @Override
    public void onLoadStateChanged(final boolean loading) {
        // Reattaches or refreshes both lists, scrolls to the selection, shows or animates the root
        // view, and finally may start a redirect, all on the host.
        host.execute(() -> {
            if (ui.subCategoryRecyclerView != null) {
                if (ui.subCategoryRecyclerView.getAdapter() == null) {
                    ui.subCategoryRecyclerView.setAdapter(ui.categoryAdapter);
                } else {
                    ui.subCategoryRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            if (ui.materialRecyclerView != null) {
                if (ui.materialRecyclerView.getAdapter() == null) {
                    ui.materialRecyclerView.setAdapter(ui.materialAdapter);
                } else {
                    ui.materialRecyclerView.getAdapter().notifyDataSetChanged();
                }
                int offset = ui.materialAdapter != null ? ui.materialAdapter.getOffset() : 0;
                int position = offset + materialPosition;
                // Example: offset 1 and materialPosition 4 give 5, so the list scrolls to 4. With
                // no selection (-37) the position is negative and no scroll happens.
                if (position >= getScrollOffset()) {
                    ui.materialRecyclerView.scrollToPosition(position - Math.min(getScrollOffset(), 1));
                }
                if (ui.rootView != null) {
                    // Only during loading with animation enabled, and when visibility is not
                    // managed elsewhere, is the root hidden and then animated in. Otherwise it is
                    // made visible directly unless its visibility is independent.
                    if (loading && ui.animateMaterialsPrepared && !ui.initialVisibilityIndependent) {
                        ui.rootView.setVisibility(View.INVISIBLE);
                        long duration = AnimationHelper.startAnimation(ui.rootView,
                                com.renvozo.uxkit.R.anim.uxkit_divideui__anim_bottom_to_top_with_alpha, 2,
                                new AnimationHelper.Callback() {
                                    @Override
                                    public void onAnimationStart() {
                                        if (ui.animationCallback != null) {
                                            ui.animationCallback.onAnimationStart();
                                        }
                                    }

                                    @Override
                                    public void onAnimationEnd() {
                                        if (ui.animationCallback != null) {
                                            ui.animationCallback.onAnimationEnd();
                                        }
                                    }
                                });
                        if (ui.subCategoryRecyclerView != null) {
                            // The category scroll waits for the duration returned by the
                            // animation, so it runs after the panel has appeared.
                            ui.subCategoryRecyclerView.postDelayed(
                                    () -> ui.subCategoryRecyclerView.smoothScrollToPosition(categoryPosition), duration);
                        }
                    } else {
                        if (!ui.initialVisibilityIndependent) {
                            ui.rootView.setVisibility(View.VISIBLE);
                        }
                        if (ui.subCategoryRecyclerView != null) {
                            ui.subCategoryRecyclerView.smoothScrollToPosition(categoryPosition);
                        }
                    }
                }
            }
            Activity activity = host.getHostActivity();
            // A redirect starts only when the host's activity is an AbsRedirectModuleActivity and
            // the host also implements RedirectCallback.
            if (activity instanceof AbsRedirectModuleActivity && host instanceof RedirectCallback) {
                ((AbsRedirectModuleActivity) activity).startRedirect(subModule, (RedirectCallback) host);
            }
        });
    }


    public long getMaterialId() {
        return materialId;
    }

    public void setSelectedSubCategoryId(long mSelectedSubCategoryId) {
        this.selectedSubCategoryId = mSelectedSubCategoryId;
    }

    public int getInitialPosition(final long subCategoryId) {
        // Hook passed to getDefaultMaterialIndex in combined mode; 0 here.
        return 0;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public long getSelectedSubCategoryId() {
        return selectedSubCategoryId;
    }

    /**
     * Find the index of the sub-category with the given id and select it in the category list.
     *
     * @return true if the sub-category exists in the category list.
     */
    public boolean selectSubCategoryById(long id) {
        // Returns whether the id exists in the category list, even when it is already selected and
        // nothing changes.
        boolean flag = false;
        if (ui.categoryAdapter == null) {
            return flag;
        }

        List<SubCategoryEntity> list = ui.categoryAdapter.getSubCategories();
        int index = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                SubCategoryEntity entity = list.get(i);
                if (entity != null && entity.getSubCategoryId() == id) {
                    flag = true;
                    index = i;
                    break;
                }
            }

            if (index >= 0 && id != selectedSubCategoryId) {
                // Passes true, so in combined mode selectCategoryPosition leaves the material
                // list's scroll alone.
                selectCategoryPosition(index, false, false, true);
            }
        }
        return flag;
    }

    public MaterialEntity getSelectedMaterial() {
        return selection.get();
    }

    public void notifyAdaptersChanged() {
        //reflect category list and material list if it has been bound to a recycler view.
        if (ui.subCategoryRecyclerView != null && ui.categoryAdapter != null)
            ui.categoryAdapter.notifyDataSetChanged();
        // Notifies the adapter attached to the material recycler view, which is not always
        // ui.materialAdapter.
        if (ui.materialRecyclerView != null) {
            RecyclerView.Adapter adapter = ui.materialRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public int getScrollOffset() {
        // Used as a threshold: positions below it are not scrolled to, and targets are shifted
        // back by min(value, 1). Example: an override returning 0 scrolls to the exact position.
        return 2;
    }

    public long getFallbackSubCategoryId() {
        return getDefaultSubCategoryId();
    }

    public boolean selectDefaultMaterial() {
        if (ui.materialAdapter == null)
            return false;
        // The default material id of the highlighted sub-category is searched strictly, with the
        // combined-mode index as fallback.
        int adjustedPosition =
                MaterialListAdapter.findMaterialIndex(ui.materialAdapter.getMaterials(), findSubCategoryIdOf(selectedSubCategoryId), true);

        if (adjustedPosition < 0 && ui.combinedMode) {
            adjustedPosition = ui.materialAdapter.getDefaultMaterialIndex(category.getCategoryId(), selectedSubCategoryId, getInitialPosition(selectedSubCategoryId));
        }

        if (ui.materialAdapter.isValidPosition(adjustedPosition)) {
            MaterialEntity entity = (MaterialEntity) ui.materialAdapter.getMaterials().get(adjustedPosition);
            // The default is picked without forcing, so the new-flag and used bookkeeping of
            // selectMaterialPosition is skipped.
            if (isMaterialSelectable(entity) && MaterialOperations.prepareMaterial(entity)) {
                selectMaterialPosition(adjustedPosition, true, false);
                if (listener != null && listener.isAvailable()) {
                    listener.isDownloaded(getSelectedMaterial());
                }
                return true;
            }
        }
        return false;
    }
}
