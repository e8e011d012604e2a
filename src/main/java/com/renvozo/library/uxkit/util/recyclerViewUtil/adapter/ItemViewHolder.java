package com.renvozo.library.uxkit.util.recyclerViewUtil.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder that forwards clicks on the item view to the given listener.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * A null listener leaves the item view unclickable by this holder.
     */
    public ItemViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        if (listener != null) {
            itemView.setOnClickListener(listener);
        }
    }
}
