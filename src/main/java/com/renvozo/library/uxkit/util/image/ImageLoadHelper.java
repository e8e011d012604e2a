package com.renvozo.library.uxkit.util.image;

import android.widget.ImageView;

/**
 * Image loading supplied by the host screen.
 */
public class ImageLoadHelper {

    public interface ImageLoader {
        void loadImage(String url, ImageView imageView);
    }
}
