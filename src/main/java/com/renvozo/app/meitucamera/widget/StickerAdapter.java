/*
 * Shows the stickers held by the owning SpecialTopicPopup as RecyclerView rows. RecyclerView's
 * create and bind callbacks are forwarded to createHolder, which inflates a row and caches its
 * child views in the holder, and to bindHolder, which reads the sticker at that position and sets
 * the selection stroke, the download or progress indicator, the random or switch badge, the music
 * and new markers, and the icon. The owner's sticker collection, click listener and icon loader
 * are shared with the popup. selectedPosition is read only while binding, so a change shows once a
 * row is bound again.
 */
package com.renvozo.app.meitucamera.widget;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.app.meitucamera.ArStickerSelectorFragment.StickerViewHolder;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

/**
 * 贴纸列表适配器
 */
class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    @Override
    public int getItemCount() {
        // A null collection yields an empty list instead of an exception.
        return owner.stickers != null ? owner.stickers.size() : 0;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerViewHolder vh = holder;
        bindHolder(vh, position);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StickerViewHolder createHolder(ViewGroup parent, int viewType) {

        View itemView = View.inflate(parent.getContext(), CameraResources.LayoutIds.meitu_camera__recyclerview_item_sticker, null);
        final StickerViewHolder vh = new StickerViewHolder(itemView, owner.itemClickListener);
        vh.strokeView = (ImageView) itemView.findViewById(CameraResources.IdIds.stroke_iv);
        vh.picView = (ImageView) itemView.findViewById(CameraResources.IdIds.pic_iv);
        vh.progressView = (CircleProgressBar) itemView.findViewById(CameraResources.IdIds.download_progress_view);
        // The progress ring's surrounding path gets a fixed translucent color and path type 2 once
        // per holder, so binding only has to set the progress value.
        vh.progressView.setSurroundingPathColor(Color.parseColor("#CDFFFFFF"));
        vh.progressView.setSurroundingPathType(2);
        vh.downloadView = (ImageView) itemView.findViewById(CameraResources.IdIds.download_iv);
        vh.newView = (ImageView) itemView.findViewById(CameraResources.IdIds.is_new);
        vh.randomView = (ImageView) itemView.findViewById(CameraResources.IdIds.random_iv);
        vh.musicView = (ImageView) itemView.findViewById(CameraResources.IdIds.has_music_iv);
        // The download icon and progress ring are registered with the SubViewAnimator so
        // selectSubView can show one of them, or neither when passed null; the holder's toString
        // names the animator.
        vh.uiWrapper = new SubViewAnimator(vh.toString());
        vh.uiWrapper.wrapUi(CameraResources.IdIds.download_iv, vh.downloadView).wrapUi(CameraResources.IdIds.download_progress_view, vh.progressView);

        return vh;
    }

    public void bindHolder(StickerViewHolder vh, int position) {
        // Guards against a position beyond the current collection; the row then keeps whatever it
        // showed before.
        if (owner.stickers == null || position >= owner.stickers.size()) {
            return;
        }

        // valueAt indexes by position, so row order follows the collection's internal order.
        CameraSticker sticker = owner.stickers.valueAt(position);

        if (vh.itemView != null) {
            // Tags the row with the material id so other code can tell which sticker the view
            // shows.
            vh.itemView.setTag(CameraResources.IdIds.tag_material_show_materialid, sticker.getMaterialId());
        }

        // selectedPosition starts at -1, which matches no row, so no stroke is shown until it is
        // set.
        if (position == selectedPosition) {
            vh.strokeView.setVisibility(View.VISIBLE);
        } else {
            vh.strokeView.setVisibility(View.INVISIBLE);
        }

        // Online stickers whose download status isn't 2 show a download state. Status -1, 0 or 3
        // shows the download icon, 1 shows the progress ring with the current progress, and any
        // other value leaves the views as they were.
        if (sticker.isOnline() && sticker.getDownloadStatus() != 2) {
            int status = sticker.getDownloadStatus();
            switch (status) {
                case -1:
                case 0:
                case 3:
                    vh.downloadView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_download);
                    vh.uiWrapper.selectSubView(vh.downloadView);
                    vh.randomView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    vh.progressView.setProgress(sticker.getDownloadProgress());
                    vh.uiWrapper.selectSubView(vh.progressView);
                    vh.randomView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        } else if(sticker.isCouplePackage()){
            vh.downloadView.setVisibility(View.INVISIBLE);
            vh.randomView.setVisibility(View.VISIBLE);
            vh.randomView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_switch);
            vh.uiWrapper.selectSubView(null);
        }else if (sticker.isMultipleARPackage()) {
            vh.downloadView.setVisibility(View.INVISIBLE);
            vh.randomView.setVisibility(View.VISIBLE);
            vh.randomView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_random);
            vh.uiWrapper.selectSubView(null);
        } else {
            vh.uiWrapper.selectSubView(null);
            vh.randomView.setVisibility(View.INVISIBLE);
        }

        if(sticker.hasMusic()){
            vh.musicView.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__sticker_has_music);
            vh.musicView.setVisibility(View.VISIBLE);
        }else {
            vh.musicView.setVisibility(View.INVISIBLE);
        }

        if (sticker.isOnline() && sticker.isMaterialCenterNew()) {
            vh.newView.setVisibility(View.VISIBLE);
        } else {
            vh.newView.setVisibility(View.INVISIBLE);
        }

        // The icon loader gets false only for an online sticker with status 2, and true for every
        // other sticker.
        if (sticker.isOnline() && sticker.getDownloadStatus() == 2) {
            owner.loadStickerIcon(vh.picView, sticker, false);
        } else {
            owner.loadStickerIcon(vh.picView, sticker, true);
        }
    }

    public int selectedPosition = -1;

    StickerAdapter(SpecialTopicPopup popup) {
        this.owner = popup;
    }

    final SpecialTopicPopup owner;
}
