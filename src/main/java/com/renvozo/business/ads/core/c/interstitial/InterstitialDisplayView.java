/*
 * Builds the interstitial ad view. It inflates the interstitial layout and looks up the parts the
 * presenter fills or makes clickable: the large picture, buy area and text, share logo, close
 * button, title, ad mark, banner and bordered background. It also picks a display strategy from
 * the model's UI type. The full-screen type gets InterstitialFullScreenDisplayStrategy and any
 * other type gets InterstitialDisplayStrategy, and getViewBinder exposes that choice. rootView is
 * what the full-screen strategy animates and the presenter makes clickable, while container is
 * where the parts are looked up.
 */
package com.renvozo.business.ads.core.c.interstitial;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.defaults.DefaultDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 仅仅显示adView
 *
 */
public class InterstitialDisplayView extends DefaultDisplayView {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 大图
     */
    private ImageView largePicture;
    /**
     * 购买布局
     */
    private LinearLayout shareBuyLayout;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 按钮文字
     */
    private TextView buyText;
    /**
     * 分享icon
     */
    private ImageView shareLogo;
    /**
     * 广告标识
     */
    private ImageView adSignal;
    /**
     * 标题
     */
    private TextView titleText;

    /**
     * Root of the inflated ad: the layout added to the parent when a wrapper is given, otherwise
     * the container itself.
     */
    private View rootView;

    /**
     * 背景布局，布局边框的设置
     */
    private View strokeLayout;

    /**
     * Banner under the main image; the windowed strategy adds its measured height to the preferred
     * height, and getViews exposes it under key 1.
     */
    private View bannerView;
    /**
     * Chosen once in the constructor from the UI type and never reassigned.
     */
    private ViewBinder displayStrategy;


    public InterstitialDisplayView(final PresenterArgs<InterstitialData, InterstitialControlStrategy> presenterArgs) {
        final InterstitialData model = presenterArgs.getModel();
        MtbBaseLayout mtbBaseLayout = model.getAdBean().getBaseLayout();

        //布局绑定
        LayoutInflater inflater = LayoutInflater.from(mtbBaseLayout.getContext());
        // 获取指定的wrapper layout，如果有则直接使用，否则创建一个
        if (presenterArgs.getParent() != null && presenterArgs.getWrapperLayout() != null) {
            if (DEBUG) {
                LogUtils.d("InterstitialDisplayView", "[InterstitialDisplayView] InterstitialDisplayView(): has parent");
            }
            // With both a parent and a wrapper, the wrapper becomes the container and the new
            // layout goes into the parent as rootView; the lookups below then search the wrapper.
            container = presenterArgs.getWrapperLayout();
            ViewGroup interstitialView = (ViewGroup) inflater.
                    inflate(AdResources.LayoutRes2.mtb_main_interstitial_layout, presenterArgs.getParent(), false);
            presenterArgs.getParent().addView(interstitialView);
            rootView = interstitialView;
        } else {
            if (DEBUG) {
                LogUtils.d("InterstitialDisplayView", "[InterstitialDisplayView] InterstitialDisplayView(): has no parent");
            }
            // Otherwise the inflated layout is both the container and rootView; inflating against
            // mtbBaseLayout without attaching only gives it matching layout params.
            container = (ViewGroup) inflater.inflate(AdResources.LayoutRes2.mtb_main_interstitial_layout, mtbBaseLayout, false);
            rootView = container;
        }
        largePicture = container.findViewById(AdResources.IdRes2.mtb_interstitial_img_large_picture);
        shareBuyLayout = container.findViewById(AdResources.IdRes2.mtb_main_interstitial_btn_share_buy);
        buyText = container.findViewById(AdResources.IdRes2.mtb_main_interstitial_buy_text);
        shareLogo = container.findViewById(AdResources.IdRes2.mtb_main_iv_share_logo);
        closeButton = container.findViewById(AdResources.IdRes2.mtb_main_interstitial_img_close_button);
        titleText = container.findViewById(AdResources.IdRes2.mtb_main_title);
        adSignal = container.findViewById(AdResources.IdRes2.mtb_main_img_ad_signal);
        bannerView = container.findViewById(AdResources.IdRes2.mtb_main_banner_view);
        strokeLayout = container.findViewById(AdResources.IdRes2.mtb_main_interstitial_stoke_layout);

        // The constant is on the left of equals, so a null UI type selects the windowed strategy
        // instead of throwing.
        if ("ui_type_interstitial_full_screen".equals(model.getUiType())) {
            if (DEBUG) {
                LogUtils.d("InterstitialDisplayView", "[InterstitialDisplayView] InterstitialDisplayView(): " + "displayStrategy is " + InterstitialFullScreenDisplayStrategy.class.getSimpleName());
            }
            displayStrategy = new InterstitialFullScreenDisplayStrategy(model.getAdBean(), this, model.getDspName());
        } else {
            if (DEBUG) {
                LogUtils.d("InterstitialDisplayView", "[InterstitialDisplayView] InterstitialDisplayView(): " + "displayStrategy is " + InterstitialDisplayView.class.getSimpleName());
            }
            displayStrategy = new InterstitialDisplayStrategy(model.getAdBean(), this, model.getDspName());
        }
    }

    @Override
    public SparseArray<View> getViews() {
        // Adds the banner under key 1 to the entries the base class registered; SparseArray.put
        // replaces any entry already stored at that key.
        SparseArray<View> viewSparseArray = super.getViews();
        viewSparseArray.put(1, bannerView);
        return viewSparseArray;
    }

    @Override
    public ImageView getAdLogo() {
        // The ad mark image is what callers receive as the ad logo.
        return adSignal;
    }

    @Override
    public ViewBinder getViewBinder() {
        return displayStrategy;
    }

    @Override
    public ImageView getMainImage2() {
        // The large picture is the main image: the presenter loads the main image URL into it, and
        // the windowed strategy sizes the border from its layout params.
        return largePicture;
    }

    public LinearLayout getShareBuyLayout() {
        return shareBuyLayout;
    }

    public TextView getBuyText() {
        return buyText;
    }

    public ImageView getShareLogo() {
        return shareLogo;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }


    public View getBannerView() {
        return bannerView;
    }

    public View getRootView() {
        return rootView;
    }

    public View getStrokeLayout() {
        return strokeLayout;
    }
}
