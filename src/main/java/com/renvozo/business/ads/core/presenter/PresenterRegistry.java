/*
 * Static table holding one shared PresenterBuilder per ad kind: icon, interstitial, gallery,
 * banner, background and splash. Each field pairs a model type with the strategy or factory type
 * its builder expects in PresenterArgs. Callers pick the field that matches their ad and call
 * present with args of those types. The instances are created once when the class initializes and
 * reused by every caller, so any state a presenter keeps is shared across all uses.
 */
package com.renvozo.business.ads.core.presenter;

import com.renvozo.business.ads.core.presenter.background.BackgroundBaseArgs;
import com.renvozo.business.ads.core.presenter.background.BackgroundPresenter;
import com.renvozo.business.ads.core.presenter.background.BackgroundViewFactory;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerData;
import com.renvozo.business.ads.core.banner.BannerPresenter;
import com.renvozo.business.ads.core.gallery.GalleryControlStrategy;
import com.renvozo.business.ads.core.gallery.GalleryData;
import com.renvozo.business.ads.core.gallery.GalleryPresenter;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconData;
import com.renvozo.business.ads.core.c.icon.IconPresenter;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialData;
import com.renvozo.business.ads.core.c.interstitial.InterstitialPresenter;
import com.renvozo.business.ads.core.splash.SplashAdData;
import com.renvozo.business.ads.core.splash.SplashBaseStrategy;
import com.renvozo.business.ads.core.splash.SplashPresenter;

/**
 * A registry of {@link AdModel} to {@link PresenterBuilder}.
 * 广告填充注册表
 */
public final class PresenterRegistry {

    public static final PresenterBuilder<IconData, IconControlStrategy> iconFactory = new IconPresenter();
    public static final PresenterBuilder<InterstitialData, InterstitialControlStrategy> interstitialFactory = new InterstitialPresenter();
    public static final PresenterBuilder<GalleryData, GalleryControlStrategy> galleryFactory = new GalleryPresenter();
    public static final PresenterBuilder<BannerData, BannerControlStrategy> bannerFactory = new BannerPresenter();
    /**
     * Background ads pair BackgroundBaseArgs with BackgroundViewFactory rather than a data type
     * and a control strategy like the other entries.
     */
    public static final PresenterBuilder<BackgroundBaseArgs, BackgroundViewFactory> backgroundFactory = new BackgroundPresenter();
    public static final PresenterBuilder<SplashAdData, SplashBaseStrategy> splashFactory = new SplashPresenter();
}
