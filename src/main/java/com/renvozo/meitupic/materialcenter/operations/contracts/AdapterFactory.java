/*
 * Lets callers plug in how category and material adapters are built; every factory method may
 * return null, so callers must handle a missing adapter.
 */
package com.renvozo.meitupic.materialcenter.operations.contracts;

import android.support.annotation.Nullable;

import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * 用于创建 {@link BaseCategoryAdapter} 和 {@link MaterialAdapter} 的抽象工厂接口
 */
public interface AdapterFactory {
    @Nullable
    BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> items, int category);

    @Nullable
    MaterialAdapter createSubCategoryAdapter(SubCategoryEntity entity, int category);

    /**
     * Builds one MaterialAdapter over several subcategories, matching the list constructor of
     * SubCategoryAdapter.
     */
    @Nullable
    MaterialAdapter createAdapterForList(List<SubCategoryEntity> items, int category);
}
