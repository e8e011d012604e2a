/*
 * Holds the views of one font list item. FontAdapter fills these fields during binding.
 */
package com.renvozo.app.meitucamera;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.app.meitucamera.widget.CustomBarView;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;

class FontViewHolder extends ItemViewHolder {
    CustomBarView bar;
    ImageView icon;
    Button downloadButton;
    RelativeLayout container;
    /**
     * Id of the font last bound into this holder; it starts at 0. FontAdapter compares against it
     * to skip reloading an unchanged icon.
     */
    long fontId;

    FontViewHolder(View itemView, View.OnClickListener listener) {
        // The base class gets the adapter as listener, so taps on the item reach
        // FontAdapter.onClick.
        super(itemView, listener);

        bar = (CustomBarView) itemView.findViewById(CameraResources.IdIds.font_preview_bar);
        icon = (ImageView) itemView.findViewById(CameraResources.IdIds.font_preview_iv);
        downloadButton = (Button) itemView.findViewById(CameraResources.IdIds.font_download_btn);
        container = (RelativeLayout) itemView.findViewById(CameraResources.IdIds.item_view);
    }
}
