/*
 * Builds the splash ad's views in its constructor from PresenterArgs and exposes the main image
 * and a view binder. If both a wrapper layout and a parent are given, the wrapper becomes the
 * container and a freshly inflated icon layout is added to the parent. Otherwise the inflated icon
 * layout itself is the container. The main image is looked up in whichever view became the
 * container, so in the wrapper case it is searched in the wrapper, not in the new layout. The
 * binder is a SplashDisplayStrategy built last, around this view.
 */
package com.renvozo.business.ads.core.splash;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.defaults.DefaultDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 开屏广告的 displayView
 */
public class SplashDisplayView extends DefaultDisplayView {
    /**
     * LOG控制开关
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    private ViewBinder displayStrategy;
    private ImageView mainImage;

    public SplashDisplayView(PresenterArgs<SplashAdData, SplashBaseStrategy> presenterArgs) {
        if (DEBUG) LogUtils.i("SplashDisplayView", "[SplashDisplayView] SplashDisplayView()");
        SplashAdData splashAdData = presenterArgs.getModel();
        // Requires the ad bean and its base layout to be non-null; SplashPresenter checks
        // hasBaseLayout before constructing this view.
        MtbBaseLayout baseLayout = splashAdData.getAdBean().getBaseLayout();
        LayoutInflater layoutInflater = LayoutInflater.from(baseLayout.getContext());
        if (presenterArgs.getWrapperLayout() != null && presenterArgs.getParent() != null) {
            if (DEBUG) LogUtils.i("SplashDisplayView", "[SplashDisplayView] SplashDisplayView(): hasParent");
            container = presenterArgs.getWrapperLayout();
            FrameLayout iconLayoutView = (FrameLayout) layoutInflater.inflate(AdResources.LayoutRes.mtb_main_icon_layout,
                    presenterArgs.getParent(), false);
            presenterArgs.getParent().addView(iconLayoutView);
        } else {
            if (DEBUG) LogUtils.i("SplashDisplayView", "[SplashDisplayView] SplashDisplayView(): no parent");
            // Inflated with baseLayout as root only for layout params and not attached, so placing
            // the container on screen is left to the caller.
            container = (FrameLayout) layoutInflater
                    .inflate(AdResources.LayoutRes.mtb_main_icon_layout, baseLayout, false);
        }
        mainImage = (ImageView) container
                .findViewById(AdResources.IdRes.mtb_main_image_icon);
        // Created after mainImage is found, because the strategy receives this fully built view.
        displayStrategy = new SplashDisplayStrategy(splashAdData.getAdBean(), this, splashAdData.getDspName());
    }

    @Override
    public ImageView getMainImage2() {
        if (DEBUG) LogUtils.i("SplashDisplayView", "[SplashDisplayView] getMainImage()");
        return mainImage;
    }

    @Override
    public ViewBinder getViewBinder() {
        if (DEBUG) LogUtils.i("SplashDisplayView", "[SplashDisplayView] getDisplayStrategy()");
        return displayStrategy;
    }
}
