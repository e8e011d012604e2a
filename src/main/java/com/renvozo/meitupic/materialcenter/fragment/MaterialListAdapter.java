/*
 * Keeps the materials the adapter shows alongside the sub-categories they came from, in the same
 * order, so each sub-category's materials form one contiguous run. Combined mode appends every
 * sub-category's materials, while single mode shows just one. The lookup methods find a run's
 * start by sub-category id and turn an index within a sub-category into an index in the whole
 * list. The map methods keep the list in step when a material is added or removed.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.support.annotation.Nullable;

import com.renvozo.library.uxkit.util.codingUtil.Section;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材列表的适配器:一个子分类的素材,或(合并模式)多个子分类的素材首尾相接。
 * 列表位置 = 素材下标 + {@link #getOffset()}(列表前面的非素材项)。
 */
public abstract class MaterialListAdapter<VH extends ItemViewHolder> extends SelectableAdapter<VH, MaterialEntity> {

    /**
     * Sub-categories in the order their materials appear in the items.
     */
    private final List<SubCategoryEntity> subCategories = new ArrayList<>();

    /** 合并模式下自己持有的素材列表;单个子分类时直接用子分类的列表 */
    private final boolean combined;

    private boolean pendingScroll;

    public MaterialListAdapter(SubCategoryEntity subCategory, int selectedPosition) {
        // Starts with an empty list so the constructor can fill it, through setSubCategory here or
        // addSubCategory in combined mode.
        super(new ArrayList<>(), selectedPosition);
        combined = false;
        setSubCategory(subCategory);
    }

    public MaterialListAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        super(new ArrayList<>(), selectedPosition);
        combined = true;
        // A null list, like a null entry, leaves the adapter empty.
        if (subCategories != null) {
            for (SubCategoryEntity entity : subCategories) {
                addSubCategory(entity);
            }
        }
    }

    /**
     * 找素材在列表中的下标;找不到时 strict 为 -38,否则为 -37。
     */
    public static int findMaterialIndex(@Nullable List<MaterialEntity> materials, long materialId, boolean strict) {
        if (materials != null) {
            for (int i = 0; i < materials.size(); i++) {
                MaterialEntity material = materials.get(i);
                if (material != null && material.getMaterialId() == materialId) {
                    return i;
                }
            }
        }
        return strict ? -38 : -37;
    }

    public void setSubCategory(SubCategoryEntity subCategory) {
        subCategories.clear();
        if (subCategory != null) {
            subCategories.add(subCategory);
            // Combined mode copies into the adapter's own list; single mode passes the
            // sub-category's materials list to setItems instead.
            if (combined) {
                getItems().clear();
                getItems().addAll(subCategory.getMaterials());
            } else {
                setItems(subCategory.getMaterials());
            }
        }
    }

    public void addSubCategory(SubCategoryEntity subCategory) {
        if (subCategory != null) {
            subCategories.add(subCategory);
            // Appends, so materials follow the order in which sub-categories were added.
            getItems().addAll(subCategory.getMaterials());
        }
    }

    public void clearAll() {
        subCategories.clear();
        if (combined) {
            getItems().clear();
        } else {
            // Single mode gets a new empty list rather than clearing the current one.
            setItems(new ArrayList<>());
        }
    }

    public void clearSelection() {
        clearSelection(true);
    }

    public List<SubCategoryEntity> getSubCategories() {
        return subCategories;
    }

    public List<MaterialEntity> getMaterials() {
        return getItems();
    }

    public List<MaterialEntity> getAllMaterials() {
        return getItems();
    }

    /**
     * 列表前面的非素材项个数:子类在素材之外多显示了项时,第一项是"更多素材"入口。
     */
    public int getHeaderCount() {
        // Any item beyond the data counts as one header; for example, 11 items for 10 materials
        // gives 1.
        return getItemCount() > getDataSize() ? 1 : 0;
    }

    public int getOffset() {
        return getHeaderCount();
    }

    public boolean selectPosition(int position, boolean notify) {
        return setSelectedPosition(position, notify);
    }

    public void setPendingScroll(boolean pendingScroll) {
        this.pendingScroll = pendingScroll;
    }

    public boolean isPendingScroll() {
        return pendingScroll;
    }

    /**
     * 列表位置上素材所属的子分类 id;不是素材时为 defaultSubCategoryId。
     */
    public long getMaterialId(int position, long defaultSubCategoryId) {
        // Converts a list position to a material index; for example, position 3 with one header
        // reads material 2.
        int index = position - getOffset();
        if (index >= 0 && index < getDataSize()) {
            MaterialEntity material = getItems().get(index);
            if (material != null) {
                // Returns the sub-category id of the material at that position, not its material
                // id.
                return material.getSubCategoryId();
            }
        }
        return defaultSubCategoryId;
    }

    @Nullable
    public SubCategoryEntity findSubCategory(long categoryId, long subCategoryId) {
        // Both ids must match, and the first such sub-category wins.
        for (SubCategoryEntity entity : subCategories) {
            if (entity.getCategoryId() == categoryId && entity.getSubCategoryId() == subCategoryId) {
                return entity;
            }
        }
        return null;
    }

    @Nullable
    public SubCategoryEntity findSubCategoryOf(MaterialEntity material) {
        for (SubCategoryEntity entity : subCategories) {
            if (entity.getSubCategoryId() == material.getSubCategoryId()) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 子分类第一个素材在列表中的下标;子分类不在列表中时为 -1。
     */
    private int findStartIndex(long subCategoryId) {
        List<MaterialEntity> materials = getItems();
        for (int i = 0; i < materials.size(); i++) {
            // Relies on each sub-category's materials being contiguous, so the first match marks
            // the start of its run.
            if (materials.get(i).getSubCategoryId() == subCategoryId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 子分类内第 index 个素材在合并列表中的下标。
     */
    public int getMaterialIndex(SubCategoryEntity subCategory, int index) {
        int start = findStartIndex(subCategory.getSubCategoryId());
        // When the sub-category is not in the list, index is returned unchanged; for example,
        // start 5 and index 2 give 7, and a missing sub-category with index 2 gives 2.
        return start >= 0 ? start + index : index;
    }

    @Nullable
    public Section<Integer> getSubCategoryPair(SubCategoryEntity subCategory) {
        if (subCategory == null) {
            return null;
        }
        int start = findStartIndex(subCategory.getSubCategoryId());
        if (start < 0) {
            return null;
        }
        int end = start;
        List<MaterialEntity> materials = getItems();
        // Extends the run while the next material shares the sub-category, so end is inclusive;
        // for example, ids A, A, B, B, B give 2 to 4 for B.
        while (end + 1 < materials.size() && materials.get(end + 1).getSubCategoryId() == subCategory.getSubCategoryId()) {
            end++;
        }
        return new Section<>(start, end);
    }

    /**
     * 子分类默认选中的素材在合并列表中的下标:子分类内的 initialPosition,无效时为子分类第一个。
     */
    public int getDefaultMaterialIndex(long categoryId, long subCategoryId, int initialPosition) {
        SubCategoryEntity subCategory = findSubCategory(categoryId, subCategoryId);
        int start = findStartIndex(subCategoryId);
        if (subCategory == null || start < 0) {
            // -37 whether the sub-category is unknown to the adapter or has no materials in the
            // list.
            return -37;
        }
        // initialPosition must fall within the sub-category's own materials; for example, a run
        // starting at 4 with initialPosition 1 gives 5, and -1 gives 4.
        if (initialPosition >= 0 && initialPosition < subCategory.getMaterials().size()) {
            return start + initialPosition;
        }
        return start;
    }

    /**
     * 素材从所在子分类中移除后,从合并列表中去掉它,返回它原来的下标。
     */
    public int mapRemovedPosition(int materialIndex, MaterialEntity material) {
        // Found by equals. When the material is not in the list, nothing is removed and only its
        // position is computed.
        int position = getItems().indexOf(material);
        if (position < 0) {
            return mapChangedPosition(materialIndex, material);
        }
        getItems().remove(position);
        return position;
    }

    /**
     * 素材加入所在子分类后,放进合并列表的对应位置并返回该下标。
     */
    public int mapInsertedPosition(int materialIndex, MaterialEntity material) {
        // Single mode inserts nothing here and only computes the position.
        if (!combined) {
            return mapChangedPosition(materialIndex, material);
        }
        int start = findStartIndex(material.getSubCategoryId());
        // Inserts at the run's start plus materialIndex, or at the end for an unknown
        // sub-category; the clamp keeps the index within 0 to size, so a run starting at 4 with
        // materialIndex 2 inserts at 6.
        int position = start >= 0 ? start + materialIndex : getDataSize();
        position = Math.max(0, Math.min(position, getDataSize()));
        getItems().add(position, material);
        return position;
    }

    public int mapChangedPosition(int materialIndex, MaterialEntity material) {
        // A material already in the list reports its actual position before any computed one.
        int position = getItems().indexOf(material);
        if (position >= 0) {
            return position;
        }
        int start = findStartIndex(material.getSubCategoryId());
        return start >= 0 ? start + materialIndex : materialIndex;
    }
}
