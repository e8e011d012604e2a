/*
 * Binds photo album buckets to list rows. getView reuses the row's holder from the view tag, shows
 * each bucket's name, item count and path, and loads its thumbnail through ImageLoadUtils. When a
 * bucket has no path but does have a thumbnail path, binding fills in the path and modification
 * date from the thumbnail file, changing the stored BucketInfo. Item ids come from the bucket id
 * and are reported as stable.
 */
package com.renvozo.album2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.resources.AppResources;
import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.util.ImageLoadUtils;

import java.io.File;

/**
 * Album list view adapter
 */
public class AlbumListAdapter extends BaseListAdapter<BucketInfo> {

    /**
     * Returns the bucket id so hasStableIds can report true; a bucket's id must not change while
     * it stays in the list.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getBucketId();
    }

    private class AlbumViewHolder {
        ImageView thumb;
        TextView name;
        TextView path;
        TextView count;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AlbumViewHolder viewHolder;
        // Only a new row is inflated and has its children looked up; a recycled row brings its
        // AlbumViewHolder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.album_list_item, parent, false);
            viewHolder = new AlbumViewHolder();
            viewHolder.thumb = (ImageView) convertView.findViewById(AppResources.id.album_dir_thumb);
            viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.name = (TextView) convertView.findViewById(AppResources.id.album_dir_name);
            viewHolder.count = (TextView) convertView.findViewById(AppResources.id.album_dir_item_num);
            viewHolder.path = (TextView) convertView.findViewById(AppResources.id.album_dir_path);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AlbumViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(items.get(position).getBucketName());
        // The string resource is used as a format pattern and filled with the bucket's item count.
        viewHolder.count.setText(String.format(parent.getContext().getString(AppResources.MaterialCenterStrings.album_dir_item_num), items.get(position).getCount()));
        // Example: a thumbnail at "/a/b/c.jpg" gives a bucket path of "/a/b" and that file's
        // modification time; File.lastModified returns 0 when the file does not exist.
        if (items.get(position).getBucketPath() == null && items.get(position).getThumbPath() != null) {
            File file = new File(items.get(position).getThumbPath());
            items.get(position).setBucketPath(file.getParent());
            items.get(position).setDateModified(file.lastModified());
        }
        viewHolder.path.setText(items.get(position).getBucketPath());
        ImageLoadUtils.loadImage(parent.getContext(), items.get(position).getThumbUri(), viewHolder.thumb);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
