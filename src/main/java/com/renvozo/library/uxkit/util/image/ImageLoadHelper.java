/*
 * Adapts a loader supplied by the host to the BaseActivityView listener contract.
 */
package com.renvozo.library.uxkit.util.image;

import android.widget.ImageView;

import com.renvozo.library.uxkit.util.ui.BaseActivityView;

/**
 * Image loading supplied by the host screen.
 */
public class ImageLoadHelper {

    /** The loader the material center's banner and recommendations take, as their listener. */
    public interface ImageLoader extends BaseActivityView.Listener {
        void loadImage(String url, ImageView imageView);

        /**
         * Routes the listener's load call to loadImage, so implementers write only that one
         * method.
         */
        @Override
        default void load(String url, ImageView view) {
            loadImage(url, view);
        }
    }
}
