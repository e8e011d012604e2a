/*
 * Shows full images in a ViewPager, one TouchImageView per page, created in instantiateItem and
 * removed in destroyItem. Each page loads its image path with Glide, using the empty-photo
 * drawable as placeholder and on error, with disk caching turned off. getItemPosition always
 * returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild its pages.
 * isViewFromObject compares by identity because the page object is the view itself.
 */
package com.renvozo.album2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.util.TouchImageView;
import com.renvozo.resources.AppResources;
import com.renvozo.library.glide.GlideHelper;

/**
 * image pager adapter
 */
public class ImagePagerAdapter extends BasePagerAdapter<ImageInfo> {
    /**
     * 获取指定位置的Image数据
     *
     * @param position 指定的位置
     * @return ImageInfo 指定的数据
     */
    public ImageInfo getImage(int position) {
        // Like List.get, this throws for a position outside items.
        ImageInfo image = items.get(position);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView view = new TouchImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageInfo image = items.get(position);
        GlideHelper.withRetriever(view.getContext())
                .load(image.getImagePath())
                .apply(new RequestOptions().placeholder(AppResources.drawable.ic_gallery_empty_photo_big)
                .error(AppResources.drawable.ic_gallery_empty_photo_big)
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(view);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
