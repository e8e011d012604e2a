/*
 * Holds public references to the views of one filter list item. The constructor only passes the
 * item view and click listener to ItemViewHolder and assigns none of these fields, so whatever
 * creates the holder must set each view before binding code reads it, or it stays null.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.mbp.MaterialProgressBar;

class FilterItemViewHolder extends ItemViewHolder {
    public SubViewAnimator animator;

    public ImageView thumbnail;

    public TextView nameText;

    public ImageView badge;

    public ImageView extraIcon;

    public View container;

    public ImageView downloadIcon;

    public MaterialProgressBar progressBar;

    public View overlay;

    public View divider;

    public ImageView checkIcon;

    public ImageView stateIcon;

    public FilterItemViewHolder(View itemView, OnClickListener listener) {
        super(itemView, listener);
    }
}
