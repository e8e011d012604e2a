/*
 * Loads an image URL into the ImageView through ImageLoader. If loading fails, it hands the same
 * display view, image view and URL back to the presenter so it can react.
 */
package com.renvozo.business.ads.core.render.adjust.impl;

import android.widget.ImageView;

import com.renvozo.business.ads.core.render.ImageAdjust;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.utils.LogUtils;

public class DefaultImageAdjust implements ImageAdjust {
    private static final boolean DEBUG = LogUtils.DEBUG;

    @Override
    public void adjustImage(final ViewContainer displayView, final Presenter<ViewContainer> controlStrategy, final ImageView imageView, final String url) {
        if (DEBUG) {
            LogUtils.d("DefaultImageAdjust", "adjustImage() called with: displayView = [" + displayView + "], controlStrategy = [" + controlStrategy + "], imageView = [" + imageView + "], url = [" + url + "]");
        }
        // Only a failure callback is registered, so nothing in this class runs when the load
        // succeeds.
        ImageLoader.load(imageView,
                url, false, true,
                new ImageCallbacks.FailureCallback() {
                    @Override
                    public void onFailure(Throwable tr, String imageUrl) {
                        if (DEBUG) {
                            LogUtils.d("DefaultImageAdjust", "catchException() called with: e = [" + tr + "], uri = [" + imageUrl + "]");
                        }

                        // When the presenter is null a failed load is ignored. Otherwise
                        // onLoadImage receives the original url, not the imageUrl the loader
                        // reports.
                        if (controlStrategy != null) {
                            controlStrategy.onLoadImage(displayView, imageView, url);
                        }
                    }
                });
    }
}
