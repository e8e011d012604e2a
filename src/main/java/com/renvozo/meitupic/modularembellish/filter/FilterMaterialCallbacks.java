/*
 * Extends the no-op category listener so that opening a category or a material still runs the base
 * handling and then logs an analytics event through EventLogger.
 */
package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.analytics.EventLogger;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpCategoryListener;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

class FilterMaterialCallbacks extends NoOpCategoryListener {
    final FilterSelectorFragment fragment;

    FilterMaterialCallbacks(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCategoryOpened(Category category) {
        // The base handling runs first; the analytics event is extra.
        super.onCategoryOpened(category);
        // The category event sends fixed strings only; the opened category is not passed to the
        // log.
        EventLogger.onEvent(AnalyticsConfig.FILTER_CATEGORY_CLICK, "按钮点击", "特效");
    }

    @Override
    public void onMaterialOpened(MaterialEntity materialEntity) {
        // The material event carries the material id as its value, so each selection can be told
        // apart in the log.
        super.onMaterialOpened(materialEntity);
        // The material id becomes a string by concatenation with an empty string.
        EventLogger.onEvent(AnalyticsConfig.FILTER_MATERIAL_SELECT, "单个特效选择栏", materialEntity.getMaterialId() + "");
    }
}
