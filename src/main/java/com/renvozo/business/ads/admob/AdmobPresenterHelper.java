/*
 * Turns an AdMob NativeContentAd into the banner, gallery or icon data that the factories in
 * PresenterRegistry accept. It then passes that data, together with the strategy and both view
 * groups, to the matching factory's present call. Each data object is an anonymous subclass whose
 * getters read the ad again on every call, so no value is captured up front. The formats map
 * images differently: banner and icon use the first image URL as the main image, while gallery
 * uses the logo URL.
 */
package com.renvozo.business.ads.admob;

import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.image.ImageUrls;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.PresenterBuilder;
import com.renvozo.business.ads.core.presenter.PresenterRegistry;
import com.renvozo.business.ads.core.presenter.PresenterUtils;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerData;
import com.renvozo.business.ads.core.gallery.GalleryControlStrategy;
import com.renvozo.business.ads.core.gallery.GalleryData;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconData;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * Admob广告数据展示的辅助类
 *
 */
public final class AdmobPresenterHelper {
    /**
     * Gates logging only; when logging is on, each getter calls its ImageUrls or PresenterUtils
     * method twice, once for the log and once for the return value.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * Banner data maps the headline to the title, the call to action to the button text, the body
     * to the content, the first image to the main image and the logo to the icon. Every text
     * passes through PresenterUtils.getString. The static bannerFactory is read at call time.
     */
    public static final void displayBanner(final NativeContentAd nativeContentAd, DspRender dspRender, ViewGroup adImageLayout, ViewGroup rootView,
                                            BannerControlStrategy strategy) {
        PresenterBuilder<BannerData, BannerControlStrategy> presenterBuilder = PresenterRegistry.bannerFactory;
        if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] displayBanner(): presenter = " + presenterBuilder);
        // The ad is captured by the anonymous class, so the presenter can read it whenever it
        // calls these getters.
        BannerData data = new BannerData(dspRender) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getMainImageUrl(): " + ImageUrls.getFirstImageUrl(nativeContentAd));
                return ImageUrls.getFirstImageUrl(nativeContentAd);
            }

            @Override
            public String getDspName() {
                // The DSP name is the fixed string admob in all three formats.
                return "admob";
            }

            @Override
            public String getIconUrl() {
                if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getIconUrl(): " + ImageUrls.getLogoUrl(nativeContentAd));
                return ImageUrls.getLogoUrl(nativeContentAd);
            }

            @Override
            public String getTitle() {
                if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getTitle(): " + PresenterUtils.getString(nativeContentAd.getHeadline()));
                return PresenterUtils.getString(nativeContentAd.getHeadline());
            }

            @Override
            public String getButtonText() {
                if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getButtonText(): " + PresenterUtils.getString(nativeContentAd.getCallToAction()));
                return PresenterUtils.getString(nativeContentAd.getCallToAction());
            }

            @Override
            public String getContent() {
                if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getContent(): " + PresenterUtils.getString(nativeContentAd.getBody()));
                return PresenterUtils.getString(nativeContentAd.getBody());
            }
        };
        if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] displayBanner(): apply()");
        // PresenterArgs bundles data, strategy, image layout and root view, in that order, for the
        // presenter.
        presenterBuilder.present(new PresenterArgs<>(data, strategy, adImageLayout, rootView));
    }

    /**
     * Gallery data carries title, content and button text as the banner does, but it has no icon
     * URL, and its main image is the logo URL rather than the first image.
     */
    public static final void displayGallery(final NativeContentAd nativeContentAd, DspRender dspRender, ViewGroup adImageLayout, ViewGroup rootView,
                                            GalleryControlStrategy strategy) {
        PresenterBuilder<GalleryData, GalleryControlStrategy> presenterBuilder = PresenterRegistry.galleryFactory;
        if (DEBUG) {
            LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] displayGallery(): presenter = " + presenterBuilder);
        }

        GalleryData data = new GalleryData(dspRender) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getMainImageUrl(): " + ImageUrls.getLogoUrl(nativeContentAd));
                }
                return ImageUrls.getLogoUrl(nativeContentAd);
            }

            @Override
            public String getDspName() {
                return "admob";
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getTitle(): " + PresenterUtils.getString(nativeContentAd.getHeadline()));
                }
                return PresenterUtils.getString(nativeContentAd.getHeadline());
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getContent(): " + PresenterUtils.getString(nativeContentAd.getBody()));
                }
                return PresenterUtils.getString(nativeContentAd.getBody());
            }

            @Override
            public String getButtonText() {
                if (DEBUG) {
                    LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getButtonText(): " + PresenterUtils.getString(nativeContentAd.getCallToAction()));
                }
                return PresenterUtils.getString(nativeContentAd.getCallToAction());
            }
        };

        if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] displayGallery(): apply()");
        presenterBuilder.present(new PresenterArgs<>(data, strategy, adImageLayout, rootView));
    }

    /**
     * Icon data overrides only the main image, taken from the first image URL, and the DSP name;
     * its other members are whatever IconData itself provides.
     */
    public static final void displayIcon(final NativeContentAd diRegistryAd, DspRender dspRender, ViewGroup adImageLayout, ViewGroup rootView,
                                         IconControlStrategy strategy) {
        PresenterBuilder<IconData, IconControlStrategy> presenterBuilder = PresenterRegistry.iconFactory;
        if (DEBUG) LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] displayIcon(): presenter = " + presenterBuilder);
        IconData data = new IconData(dspRender) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.debug("AdmobPresenterHelper", "[AdmobPresenterHelper] getMainImageUrl(): " + ImageUrls.getFirstImageUrl(diRegistryAd));
                }
                return ImageUrls.getFirstImageUrl(diRegistryAd);
            }

            @Override
            public String getDspName() {
                return "admob";
            }
        };
        // Unlike the other two methods, no log line comes before the present call.
        presenterBuilder.present(new PresenterArgs<>(data, strategy, adImageLayout, rootView));
    }
}
