/*
 * Implements every MaterialActionCallbacks method with an empty body, so it can be passed where a
 * listener is required while nothing happens on category or material opening, expansion or
 * collapse.
 */
package com.renvozo.meitupic.materialcenter.operations.defaults;

import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

/**
 * {@link MaterialBaseFragment.MaterialActionCallbacks} 默认空实现
 */
public class NoOpCategoryListener implements MaterialBaseFragment.MaterialActionCallbacks {
    @Override
    public void onCategoryOpened(Category category) {
        // do nothing
    }

    @Override
    public void onMaterialOpened(MaterialEntity entity) {
        // do nothing
    }

    @Override
    public void onCategoryExpanded(Category category) {
        // do nothing
    }

    @Override
    public void onCategoryCollapsed(Category category) {
        // do nothing
    }
}
