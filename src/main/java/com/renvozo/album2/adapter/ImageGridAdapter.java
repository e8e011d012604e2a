/*
 * Shows image and video thumbnails in a GridView and reports taps on each cell's preview icon.
 * getView reuses a GridViewHolder from the view tag, loads the thumbnail, and shows the video icon
 * and duration only for type 1 items. The click handler goes from the preview icon up to its cell
 * and the GridView and takes the grid position. It subtracts rowOffset full rows from that
 * position before passing the index to OnThumbClickListener.
 */
package com.renvozo.album2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.util.ImageLoadUtils;
import com.renvozo.resources.AppResources;
import com.renvozo.library.uxkit.widget.date.TimeFormatter;

/**
 * Image grid adapter for gallery
 */
public class ImageGridAdapter extends BaseListAdapter<ImageInfo> {
    private static final String TAG = ImageGridAdapter.class.getSimpleName();
    /**
     * Set at construction and applied only when a cell is first inflated; recycled cells keep the
     * visibility given to them then.
     */
    private boolean hidePreviewIcon = false;
    private OnThumbClickListener thumbClickListener;

    /**
     * rowOffset is the number of grid rows ahead of the first item, 1 by default; a click reports
     * position - rowOffset * numColumns, so position 10 with 4 columns and offset 1 gives 6. It is
     * read at click time, so a change applies to the next click.
     */
    public void setRowOffset(int rowOffset) {
        this.rowOffset = rowOffset;
    }

    // 整体偏移的行数
    private int rowOffset = 1;

    public ImageGridAdapter(boolean hidePreviewIcon) {
        super();
        this.hidePreviewIcon = hidePreviewIcon;
    }

    public interface OnThumbClickListener {
        void onThumbClick(int i);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The icon's parent must be the cell and the cell's parent a GridView; any other
            // layout makes the click do nothing.
            View convertView = (View) v.getParent();
            if (null != convertView && convertView.getParent() instanceof GridView) {
                int position = ((GridView) convertView.getParent()).getPositionForView(convertView);
                int rowOffset = ImageGridAdapter.this.rowOffset;
                int rowLength = ((GridView) convertView.getParent()).getNumColumns();

                if (null != thumbClickListener) {
                    thumbClickListener.onThumbClick(position - rowOffset * rowLength);
                }
            }
        }
    };

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        this.thumbClickListener = listener;
    }

    private class GridViewHolder {
        ImageView thumb;
        ImageView preview;
        ImageView videoIcon;
        TextView duration;
    }

    @Override
    public long getItemId(int position) {
        // A bad position or a null item returns -1 here instead of throwing.
        try {
            return items.get(position).getImageId();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.layout.album_grid_item, parent, false);

            // Clears the background the inflated cell would otherwise draw.
            convertView.setBackgroundDrawable(null);

            viewHolder = new GridViewHolder();
            viewHolder.thumb = (ImageView) convertView.findViewById(AppResources.id.album_thumb);
            viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.preview = (ImageView) convertView.findViewById(AppResources.id.icon_preview);
            viewHolder.videoIcon = (ImageView) convertView.findViewById(AppResources.id.image_video);
            viewHolder.duration = (TextView) convertView.findViewById(AppResources.id.video_duration);

            if (hidePreviewIcon) {
                viewHolder.preview.setVisibility(View.GONE);
            } else {
                viewHolder.preview.setVisibility(View.VISIBLE);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }


        // Set on every bind, so new and recycled cells both carry the handler.
        viewHolder.preview.setOnClickListener(clickListener);

        // Positions at or past the end of items skip all binding and return the view as it is.
        if (position < items.size()) {
            ImageInfo imageInfo = items.get(position);

            ImageLoadUtils.loadImage(parent.getContext(), imageInfo.getUri(), viewHolder.thumb);

            // 类型 1 为视频
            if (imageInfo.getType() != 1) {
                // Non-video items hide both views with INVISIBLE, which keeps their layout space.
                viewHolder.videoIcon.setVisibility(View.INVISIBLE);
                viewHolder.duration.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.videoIcon.setVisibility(View.VISIBLE);
                viewHolder.duration.setText(TimeFormatter.formatTime(imageInfo.getSize()));
                viewHolder.duration.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
