/*
 * Adds nothing to CategoryListAdapter but a public constructor, so editor sub-category adapters
 * can extend it and supply their own item views.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * 编辑器子分类列表的适配器基类,子类给出各自的 item 视图。
 */
public abstract class BaseCategoryAdapter<VH extends ItemViewHolder> extends CategoryListAdapter<VH> {

    public BaseCategoryAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        super(subCategories, selectedPosition);
    }
}
