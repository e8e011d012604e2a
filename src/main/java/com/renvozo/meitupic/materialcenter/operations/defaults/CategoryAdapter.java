/*
 * Concrete category adapter over a list of subcategories that routes view holder creation through
 * createItemViewHolder; as shown, that method returns null, so rows get a real holder only when a
 * subclass overrides it.
 */
package com.renvozo.meitupic.materialcenter.operations.defaults;

import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * {@link BaseCategoryAdapter} 的默认实现
 */
public class CategoryAdapter extends BaseCategoryAdapter<ItemViewHolder> {
    public CategoryAdapter(List<SubCategoryEntity> items, int category) {
        super(items, category);
    }

    /**
     * Hook called by onCreateViewHolder for every view type.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

}
