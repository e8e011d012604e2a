/*
 * Gives editor material adapters a common base over MaterialListAdapter, with list accessors and a
 * binding step that only marks the selected item. Subclasses extend onBindItem for their item
 * views.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * 编辑器素材选择列表的适配器基类,子类给出各自的 item 视图。
 */
public abstract class MaterialAdapter<VH extends ItemViewHolder> extends MaterialListAdapter<VH> {

    public MaterialAdapter(SubCategoryEntity subCategory, int selectedPosition) {
        super(subCategory, selectedPosition);
    }

    public MaterialAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        super(subCategories, selectedPosition);
    }

    /**
     * 按素材 id 找位置,见 {@link MaterialListAdapter#findMaterialIndex(List, long, boolean)}。
     */
    public static int findPositionById(List<MaterialEntity> materials, long materialId, boolean strict) {
        // Returns the index within materials, not a list position, so callers add getOffset
        // themselves when the list has a header.
        return findMaterialIndex(materials, materialId, strict);
    }

    public List<MaterialEntity> getItemList() {
        return getItems();
    }

    public List<MaterialEntity> getMaterialItems() {
        return getItems();
    }

    /**
     * 列表所显示的(第一个)子分类。
     */
    public SubCategoryEntity getCurrentCategory() {
        List<SubCategoryEntity> subCategories = getSubCategories();
        // In combined mode this is the first sub-category added; it is null when none were added.
        return subCategories.isEmpty() ? null : subCategories.get(0);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // All binding goes through onBindItem, so subclasses need to override only that one
        // method.
        onBindItem(holder, position);
    }

    /**
     * 绑定一项:标记是否为选中项。
     */
    public void onBindItem(VH holder, int position) {
        bindItemSelection(holder, position);
    }
}
