/*
 * Click listener for the drawer toggle that reads the presenter's current category at tap time and
 * passes it, with that category's default sub category id, to the action handler's
 * onCategoryToggled.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.view.View;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

final class RefreshClickListener implements View.OnClickListener {

    private final FrameSelectorFragment fragment;

    private RefreshClickListener(FrameSelectorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(FrameSelectorFragment fragment) {
        return new RefreshClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        Category category = fragment.getPresenter().getCategory();
        fragment.getCategoryActionHandler().onCategoryToggled(category, category.getDefaultSubCategoryId());
    }
}
