package com.renvozo.app.meitucamera;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.core.fonts.FontInfo;
import com.renvozo.meitupic.materialcenter.core.fonts.TypefaceLoader;

import java.util.List;

/**
 * Binds the font list of FontPickerFragment to RecyclerView items and reacts to taps on them.
 * Binding reads the shared FontInfo list from the fragment to draw the selection highlight and the
 * download state of each item. A tap either selects and previews a font or moves an online font
 * through download states 0 → 2 → 3 → 2 via FontDownloadManager. The adapter is also the click
 * listener of every holder, so onClick relies on the fragment's RecyclerView to map a view back to
 * its position.
 */
class FontAdapter extends SelectableAdapter<FontViewHolder, FontInfo> implements View.OnClickListener {
    final FontPickerFragment fragment;
    /**
     * Inset given to unselected items, taken from DensityUtils.dip2px(4f); the selected item gets
     * 0, so it looks larger.
     */
    private int itemPadding = DensityUtils.dip2px(4f);

    FontAdapter(FontPickerFragment fragment, List<FontInfo> items, int defaultPosition) {
        super(items, defaultPosition);
        this.fragment = fragment;
    }

    /**
     * Only the left padding is checked, because this method always sets all four sides to the same
     * value; skipping equal values avoids needless setPadding calls while rebinding.
     */
    private void applyItemPadding(RelativeLayout container, int desiredPadding) {
        if (container.getPaddingLeft() != desiredPadding) {
            container.setPadding(desiredPadding, desiredPadding, desiredPadding, desiredPadding);
        }
    }

    private void previewFont(FontInfo fontInfo) {
        Typeface typeface;
        String fontPath = fontInfo.getFontPath();
        // The path is compared by reference. The fragment's path and name are updated, and the
        // preview is restyled, only when the stored path is not the same String object or is
        // empty.
        if (FontPickerFragment.getCurrentFontPath(this.fragment) != fontPath || FontPickerFragment.getCurrentFontPath(this.fragment).equals("")) {
            FontPickerFragment.setCurrentFontPath(this.fragment, fontPath);
            FontPickerFragment.setCurrentFontName(this.fragment, fontInfo.getFontName());

            // An empty path marks a font with no file, so a system typeface is looked up by the
            // font's name instead of being loaded from disk.
            if (FontPickerFragment.getCurrentFontPath(this.fragment).equals("")) {
                typeface = TypefaceLoader.getSystemTypeface(fontInfo.getFontName());
            } else {
                typeface = TypefaceLoader.loadByPath(FontPickerFragment.getCurrentFontPath(this.fragment));
            }
            // If loading fails and returns null, the preview keeps its previous typeface, although
            // the stored path and name have already changed.
            if (typeface != null) {
                FontPickerFragment.getPreviewTextView(this.fragment).setTypeface(typeface);
            }
        }
    }

    public FontViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The adapter passes itself as the click listener, which routes taps on every item to
        // onClick below.
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(CameraResources.LayoutIds.meitu_camera__font_preview_item_layout, parent, false), this);
    }

    @Override
    public void bindItemSelection(FontViewHolder holder, int position) {

        if (holder.itemView != null) {
            // The position tag stays with the view, so code that reads it later can find which
            // item the view holds.
            holder.itemView.setTag(position);
        }

        FontInfo info = FontPickerFragment.getFontList(this.fragment).get(position);
        String fontPath = info.getPreviewPath();
        // Long.parseLong throws NumberFormatException if the id is not numeric, so ids in the list
        // must be decimal numbers.
        long fontId = Long.parseLong(info.getFontId());

        // The holder remembers the last font id it showed, so rebinding the same font skips
        // reloading the icon; only a different font triggers a load.
        if (fontId != holder.fontId) {
            if (info.isOnline()) {
                GlideHelper.with(this.fragment).load(fontPath).apply(new RequestOptions().placeholder(CameraResources.DrawableIds.meitu_camera__font_loading).error(CameraResources.DrawableIds.meitu_camera__font_error_white)).into(holder.icon);
            } else {
                // Offline fonts store a drawable resource name in the preview path, which is
                // resolved to a resource id in the app's package.
                int resID = this.fragment.getResources().getIdentifier(fontPath, "drawable", this.fragment.getActivity().getPackageName());
                holder.icon.setImageResource(resID);
            }
        }

        // item 根view内边距设置
        if (position == getSelectedPosition()) {
            applyItemPadding(holder.container, 0);
            holder.bar.setSelected(true);
            holder.icon.setAlpha(255);
        } else {
            applyItemPadding(holder.container, itemPadding);
            holder.bar.setSelected(false);
            // 76 out of 255 is about 30% opacity, which dims every unselected item.
            holder.icon.setAlpha(76);
        }

        /* Set download button and progress bar visibility */
        if (info.getDownloadState() == 0) {
            // not downloaded
            holder.downloadButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__font_preview_download);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.bar.setProgressShow(false);
        } else if (info.getDownloadState() == 2) {
            // downloading
            holder.bar.setProgressShow(true);
            // The progress bar is shown and fed only while a download is running; in every other
            // state it is hidden.
            int value = info.getDownloadProgress();
            holder.bar.setProgress(value);
            holder.downloadButton.setVisibility(View.INVISIBLE);
        } else if (info.getDownloadState() == 3) {
            // paused
            holder.bar.setProgressShow(false);
            holder.downloadButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__font_preview_pause);
            holder.downloadButton.setVisibility(View.VISIBLE);
        } else {
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.bar.setProgressShow(false);
        }
        // Redraws the bar once, after selection, progress and visibility have all been set.
        holder.bar.redraw();
        // Updated last, so the icon check above compared against the previously bound font.
        holder.fontId = fontId;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any state changes.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        // getChildAdapterPosition returns a negative value when the view is no longer bound, so
        // such taps are ignored by the check below.
        int position = FontPickerFragment.getRecyclerView(this.fragment).getChildAdapterPosition(view);
        if (position >= 0) {
            FontInfo info = FontPickerFragment.getFontList(this.fragment).get(position);
            if (info == null) {
                return;
            }

            // The list scrolls to the tapped item whatever its download state is.
            RecyclerViewScroller.smoothScrollToPosition(
                    FontPickerFragment.getRecyclerView(this.fragment).getLayoutManager(),
                    FontPickerFragment.getRecyclerView(this.fragment), position);

            // Fonts that are not online need no download, so they are selected and previewed at
            // once.
            if (!info.isOnline()) {
                setSelectedPosition(position, true);
                previewFont(info);
                return;
            }
            // The state is changed here, before the download manager is called, so the next bind
            // and tap already see the new state; for example, tapping a downloading font moves it
            // from 2 to 3.
            switch (info.getDownloadState()) {
                case 0: // not downloaded
                    info.setDownloadState(2);
                    FontDownloadManager.getInstance().downloadFontWithNetworkCheck(this.fragment.getActivity(), position);
                    break;
                case 1: // downloaded
                    setSelectedPosition(position, true);
                    previewFont(info);
                    break;
                case 2: // downloading
                    info.setDownloadState(3);
                    // If progress has already reached 100, the state still becomes paused but no
                    // pause call is sent.
                    if (info.getDownloadProgress() < 100) {
                        FontDownloadManager.getInstance().pauseDownload(position, true);
                    }
                    break;
                case 3: // paused
                    // Resuming uses the same network-checked download call as the first start.
                    info.setDownloadState(2);
                    FontDownloadManager.getInstance().downloadFontWithNetworkCheck(this.fragment.getActivity(), position);
                    break;
            }
        }

    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to createItemViewHolder, so both paths build holders the same way.
        return createItemViewHolder(parent, viewType);
    }
}
