/*
 * Follows one bubble tip's show and dismiss for a single sub category: showing it passes that sub
 * category's id to the fragment, and dismissing it logs. The entity is fixed at construction, so
 * each tip needs its own listener.
 */
package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.BubbleTipPopup.ShowHideListener;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

class SubCategoryTipListener implements ShowHideListener {
    final SubCategoryEntity subCategoryEntity;
    final FilterSelectorFragment fragment;

    SubCategoryTipListener(FilterSelectorFragment fragment, SubCategoryEntity subCategoryEntity) {
        this.fragment = fragment;
        this.subCategoryEntity = subCategoryEntity;
    }

    @Override
    public void onShow() {
        // Showing the menu applies the sub category it was built for; dismissing it only logs.
        FilterSelectorFragment.applySubCategory(subCategoryEntity.getSubCategoryId());
    }

    @Override
    public void onDismiss() {
        Debug.log("FragmentFilterSelector", "onDismiss");
    }
}
