/*
 * Acts as the mosaic fragment's material presenter. Its default sub-category comes from
 * Category.MOSAIC. After the base class handles a selection, it hands a SetDefaultColorRunnable to
 * the fragment's execute so the color picker can be reset.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.support.annotation.NonNull;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;

class MaterialCallback extends MaterialSelector {
    /**
     * Package-private so SetDefaultColorRunnable can reach the fragment's colorPicker.
     */
    final MosaicPenFragment fragment;

    MaterialCallback(MosaicPenFragment fragment, MaterialBaseFragment view) {
        super(view);
        this.fragment = fragment;
    }

    @Override
    public long getDefaultSubCategoryId() {
        return Category.MOSAIC.getDefaultSubCategoryId();
    }

    /**
     * Returns the same fixed sub-category id whatever id is passed in.
     */
    @Override
    public long findSubCategoryIdOf(long args) {
        return 10079012L;
    }

    @Override
    public void onMaterialSelected(@NonNull MaterialEntity region) {
        super.onMaterialSelected(region);
        // Runs after the base selection handling, so the picker reset comes after the new material
        // is recorded.
        fragment.execute(SetDefaultColorRunnable.create(this, region));
    }
}
