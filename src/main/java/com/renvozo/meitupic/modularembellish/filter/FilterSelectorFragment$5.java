package com.renvozo.meitupic.modularembellish.filter;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;

class FilterSelectorFragment$5 extends DefaultMaterialChecker {
    final FilterSelectorFragment fragment;

    FilterSelectorFragment$5(FilterSelectorFragment this$0) {
        fragment = this$0;
    }

    @Override
    public boolean isDownloaded(MaterialEntity material) {
        // A material counts as downloaded exactly when the fragment would allow it to be selected.
        return fragment.isEntitySelectable(material);
    }
}
