/*
 * Implements CategoryActionHandler by returning false from each of its three methods, whatever
 * category and id are passed, and it holds no state.
 */
package com.renvozo.meitupic.materialcenter.operations.defaults;

import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

/**
 * {@link MaterialBaseFragment.CategoryActionHandler} 默认空实现
 */
public class NoOpSelectionChecker implements MaterialBaseFragment.CategoryActionHandler {

    @Override
    public boolean onCategoryShown(Category category, long id) {
        return false;
    }

    @Override
    public boolean onCategoryHidden(Category category, long id) {
        return false;
    }

    @Override
    public boolean onCategoryToggled(Category category, long id) {
        return false;
    }
}
