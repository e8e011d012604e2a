/*
 * Groups the callback interfaces used when loading material images: one for failure only and one
 * for both outcomes.
 */
package com.renvozo.business.ads.core.data.cache.image;

import android.graphics.drawable.Drawable;

/**
 * 素材图片加载的回调。
 */
public final class ImageCallbacks {

    private ImageCallbacks() {
    }

    /**
     * 只关心失败的回调
     */
    public interface FailureCallback {
        void onFailure(Throwable throwable, String url);
    }

    /**
     * 加载结果的回调
     */
    public interface ImageLoadListener {
        void onLoadingComplete(Drawable drawable);

        void onLoadingFailed(Throwable throwable, String failReason);
    }
}
