/*
 * A focusable, wrap-content PopupWindow whose content is a horizontal RecyclerView. It holds the
 * topic's stickers in a SparseArray: the keys are places in the outer sticker list, and the
 * adapter position is the index into the array. setMaterials replaces the array, updateMaterial
 * swaps one entry by material id, and release dismisses and empties the popup; each then notifies
 * the adapter. A tapped item is resolved in handleClick, which turns the adapter index back into a
 * list key.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

/**
 * The popup over the sticker list that shows one special topic's stickers in a row
 * ({@link StickerAdapter}, spaced by {@link MaskItemDecoration}); a tapped one is reported to the
 * listener by its place in the sticker list, and the popup closes.
 */
public class SpecialTopicPopup extends PopupWindow {

    private final Activity activity;
    private final TopicPopupListener listener;
    private final StickerAdapter adapter = new StickerAdapter(this);

    /** The topic's stickers, keyed by their places in the sticker list. */
    SparseArray<CameraSticker> stickers = new SparseArray<>();

    final View.OnClickListener itemClickListener = ClickForwarder.create(this);

    public SpecialTopicPopup(Activity activity, TopicPopupListener listener) {
        super(new RecyclerView(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        RecyclerView list = (RecyclerView) getContentView();
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.addItemDecoration(new MaskItemDecoration(this));
        list.setAdapter(adapter);
    }

    static int getItemSpacing() {
        return DensityUtils.dip2px(8);
    }

    /** A sticker was tapped: the popup closes and tells its place in the sticker list. */
    static void handleClick(SpecialTopicPopup popup, View view) {
        int position = ((RecyclerView) popup.getContentView()).getChildAdapterPosition(view);
        // NO_POSITION is returned for a view that is no longer bound, and the size check skips
        // indices the current array no longer has. For example, index 2 with keys {5, 9, 14}
        // reports 14.
        if (position != RecyclerView.NO_POSITION && position < popup.stickers.size()) {
            // The popup is dismissed before the listener runs, so the listener already sees it
            // closed.
            popup.dismiss();
            if (popup.listener != null) {
                popup.listener.onSelected(popup.stickers.keyAt(position));
            }
        }
    }

    /** The sticker's picture: its local thumbnail, or its preview while it is not downloaded. */
    void loadStickerIcon(ImageView view, CameraSticker sticker, boolean fromLocal) {
        // Only fromLocal true together with an online sticker loads the preview URL; every other
        // combination loads the thumbnail path, with the default sticker drawable as placeholder.
        GlideHelper.with(activity).load(!fromLocal || !sticker.isOnline() ? sticker.getThumbnailPath() : sticker.getPreviewUrl())
                .apply(new RequestOptions().placeholder(CameraResources.DrawableIds.meitu_camera__sticker_default)).into(view);
    }

    /** The topic's stickers, keyed by their places in the sticker list. */
    public void setMaterials(SparseArray<MaterialEntity> materials) {
        // A new array is built, and each value is cast to CameraSticker, so any entry that is
        // another MaterialEntity type throws ClassCastException.
        stickers = new SparseArray<>();
        for (int i = 0; i < materials.size(); i++) {
            stickers.put(materials.keyAt(i), (CameraSticker) materials.valueAt(i));
        }
        adapter.notifyDataSetChanged();
    }

    /** A sticker of the shown topic changed (downloaded): its entry is replaced. */
    public void updateMaterial(MaterialEntity material) {
        // This is a linear search by material id that replaces only the first match; a material
        // outside the shown topic is ignored. Index i is also the adapter position passed to
        // notifyItemChanged.
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.valueAt(i).getMaterialId() == material.getMaterialId()) {
                stickers.setValueAt(i, (CameraSticker) material);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public void release() {
        if (isShowing()) {
            dismiss();
        }
        // After release the popup is empty but reusable; setMaterials can fill it again.
        stickers = new SparseArray<>();
        adapter.notifyDataSetChanged();
    }
}
