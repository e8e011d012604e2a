/*
 * Renders a GIF image element into a stretched, clickable ImageView. canBuild allows the element
 * only when its resource is already cached by ImageLoader; otherwise it reports a broken resource
 * and stops. At bind time a drawable preloaded in SplashImageHelper is used and then evicted. If
 * there is none, ImageLoader loads the resource and reports a broken resource on failure.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.SplashImageHelper;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.utils.LogUtils;

public class GifImageBuilder extends ViewBuilder {
    private static final boolean DEBUG = LogUtils.DEBUG;

    protected void bindImageView(ImageView imageView, final BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setClickable(true);
        if (DEBUG) {
            LogUtils.info("GifImageBuilder",
                    "syncDisplayCachedImageAsGif resource :" + bean.resource);
        }
        //如果有缓存从缓存中获取，否则加载图片
        Drawable cachedDrawable = SplashImageHelper.getInstance().getDrawable(bean.resource);
        // A drawable preloaded by SplashImageHelper is used directly, which skips an asynchronous
        // load.
        if (cachedDrawable != null) {
            if (DEBUG) {
                LogUtils.info("GifImageBuilder", "[GifImageBuilder] initData(): resource" + bean.resource + " found in cache");
            }
            imageView.setImageDrawable(cachedDrawable);
            // The entry is removed once it has been used, so a second build of the same resource
            // falls through to ImageLoader.load.
            SplashImageHelper.getInstance().removeCache(bean.resource);
        } else {
            ImageCallbacks.FailureCallback failureCallback = new ImageCallbacks.FailureCallback() {
                @Override
                public void onFailure(Throwable throwable, String url) {
                    reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
                }
            };
            ImageLoader.load(imageView, bean.resource, false, true, failureCallback);
        }

    }

    @Override
    protected boolean canBuild(BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();
        //如果Gif图不可用
        if (!ImageLoader.isCached(bean.resource)) {
            // Statistics are reported only when the params carry a KitRequest; see
            // ViewBuilder.reportAdStatistics.
            reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
            if (DEBUG) {
                LogUtils.info("GifImageBuilder",
                        "setRenderIsFailed resource :" + bean.resource);
            }
            return false;
        }
        return true;
    }

    @Override
    protected View createView(BuildParams params) {
        return createImageView(params);
    }

    @Override
    protected void bindView(View v, BuildParams params) {
        bindImageView((ImageView) v, params);
    }

    protected ImageView createImageView(BuildParams params) {
        return new ImageView(params.getGroup().getContext());
    }
}
