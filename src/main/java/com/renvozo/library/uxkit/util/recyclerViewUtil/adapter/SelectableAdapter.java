/*
 * Keeps one selected index over a list and marks each bound item view as selected when its index
 * matches. When the selection changes with notification, only the old and new rows are notified so
 * those two rebind. -37 stands for no selection. onItemRemoved and onItemInserted only move the
 * stored index; the caller changes the list and notifies the adapter.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选的Adapter 内部处理了单选选中状态
 * 外部只需扩展 ItemViewHolder保存的View，与对数据的操作
 */
public abstract class SelectableAdapter<VH extends ItemViewHolder, T> extends RecyclerView.Adapter<VH> {
    /**
     * Any negative value fails isValidPosition, so -37 never matches a bound position and no row
     * shows as selected.
     */
    private int selectedPosition = -37;// -37 means nothing is selected
    private List<T> items;

    /**
     * The default position is stored without range checking; an out-of-range value just leaves
     * every row unselected.
     */
    public SelectableAdapter(List<T> items, int defSelectedPosition) {
        this.items = items;
        this.selectedPosition = defSelectedPosition;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * With isNotify the change goes through selectPosition, which notifies rows; without it only
     * the field changes and the caller must refresh. Either way it returns true only for a valid,
     * different position.
     */
    public boolean setSelectedPosition(int position, boolean isNotify) {
        boolean isChanged = false;
        if (isNotify) {
            isChanged = selectPosition(position);
        } else if (isValidPosition(position) && this.selectedPosition != position) {
            this.selectedPosition = position;
            isChanged = true;
        }
        return isChanged;
    }

    public int getDataSize() {
        return items != null ? items.size() : 0;
    }

    /**
     * 选中正确的position，否则无效
     *
     * @param position 指定项
     */
    public boolean selectPosition(int position) {
        boolean isChanged = false;
        if (isValidPosition(position)) {
            if (this.selectedPosition != position)
                isChanged = true;
            boolean isLastPositionValid = isValidPosition(this.selectedPosition);
            boolean isCurPositionValid = isValidPosition(position);
            // The old row is notified before the field is overwritten, since the old index is lost
            // afterwards. Moving from 2 to 5 notifies rows 2 and 5; selecting 5 again notifies
            // nothing and returns false.
            if (isChanged && isLastPositionValid)
                notifyItemChanged(this.selectedPosition);
            this.selectedPosition = position;
            if (isChanged && isCurPositionValid)
                notifyItemChanged(this.selectedPosition);
        }
        return isChanged;
    }


    public void clearSelection(boolean isNotify) {
        // The old index is kept so its row can be rebound after the field is cleared.
        int tmp = selectedPosition;
        boolean isValidPosition = isValidPosition(tmp);
        selectedPosition = -37;
        if (isNotify && isValidPosition) {
            notifyItemChanged(tmp);
        }
    }

    /**
     * Relies on getItemCount, so with no list set no position is valid.
     */
    public boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItemSelection(holder, position);
    }

    /**
     * Subclasses overriding onBindViewHolder should still call this so the selected state stays
     * correct on recycled views.
     */
    public void bindItemSelection(VH holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
    }


    public T getSelectedItem() {
        if (items != null) {
            return items.get(selectedPosition);
        } else {
            return null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * With 5 selected, removing 2 gives 4, removing 5 clears the selection, and removing 7 changes
     * nothing.
     */
    public void onItemRemoved(int pos) {
        if (pos >= 0 && pos < selectedPosition) {
            selectedPosition--;
        } else if (pos == selectedPosition) {
            selectedPosition = -37;
        }
    }

    /**
     * With 3 selected, inserting at 3 or earlier gives 4 because the selected item shifts down;
     * inserting at 4 changes nothing.
     */
    public void onItemInserted(int pos) {
        if (pos < 0) {
            return;
        } else if (pos <= selectedPosition) {
            selectedPosition++;
        }
    }

    /**
     * Creates the list on first use and appends without any adapter notification.
     */
    public void addItems(List<T> datas) {
        if (items == null) {
            items = new ArrayList<T>();
        }
        items.addAll(datas);
    }

    public List<T> getItems() {
        return items;
    }
}
