/*
 * Shows a category's materials as a grid split into sections, one per subcategory, and lets the
 * user select materials so they can be removed. The constructor picks a column count and an item
 * height from the category and the screen width. A data observer and onDataChanged keep a cached
 * material total in step with subCategories. While isLoading is true, taps toggle membership in
 * selectedMaterials, bound views mirror it with a checkbox or, for camera stickers, an indicator
 * image, and the callback receives the total and selected counts. Every checkbox and indicator
 * ever bound is kept in a map, so onLoadingChanged can update on-screen views directly;
 * removeSelectedMaterials deletes the selected entries and notifies their flat positions.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.modularmaterialcenter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MaterialManageAdapter extends MaterialManageBaseAdapter<MaterialManageAdapter.EmptyViewHolder, MaterialManageAdapter.ItemViewHolder> {

    private static final String TAG3 = MaterialManageAdapter.class.getSimpleName();
    private Context context;
    /**
     * Flat adapter positions that removeSelectedMaterials has notified as removed; they are passed
     * on to clearSelection and are never cleared in this class.
     */
    protected final Set<Integer> removedPositions = new HashSet<>();
    private RecyclerView recyclerView;
    private List<SubCategoryEntity> subCategories;
    /**
     * Every checkbox bound so far, keyed by the integer tag that assignViewKeys gives it; entries
     * are never removed, and a recycled view appears only once.
     */
    private HashMap<Integer, CheckBox> checkBoxes = new HashMap<>();
    private Integer nextCheckBoxKey = 0;
    private boolean isCameraStickerMode = false;
    /**
     * Indicator views, registered the same way as the checkboxes; onLoadingChanged updates them
     * only in camera sticker mode.
     */
    private HashMap<Integer, View> indicators = new HashMap<>();
    private Integer nextIndicatorKey = 0;
    private long categoryId;
    private int materialCount;
    /**
     * Selection is kept by entity rather than by position, so it survives scrolling and rebinding;
     * contains and remove rely on MaterialEntity equality.
     */
    private final List<MaterialEntity> selectedMaterials = new ArrayList<>();//保存所有已选中的素材
    private int spanCount;
    private int itemHeight;
    private int itemImageHeight;
    private int stickerBackgroundColor;
    private int cameraStickerBackgroundColor;
    private int defaultBackgroundColor;

    public MaterialManageAdapter(Context context, RecyclerView recyclerView, long categoryId) {
        this.context = context;
        this.categoryId = categoryId;
        this.recyclerView = recyclerView;
        // dataObserver is a field initializer, which runs before this constructor body, so it is
        // already non-null when it is registered here.
        registerAdapterDataObserver(this.dataObserver);
        Resources resources = this.context.getResources();
        final int materialBorderPadding = resources
                .getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_border_padding);
        final int materialInnerPadding = resources
                .getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_inner_padding);
        stickerBackgroundColor = resources.getColor(R.color.c_e1e4ea);
        cameraStickerBackgroundColor = resources.getColor(R.color.c_19000000);
        defaultBackgroundColor = resources.getColor(R.color.white);
        // Column choice: stickers and magic pens always get 4 columns, camera stickers get 5 below
        // a 720 px screen width and 6 otherwise, and every other category gets 3 below 720 and 4
        // otherwise.
        if (categoryId == Category.STICKER.getCategoryId() || categoryId == Category.MAGIC_PEN.getCategoryId()) {
            spanCount = 4;
        } else if (categoryId == Category.CAMERA_STICKER.getCategoryId()) {
            isCameraStickerMode = true;
            if (DensityUtils.getScreenWidth() < 720) {
                spanCount = 5;
            } else {
                spanCount = 6;
            }
        } else {
            if (DensityUtils.getScreenWidth() < 720) {
                spanCount = 3;
            } else {
                spanCount = 4;
            }
        }
        // Cell width is the screen width minus the outer padding on both sides and the inner
        // padding on both sides of each of the spanCount - 1 gaps, divided by the column count;
        // for example 1080 px, border 10, inner 4 and 4 columns give (1080 - 20 - 24) / 4 = 259.
        final int widthPixels = (DensityUtils.getScreenWidth() - materialBorderPadding * 2
                - materialInnerPadding * 2 * (spanCount - 1)) / spanCount;
        resources.getDimensionPixelSize(R.dimen.meitu_material_center__material_manager_material_top_padding);
        // Heights scale the cell width by 120/80 and 113/80; a width of 259 gives 388 and 365
        // after truncation to int.
        itemHeight = (int) (widthPixels * 120 / 80f);
        itemImageHeight = (int) (widthPixels * 113 / 80f);
    }

    /**
     * Returns view type 1 when the id is one of the frame or puzzle categories, or falls in the
     * inclusive NEW_PUZZLE_POSTER_1 to NEW_PUZZLE_POSTER_9 id range, and 0 otherwise.
     */
    private int isFrameCategory(long categoryId) {
        return categoryId == Category.FRAME_POSTER.getCategoryId() ||
                categoryId == Category.FRAME_COLOR.getCategoryId() ||
                categoryId == Category.FRAME_SIMPLE.getCategoryId() ||
                categoryId == Category.NEW_PUZZLE_FREE_BACKGROUND.getCategoryId() ||
                categoryId == Category.NEW_PUZZLE_JOINT.getCategoryId() ||
                (categoryId >= Category.NEW_PUZZLE_POSTER_1.getCategoryId() &&
                        categoryId <= Category.NEW_PUZZLE_POSTER_9.getCategoryId()) ? 1 : 0;
    }

    private void assignViewKeys(@NonNull CheckBox checkBox,
            @Nullable View indicator) {
        // A null tag marks a view that has not been seen; a recycled view keeps its tag, so each
        // view is stored at most once and keys grow by one for each new view.
        if ((Integer) checkBox.getTag() == null) {
            checkBox.setTag(this.nextCheckBoxKey);
            this.checkBoxes.put(this.nextCheckBoxKey++, checkBox);
        }
        if (indicator != null && (Integer) indicator.getTag() == null) {
            indicator.setTag(this.nextIndicatorKey);
            this.indicators.put(this.nextIndicatorKey++, indicator);
        }
    }

    /**
     * Called only for view type 1, so other layouts keep the height they were inflated with.
     */
    private void setItemHeight(ItemViewHolder holder, long categoryId) {
        final int height = itemHeight;
        holder.itemView.getLayoutParams().height = height;
    }

    /**
     * Counts a null material list as zero and leaves 0 when subCategories is null or empty; the
     * callback hears about it only while isLoading.
     */
    private void updateMaterialCount() {
        this.materialCount = 0;
        if (subCategories != null && subCategories.size() > 0) {
            for (SubCategoryEntity subCategory : subCategories) {
                if (subCategory.getMaterials() != null) {
                    this.materialCount += subCategory.getMaterials().size();
                }
            }
        }
        if (isLoading) {
            if (this.callback != null) {
                int selectedMaterialCount = selectedMaterials.size();
                this.callback.onSelectionChanged(this.materialCount, selectedMaterialCount);
            }
        }
    }

    @Override
    public void onDataChanged() {
        // The recount runs first, so getMaterialCount and getTotalCount already reflect the new
        // lists when super.onDataChanged runs.
        updateMaterialCount();
        super.onDataChanged();
    }

    //处理条目点击事件
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Debug.e(TAG3, "MaterialManageAdapter ### onClick ### v = [" + v + "]");
            if (recyclerView != null) {
                // Maps the clicked item view back to its holder; the cast holds because only
                // ItemViewHolder registers this listener.
                RecyclerView.ViewHolder viewHolderAsBase = recyclerView.getChildViewHolder(v);
                ItemViewHolder viewHolder = (ItemViewHolder) viewHolderAsBase;
                if (viewHolder != null && isLoading) {
                    boolean isChecked;
                    // Current membership decides the new state, so a second tap undoes the first.
                    if (selectedMaterials.contains(viewHolder.material)) {
                        selectedMaterials.remove(viewHolder.material);
                        isChecked = false;
                    } else {
                        selectedMaterials.add(viewHolder.material);
                        isChecked = true;
                    }
                    if (isChecked) {
                        viewHolder.checkBox.setChecked(true);
                        // The indicator is shown only in camera sticker mode; other layouts rely
                        // on the checkbox alone.
                        if (viewHolder.chosenIndicator != null && isCameraStickerMode) {
                            viewHolder.chosenIndicator.setVisibility(View.VISIBLE);
                        }
                    } else {
                        viewHolder.checkBox.setChecked(false);
                        if (viewHolder.chosenIndicator != null && isCameraStickerMode) {
                            viewHolder.chosenIndicator.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (callback != null) {
                        int selectedMaterialCount = selectedMaterials.size();
                        // Reports the cached total rather than a fresh count, together with the
                        // new selection size.
                        callback.onSelectionChanged(getTotalCount(), selectedMaterialCount);
                    }
                }
            }
        }
    };

    @Override
    public int getChildViewType(int section, int position) {
        // The view type follows the material's own category id, not the adapter's categoryId.
        return isFrameCategory(
                subCategories.get(section).getMaterials().get(position).getCategoryId());
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // Frame and puzzle items use the normal entity layout; every other type uses the
                // grid item layout.
                return new ItemViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.meitu_material_center__material_manage_entity_normal,
                                parent, false));
            default:
                return new ItemViewHolder(
                        LayoutInflater.from(context).inflate(
                                R.layout.meitu_material_center__material_manage_gridviewitem, parent,
                                false));
        }
    }

    @Override
    public EmptyViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Section headers are empty views; bindGroupViewHolder leaves them untouched.
        return new EmptyViewHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.meitu_material_center__list_item_empty, parent, false));
    }

    @Override
    public void bindChildViewHolder(ItemViewHolder holder, int section, int position, boolean isLastItem) {
        MaterialEntity materialEntity = subCategories.get(section).getMaterials().get(position);
        int itemType = getChildViewType(section, position);
        if (itemType == 1) {
            setItemHeight(holder, materialEntity.getCategoryId());
        }
        // The background color depends on the material's category: stickers and magic pens share
        // one color, camera stickers have their own, and everything else is white.
        if (materialEntity.getCategoryId() == Category.STICKER.getCategoryId() ||
                materialEntity.getCategoryId() == Category.MAGIC_PEN.getCategoryId()) {
            holder.itemView.setBackgroundColor(stickerBackgroundColor);
        } else if (materialEntity.getCategoryId() == Category.CAMERA_STICKER.getCategoryId()) {
            holder.itemView.setBackgroundColor(cameraStickerBackgroundColor);
        } else {
            holder.itemView.setBackgroundColor(defaultBackgroundColor);
        }
        holder.material = materialEntity;
        // Selection UI is set on every bind because holders are recycled and may still show the
        // previous item's state. While isLoading is true, camera sticker mode with an indicator
        // hides the checkbox and uses the indicator; otherwise the checkbox is shown and checked
        // by membership. Otherwise both are hidden.
        if (isLoading) {
            if (holder.chosenIndicator != null) {
                if (isCameraStickerMode) {
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    if (selectedMaterials.contains(materialEntity)) {
                        holder.chosenIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.chosenIndicator.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (holder.checkBox.getVisibility() != View.VISIBLE) {
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }
                    if (selectedMaterials.contains(materialEntity)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            } else {
                if (holder.checkBox.getVisibility() != View.VISIBLE) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                }
                if (selectedMaterials.contains(materialEntity)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        } else {
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            if (holder.chosenIndicator != null) {
                holder.chosenIndicator.setVisibility(View.INVISIBLE);
            }
        }
        // Registers the holder's views so that onLoadingChanged can reach them later.
        assignViewKeys(holder.checkBox, holder.chosenIndicator);
        // Marks the holder as loadMore when it is the last item or one of the last four in its
        // section; with 10 materials, positions 6 to 9 are marked.
        if (isLastItem || position >= subCategories.get(section).getMaterials().size() - 4) {
            holder.loadMore = true;
        } else {
            holder.loadMore = false;
        }
        // callback is used here without a null check, so it must be set before the first bind.
        callback.loadThumbnail(materialEntity.getThumbnailPath(), holder.thumbnail);
    }

    @Override
    public void bindGroupViewHolder(EmptyViewHolder holder, int position, boolean isLastItem) {}

    /**
     * One material cell; material is set on every bind and read by the click listener to know
     * which entity was tapped.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        CheckBox checkBox;
        /**
         * Null when the inflated layout lacks this view; the bind and click code both check for
         * that.
         */
        @Nullable
        ImageView chosenIndicator;
        public boolean loadMore;
        private MaterialEntity material;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(itemClickListener);
            thumbnail = (ImageView) itemView
                    .findViewById(R.id.img_material_manage_gridItem_pic);
            checkBox = (CheckBox) itemView
                    .findViewById(R.id.img_material_manage_gridItem_choose);
            chosenIndicator = (ImageView) itemView.findViewById(R.id.img_material_manage_gridItem_chosen_indicator);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void setSubCategories(List<SubCategoryEntity> subCategories) {
        // Stores the list itself; materialCount is not recomputed until onDataChanged runs or a
        // data set change reaches dataObserver.
        this.subCategories = subCategories;
    }

    @Override
    public void onLoadingChanged(boolean selectAll) {
        selectedMaterials.clear();
        if (selectAll && subCategories != null) {
            for (SubCategoryEntity subCategoryEntity : subCategories) {
                List<MaterialEntity> materials = subCategoryEntity.getMaterials();
                for (MaterialEntity materialEntity : materials) {
                    selectedMaterials.add(materialEntity);
                }
            }
        }
        Iterator<Map.Entry<Integer, CheckBox>> iterator1 = checkBoxes.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry<Integer, CheckBox> next = iterator1.next();
            if (selectAll) {
                next.getValue().setChecked(true);
            } else {
                next.getValue().setChecked(false);
            }
        }
        if (isCameraStickerMode) {
            Iterator<Map.Entry<Integer, View>> iterator2 = indicators.entrySet().iterator();
            while (iterator2.hasNext()) {
                Map.Entry<Integer, View> next = iterator2.next();
                if (selectAll) {
                    next.getValue().setVisibility(View.VISIBLE);
                } else {
                    next.getValue().setVisibility(View.INVISIBLE);
                }
            }
        }
        if (isLoading) {
            if (this.callback != null) {
                int selectedMaterialCount = selectedMaterials.size();
                this.callback.onSelectionChanged(getTotalCount(), selectedMaterialCount);
            }
        }
    }

    @Override
    public boolean canSelectMaterial(MaterialEntity materialEntity) {
        if (materialEntity == null) {
            return false;
        }
        if (subCategories == null) {
            subCategories = new ArrayList<>();
        }
        if (materialEntity instanceof MaterialEntity) {
            if (!(categoryId == Category.NON_EXIST.getCategoryId())
                    && categoryId == materialEntity.getCategoryId()) {
                if (subCategories.size() < 1) {
                    subCategories.add(new SubCategoryEntity());
                    notifyBindEmptyViews();
                }
                if (subCategories.size() == 1) {
                    SubCategoryEntity subCategoryEntity = subCategories.get(0);
                    if (!subCategoryEntity.getMaterials().contains(materialEntity)) {
                        subCategoryEntity.getMaterials().add(0, materialEntity);
                        notifyInVisibleChangedNormal(1);
                    }
                    return true;
                } else {
                    for (SubCategoryEntity subCategoryEntity : subCategories) {
                        if (subCategoryEntity.getSubCategoryId() == materialEntity
                                .getSubCategoryId()) {
                            if (!subCategoryEntity.getMaterials().contains(materialEntity)) {
                                subCategoryEntity.getMaterials().add(materialEntity);
                                notifyInVisibleChangedNormal(getItemCount());
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }

    @Override
    public long getChildId(int section, int position) {
        return position;
    }

    @Override
    public int getGroupSize(int section) {
        List<MaterialEntity> materials = subCategories.get(section).getMaterials();
        return materials == null ? 0 : materials.size();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount,
                GridLayoutManager.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An IndexOutOfBoundsException during layout is printed and swallowed, ending that
                // layout pass instead of propagating.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        };
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return spanCount;
                }
                return 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public int getMaterialCount() {
        return materialCount;
    }

    public int getTotalCount() {
        return this.materialCount;
    }

    @Override
    public void clearAll() {
        selectedMaterials.clear();
        if (subCategories != null && subCategories.size() > 0) {
            subCategories.clear();
        }
        materialCount = 0;
    }

    @Override
    public void removeSelectedMaterials() {
        if (subCategories != null) {
            int count = this.getItemCount();
            if (selectedMaterials.size() > 0) {
                for (MaterialEntity material : selectedMaterials) {
                    boolean found = false;
                    for (SubCategoryEntity subCategoryEntity : subCategories) {
                        List<MaterialEntity> materials = subCategoryEntity.getMaterials();
                        int size = materials.size();
                        for (int i = 0; i < size; i++) {
                            MaterialEntity code = materials.get(i);
                            if (code.getMaterialId() == material.getMaterialId()) {
                                materials.remove(code);
                                // The position comes from the section index and the index i that
                                // the item had before it was removed.
                                int materialPosition = getFlatPosition(subCategories.indexOf(subCategoryEntity), i);
                                notifyItemRangeRemoved(materialPosition, 1);
                                removedPositions.add(materialPosition);
                                found = true;
                                break;//如果在当前这个分类中找到了需要删除的数据，跳出当前这个分类
                            }
                        }
                        if (found) {//如果找到了跳出遍历所有分类
                            break;
                        }
                    }
                }
                selectedMaterials.clear();
            }
            clearSelection(removedPositions, count);
        }
    }

    @Override
    public int getGroupCount() {
        return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public int getSelectedMaterialCount() {
        return this.selectedMaterials.size();
    }

    @Override
    public List<MaterialEntity> getSelectedMaterials() {
        return selectedMaterials;
    }

    /**
     * Recounts materials when the adapter reports a full data set change.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateMaterialCount();
        }
    };
}
