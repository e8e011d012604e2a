/*
 * Adapts DefaultMaterialChecker for the filter selector by answering isDownloaded with the
 * fragment's isEntitySelectable, keeping every other check from the base class.
 */
package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;

class FilterMaterialChecker extends DefaultMaterialChecker {
    final FilterSelectorFragment fragment;

    FilterMaterialChecker(FilterSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isDownloaded(MaterialEntity material) {
        // A material counts as downloaded exactly when the fragment would allow it to be selected.
        return fragment.isEntitySelectable(material);
    }
}
