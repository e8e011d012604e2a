/*
 * Renders a static image element into a stretched, clickable ImageView, with the same cache-first
 * binding and failure reporting as GifImageBuilder. Creation chooses between three view types.
 * Elements with asset_type 6 get an AdImageView. Otherwise, when the request's uiType is 1 and the
 * element is almost as wide as the container, an ImageView is inflated from the round-corner
 * layout. Anything else gets a plain ImageView.
 */
package com.renvozo.business.ads.meitu.ui.generator.builder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.business.ads.core.SplashImageHelper;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.AdImageView;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.R;

public class ImageViewBuilder extends ViewBuilder {
    private static final boolean DEBUG = LogUtils.DEBUG;


    //创建图片
    protected void bindImageView(ImageView imageView, final BuildParams params) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setClickable(true);
        final RenderInfoBean.ElementsBean elementsBean = params.getElement();
        String resource = elementsBean.resource;
        //检查缓存中是否有图片
        Drawable cachedDrawable = SplashImageHelper.getInstance().getDrawable(resource);
        if (cachedDrawable != null) {
            if (DEBUG) {
                LogUtils.info("ImageViewBuilder", "[ImageViewBuilder] initData(): resource = " + resource + " found in cache");
            }
            imageView.setImageDrawable(cachedDrawable);
            //缓存使用后删除缓存
            SplashImageHelper.getInstance().removeCache(resource);
        } else {
            //加载图片
            ImageCallbacks.FailureCallback failureCallback = new ImageCallbacks.FailureCallback() {
                @Override
                public void onFailure(Throwable throwable, String url) {
                    reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
                }
            };
            // This path is reached only when SplashImageHelper has no drawable for the resource.
            // canBuild has already checked that ImageLoader reports the resource as cached.
            ImageLoader.load(imageView, resource, false, true, failureCallback);
        }
    }

    @Override
    protected boolean canBuild(BuildParams params) {
        RenderInfoBean.ElementsBean bean = params.getElement();
        // Rejects the element before a view is created, so an uncached image leaves no empty view
        // in the container.
        if (!ImageLoader.isCached(bean.resource)) {
            reportAdStatistics(params.getAdConfig(), params.getAdsInfo());
            if (DEBUG) {
                LogUtils.info("ImageViewBuilder", "setRenderIsFailed resource :" + bean.resource);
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
        RenderInfoBean.ElementsBean bean = params.getElement();
        if (DEBUG) {
            LogUtils.info("ImageViewBuilder", "resource has cache,path: :" + bean.resource);
        }
        // The DEBUG log above claims the resource has a cache. canBuild is what actually
        // guarantees this, because it runs before createView in ViewBuilder.build.
        if (bean.asset_type == 6) {
            return new AdImageView(params.getGroup().getContext());
        } else {
            KitRequest adConfig = params.getAdConfig();
            ViewGroup group = params.getGroup();

            // The width here comes from the element's position, computed the same way addToLayout
            // will compute it later. This path needs a non-null adConfig and container layout
            // params. For example, an element width of 1075 against a container width of 1080
            // differs by 5, which is under 10, so the round-corner layout is used.
            ViewGroup.LayoutParams layoutParams = createLayoutParams(params.getAdsInfo(), params.getElement());
            int uiType = adConfig.getUiType();
            //uiType为1且图片宽度与容器宽度接近时使用圆角ImageView
            if (1 == uiType && Math.abs(layoutParams.width - group.getLayoutParams().width) < 10) {
                // Inflated with attachToRoot set to false, so the view is not yet in the group;
                // ViewBuilder.addToLayout adds it with its own position params.
                return (ImageView) LayoutInflater.from(group.getContext()).inflate(R.layout.mtb_kit_mt_image_round_corner, group, false);
            } else {
                return new ImageView(params.getGroup().getContext());
            }
        }
    }
}
