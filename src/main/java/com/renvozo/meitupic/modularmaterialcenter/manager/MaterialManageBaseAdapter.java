/*
 * Abstract contract for the material manager adapter: subclasses supply the subcategory data,
 * their grid layout manager, counts, access to the selection and removal of the selected
 * materials.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.support.v7.widget.RecyclerView;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

public abstract class MaterialManageBaseAdapter<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder>
        extends MaterialExpandableAdapter<VGH, VCH> {
    public abstract void setSubCategories(List<SubCategoryEntity> subCategories);

    /**
     * 创建列表的布局管理器
     */
    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract int getMaterialCount();

    /** 获取所有被选中的素材，由具体子类实现 */
    public abstract List<MaterialEntity> getSelectedMaterials();

    public abstract void clearAll();

    /**
     * Deletes the currently selected materials from the data and notifies the list.
     */
    public abstract void removeSelectedMaterials();

    /** 获取被选中素材数量，由具体子类实现 */
    public abstract int getSelectedMaterialCount();

}
