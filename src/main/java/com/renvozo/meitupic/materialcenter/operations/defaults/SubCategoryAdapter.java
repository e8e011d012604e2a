/*
 * Concrete MaterialAdapter built from either one subcategory or a list of them, with both
 * constructors passing straight to the superclass; view holder creation goes through
 * createItemViewHolder, which returns null here.
 */
package com.renvozo.meitupic.materialcenter.operations.defaults;

import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * {@link MaterialAdapter} 的默认空实现
 */
public class SubCategoryAdapter extends MaterialAdapter<ItemViewHolder> {
    public SubCategoryAdapter(SubCategoryEntity entity, int category) {
        super(entity, category);
    }

    public SubCategoryAdapter(List<SubCategoryEntity> items, int category) {
        super(items, category);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Override this to supply row views; onCreateViewHolder returns its result unchanged.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
