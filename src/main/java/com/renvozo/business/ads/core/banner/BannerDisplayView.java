/*
 * Builds the banner's view tree from mtb_main_banner_layout and keeps references to its image,
 * logo, text and button children for the presenter. The constructor chooses where the layout goes,
 * caches the children and creates a BannerDisplayStrategy bound to this view. getViewBinder
 * returns that strategy, and control strategies report failure through it.
 */
package com.renvozo.business.ads.core.banner;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.defaults.DefaultDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

public class BannerDisplayView extends DefaultDisplayView {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private ImageView shareImage;
    private TextView shareBuyButton;
    private ImageView shareLogo;
    private TextView shareHeadline;
    private TextView shareContent;
    private ViewGroup adSignalContainer;
    private ImageView adLogo;

    private ViewBinder callback;

    /**
     * The model must have an ad bean with a base layout, because both are read here without
     * checks; BannerPresenter checks this before calling.
     */
    public BannerDisplayView(PresenterArgs<BannerData, BannerControlStrategy> args) {
        if (DEBUG) {
            LogUtils.log("BannerDisplayView", "[BannerDisplayView] BannerDisplayView()");
        }
        BannerData data = args.getModel();
        MtbBaseLayout adjust = data.getAdBean().getBaseLayout();
        LayoutInflater inflater = LayoutInflater.from(adjust.getContext());
        // With both parent and wrapper given, the wrapper becomes the container and the inflated
        // banner is added to the parent with its padding cleared; otherwise the inflated layout
        // itself is the container and is not attached yet.
        if (args.getParent() != null && args.getWrapperLayout() != null) {
            if (DEBUG) {
                LogUtils.log("BannerDisplayView", "[BannerDisplayView] BannerDisplayView(): has parent");
            }
            container = args.getWrapperLayout();
            // Inflating with attachToRoot false only takes layout params from the parent, and the
            // explicit addView below does the attaching.
            ViewGroup adView = (ViewGroup) inflater.inflate(AdResources.LayoutRes2.mtb_main_banner_layout, args.getParent(), false);
            adView.setPadding(0, 0, 0, 0);
            args.getParent().addView(adView);
        } else {
            if (DEBUG) {
                LogUtils.log("BannerDisplayView", "[BannerDisplayView] BannerDisplayView(): has no parent");
            }
            container = (ViewGroup) inflater.inflate(AdResources.LayoutRes2.mtb_main_banner_layout, adjust, false);
        }
        // findViewById searches only the container's subtree, so in the parent case these lookups
        // find the banner children only if the parent sits inside the wrapper; an id that is not
        // found yields null.
        shareImage = container.findViewById(AdResources.IdRes2.mtb_main_share_image);
        shareBuyButton = container.findViewById(AdResources.IdRes2.mtb_main_btn_share_buy);
        shareLogo = container.findViewById(AdResources.IdRes2.mtb_main_share_logo);
        shareHeadline = container.findViewById(AdResources.IdRes2.mtb_main_share_headline);
        shareContent = container.findViewById(AdResources.IdRes2.mtb_main_share_content);
        adLogo = container.findViewById(AdResources.IdRes2.mtb_main_ad_logo);
        adSignalContainer = container.findViewById(AdResources.IdRes2.mtb_main_fl_ad_signal);
        // Created last so the strategy receives this view after every child reference is set.
        callback = new BannerDisplayStrategy(data.getAdBean(), this, data.getDspName());
    }

    @Override
    public ImageView getMainImage2() {
        return shareImage;
    }

    @Override
    public ImageView getAdLogo() {
        return adLogo;
    }

    @Override
    public ViewBinder getViewBinder() {
        return callback;
    }

    public TextView getShareBuyButton() {
        return shareBuyButton;
    }

    public ImageView getShareLogo() {
        return shareLogo;
    }

    public TextView getShareContent() {
        return shareContent;
    }

    public TextView getShareHeadline() {
        return shareHeadline;
    }
}
