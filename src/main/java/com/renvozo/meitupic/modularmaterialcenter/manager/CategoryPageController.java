/*
 * Operations a category page offers its host: setting a callback, looking up a material, switching
 * selection and batch mode, asking whether items are selected, and refreshing the current child.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

public interface CategoryPageController {
    void setCallback(ActivityMaterialManager.MaterialManagerController callback);

    boolean containsMaterial(MaterialEntity lastUsed);
    void setChildSelectable(boolean selectable);

    void setChildBatchMode(boolean batchMode);

    boolean hasSelectedItems();

    void refreshCurrentChild();
}
