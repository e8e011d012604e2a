/*
 * Handles a hidden filter category by asking the fragment's data manager for that category's
 * materials. When a list comes back, it adds a SortMaterialFragment for it over the help
 * container, with quick fade animations and a back stack entry.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.support.v4.app.FragmentManager;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;
import com.renvozo.meitupic.modularembellish.EmbellishResources;

import java.util.ArrayList;

class FilterCategoryActionHandler extends NoOpSelectionChecker {
    final FilterSelectorFragment fragment;

    FilterCategoryActionHandler(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCategoryHidden(Category cat, long filterSubCategoryId) {
        // A null list means the category has nothing to sort, so false is returned and no fragment
        // opens.
        ArrayList extraMaterialList = fragment.getDataManager().getMaterialsOf(cat);
        if (extraMaterialList != null) {
            SortMaterialFragment f = SortMaterialFragment.newInstance(cat, extraMaterialList, filterSubCategoryId);
            FragmentManager fm = fragment.getFragmentManager();
            // With no fragment manager no screen opens, but true is still returned because the
            // list existed.
            if (fm != null) {
                // commitAllowingStateLoss lets the transaction go through even after the host has
                // saved its state, where commit would throw; the back stack entry means Back
                // removes the sort screen again.
                fm.beginTransaction()
                        .add(EmbellishResources.Id.fl_img_filter_help, f)
                        .addToBackStack(null)
                        .setCustomAnimations(EmbellishResources.Anim.fade_in_quick,
                                EmbellishResources.Anim.fade_out_quick,
                                EmbellishResources.Anim.fade_in_quick,
                                EmbellishResources.Anim.fade_out_quick)
                        .show(f)
                        .commitAllowingStateLoss();
            }
            return true;
        }
        return false;
    }
}
