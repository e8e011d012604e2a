package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;

/**
 * The filter materials page of the filter material center: the materials page of the filter
 * category, fed by its screen with the catalog it loaded (or nothing when the load failed).
 */
public class MaterialFilterFragment extends MaterialCenterFragment {

    public static MaterialFilterFragment newInstance(int showType) {
        MaterialFilterFragment fragment = new MaterialFilterFragment();
        fragment.setArguments(MaterialCenterFragment.newInstance(Category.FILTER.getCategoryId(), 65536, showType).getArguments());
        return fragment;
    }

    public void setCatalog(MaterialCatalog catalog) {
        if (catalog == null) {
            initThumbnailSize();
        } else {
            bindMaterialData(catalog);
        }
    }
}
