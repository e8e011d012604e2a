/*
 * Wraps SelectableAdapter for sub-category lists and adds a switch that suppresses whole-list and
 * selection refreshes while notifyEnabled is false. The data and the selection still change while
 * the switch is off; only the notify calls are skipped.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.support.annotation.Nullable;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * 子分类列表的适配器:一个分类下的子分类,可选中其中一个。
 */
public abstract class CategoryListAdapter<VH extends ItemViewHolder> extends SelectableAdapter<VH, SubCategoryEntity> {

    /** 在后台的列表不刷新界面 */
    private boolean notifyEnabled = true;

    public CategoryListAdapter(List<SubCategoryEntity> subCategories, int selectedPosition) {
        super(subCategories, selectedPosition);
    }

    /**
     * 找子分类在列表中的下标;找不到时 strict 为 -38,否则为 -37。
     */
    public static int findSubCategoryIndex(@Nullable List<SubCategoryEntity> subCategories, long subCategoryId, boolean strict) {
        if (subCategories != null) {
            for (int i = 0; i < subCategories.size(); i++) {
                SubCategoryEntity entity = subCategories.get(i);
                // Null entries are skipped, and when ids repeat the first match wins.
                if (entity != null && entity.getSubCategoryId() == subCategoryId) {
                    return i;
                }
            }
        }
        // Both results are negative, so callers can detect absence with a sign check; strict only
        // picks which value comes back.
        return strict ? -38 : -37;
    }

    public List<SubCategoryEntity> getSubCategories() {
        return getItems();
    }

    public List<SubCategoryEntity> getSubCategoryList() {
        return getItems();
    }

    public int getSubCategoryCount() {
        return getDataSize();
    }

    public void setSubCategories(List<SubCategoryEntity> subCategories) {
        setItems(subCategories);
        // Items are replaced even while notifications are off, so the view shows the old rows
        // until a later refresh.
        if (notifyEnabled) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean selectPosition(int position, boolean notify) {
        // A refresh happens only when the caller asks for one and notifications are on.
        return setSelectedPosition(position, notify && notifyEnabled);
    }

    /** 列表刷新,在后台时不刷新界面 */
    public void notifyCategoryListChanged() {
        if (notifyEnabled) {
            notifyDataSetChanged();
        }
    }

    /** 列表中已在该位置插入了一个子分类 */
    public void insertItem(int position) {
        onItemInserted(position);
        // Unlike the whole-list refresh, the insert and remove notifications here ignore
        // notifyEnabled.
        notifyItemInserted(position);
    }

    /** 选中的子分类已从列表中移除 */
    public void removeItem() {
        // Removes at the selected position, so it must be called while the removed item is still
        // the selection.
        int position = getSelectedPosition();
        onItemRemoved(position);
        notifyItemRemoved(position);
    }

    public void notifyNextCardChanged(int position) {
        // Refreshes the row after position; for example, position 2 refreshes row 3.
        notifyItemChanged(position + 1);
    }

    /** 该位置的子分类被选中或取消选中 */
    public void notifyCategoryToggled(boolean selected, int position) {
        if (selected) {
            selectPosition(position, true);
        } else if (position == getSelectedPosition()) {
            clearSelection(notifyEnabled);
        }
    }
}
