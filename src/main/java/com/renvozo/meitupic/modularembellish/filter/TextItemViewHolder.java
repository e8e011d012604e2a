/*
 * Holds a text view and two other views for one list item. All three are marked nullable and the
 * constructor assigns none of them, so callers must set them and check for null before use.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;

public class TextItemViewHolder extends ItemViewHolder {
    @Nullable
    public TextView textView;
    @Nullable
    public View contentView;
    @Nullable
    public View badgeView;

    public TextItemViewHolder(View itemView, OnClickListener listener) {
        super(itemView, listener);
    }
}
