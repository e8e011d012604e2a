/*
 * Adapts a Google Mobile Ads NativeContentAd to the shared ad presenters, with one static method
 * per slot type. Each method wraps the ad and its DspRender in an anonymous subclass of that
 * slot's data class. Its getters read headline, body, call-to-action, image and logo URLs from the
 * ad only when the presenter asks for them. The method then takes that slot's builder from
 * PresenterRegistry and passes it the data and the control strategy, plus the parent and container
 * for all but the icon slot.
 */
package com.renvozo.business.ads.dfp;

import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.PresenterBuilder;
import com.renvozo.business.ads.core.presenter.PresenterRegistry;
import com.renvozo.business.ads.core.presenter.PresenterUtils;
import com.renvozo.business.ads.core.presenter.background.BackgroundBaseArgs;
import com.renvozo.business.ads.core.banner.BannerData;
import com.renvozo.business.ads.core.gallery.GalleryData;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconData;
import com.renvozo.business.ads.core.c.interstitial.InterstitialData;
import com.renvozo.business.ads.core.splash.SplashAdData;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.dfp.startup.StartupAdClient;

/**
 * Holds no state of its own. Each method uses only its arguments and the registry field it reads,
 * so calls for different ads do not interfere with each other.
 */
public final class DfpPresenterHelper {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * 显示背景二套样式区片广告UI
     *
     * @param unifiedNativeAd 填充数据的NativeAd
     * @param dspRender       dsp区片UI渲染对象
     * @param mtbAdLayout     区片广告容器
     */
    public static final void displayBackground(final NativeContentAd unifiedNativeAd,
                                                final DspRender dspRender,
                                                ViewGroup parent,
                                                final ViewGroup mtbAdLayout,
                                                final com.renvozo.business.ads.core.presenter.background.BackgroundViewFactory controlStrategy) {

        // The builder is read from the registry on every call, so whichever background builder is
        // registered at that moment is the one used.
        final PresenterBuilder presenter = PresenterRegistry.backgroundFactory;

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayBackground(): "
                    + "presenter = " + presenter);
        }

        // The anonymous subclass captures the final ad and render. Its getters run only when the
        // presenter calls them, so they return what the ad holds at that time, not at the time of
        // this call.
        BackgroundBaseArgs data = new BackgroundBaseArgs(dspRender) {

            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getMainImageUrl(): "
                            + StartupAdClient.getLargeImageUrl(unifiedNativeAd));
                }
                // With logging on, the large-image lookup runs twice per call, once for the log
                // line and once for the returned value.
                return StartupAdClient.getLargeImageUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                // The DSP name comes from the render's view request, not from the native ad.
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public int getStyle() {
                // Fixed value whatever the ad contains. The splash data reports 1002, while both
                // interstitial variants work out their value at call time.
                return 1001;
            }
        };

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayBackground(): apply()");
        }

        // Hands the data, strategy, parent and container to the builder in one PresenterArgs. This
        // method returns nothing and does not report whether presentation succeeded.
        presenter.present(new PresenterArgs<>(data, controlStrategy, parent, mtbAdLayout));
    }

    /**
     * 显示带创意按钮banner广告UI
     *
     * @param unifiedNativeAd 填充数据的NativeAd
     * @param dspRender       dsp区片UI渲染对象
     * @param mtbAdLayout     区片广告容器
     */
    public static final void displayBanner(final NativeContentAd unifiedNativeAd,
                                           final DspRender dspRender,
                                           final ViewGroup parent,
                                           final ViewGroup mtbAdLayout,
                                           final com.renvozo.business.ads.core.banner.BannerControlStrategy controlStrategy) {

        final PresenterBuilder presenter = PresenterRegistry.bannerFactory;

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayBanner(): "
                    + "presenter = " + presenter);
        }

        // Besides image and DSP name, banner data exposes the ad's logo as the icon, plus the
        // headline, call-to-action and body text.
        BannerData data = new BannerData(dspRender) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getMainImageUrl(): "
                            + StartupAdClient.getLargeImageUrl(unifiedNativeAd));
                }
                return StartupAdClient.getLargeImageUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public String getIconUrl() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getIconUrl(): "
                            + StartupAdClient.getLogoUrl(unifiedNativeAd));
                }
                // The icon is the logo URL, while the main image above is the large-image URL of
                // the same ad.
                return StartupAdClient.getLogoUrl(unifiedNativeAd);
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getTitle(): "
                            + PresenterUtils.getString(unifiedNativeAd.getHeadline()));
                }
                // Headline, call-to-action and body each go through PresenterUtils.getString
                // before reaching the presenter. The same wrapping is used for text in every slot
                // below.
                return PresenterUtils.getString(unifiedNativeAd.getHeadline());
            }

            @Override
            public String getButtonText() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getButtonText(): "
                            + PresenterUtils.getString(unifiedNativeAd.getCallToAction()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getCallToAction());
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getContent(): "
                            + PresenterUtils.getString(unifiedNativeAd.getBody()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getBody());
            }
        };

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayBanner(): apply()");
        }

        // Same argument shape as the background slot, only with the banner builder and strategy.
        presenter.present(new PresenterArgs<>(data, controlStrategy, parent, mtbAdLayout));
    }

    /**
     * 显示图集横板UI
     *
     * @param unifiedNativeAd 填充数据的NativeAd
     * @param dspRender       dsp区片UI渲染对象
     * @param mtbAdLayout     区片广告容器
     */
    public static final void displayGallery(final NativeContentAd unifiedNativeAd,
                                            final DspRender dspRender,
                                            final ViewGroup parent,
                                            final ViewGroup mtbAdLayout,
                                            final com.renvozo.business.ads.core.gallery.GalleryControlStrategy controlStrategy) {

        final PresenterBuilder presenter = PresenterRegistry.galleryFactory;

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayGallery(): "
                    + "presenter = " + presenter);
        }

        // Gallery data has title, body and button text but no icon getter.
        GalleryData data = new GalleryData(dspRender) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getMainImageUrl(): "
                            + StartupAdClient.getLogoUrl(unifiedNativeAd));
                }
                // The gallery main image is taken from the ad's logo URL, whereas the other slots
                // use the large-image URL here.
                return StartupAdClient.getLogoUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getTitle(): "
                            + PresenterUtils.getString(unifiedNativeAd.getHeadline()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getHeadline());
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getContent(): "
                            + PresenterUtils.getString(unifiedNativeAd.getBody()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getBody());
            }

            @Override
            public String getButtonText() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getButtonText(): "
                            + PresenterUtils.getString(unifiedNativeAd.getCallToAction()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getCallToAction());
            }
        };

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayGallery(): apply()");
        }
        // Presented through the gallery builder with both container views.
        presenter.present(new PresenterArgs<>(data, controlStrategy, parent, mtbAdLayout));
    }


    /**
     * 显示插屏UI
     *
     * @param unifiedNativeAd 填充数据的NativeAd
     * @param dspRender       dsp区片UI渲染对象
     * @param mtbAdLayout     区片广告容器
     */
    public static final void displayInterstitial(final NativeContentAd unifiedNativeAd,
                                                 final DspRender dspRender,
                                                 final ViewGroup parent,
                                                 final ViewGroup mtbAdLayout,
                                                 final com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy controlStrategy) {

        // This is the same interstitial builder that displayInterstitialFullScreen uses, so only
        // the data below tells the two calls apart.
        final PresenterBuilder presenter = PresenterRegistry.interstitialFactory;

        InterstitialData data = new InterstitialData(dspRender) {
            @Override
            public String getMainImageUrl() {
                // The image and icon getters return directly without logging, unlike the text
                // getters that follow.
                return StartupAdClient.getLargeImageUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public String getIconUrl() {
                return StartupAdClient.getLogoUrl(unifiedNativeAd);
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getTitle(): " + PresenterUtils.getString(unifiedNativeAd.getHeadline()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getHeadline());
            }

            @Override
            public String getButtonText() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getButtonText(): " + PresenterUtils.getString(unifiedNativeAd.getCallToAction()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getCallToAction());
            }

            @Override
            public String getUiType() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[BaiduPresenterHelper] getUiType(): parent = " + parent);
                }
                // The parent is only logged. The returned constant is what separates this data
                // from the full-screen variant, which reports ui_type_interstitial_full_screen.
                return "ui_type_interstitial";
            }

            @Override
            public int getStyle() {
                // The style is chosen each time this is called: 0 when the render has no base
                // layout, otherwise 102 or 101 depending on the layout's max height.
                if (!dspRender.hasBaseLayout()) {
                    if (DEBUG) {
                        LogUtils.log("DfpPresenterHelper", "[BaiduPresenterHelper] getAdjustType(): dspRender has no mtbBaseLayout");
                    }
                    return 0;
                }
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[BaiduPresenterHelper] getAdjustType(): has parent");
                }
                // Reached only after hasBaseLayout returned true, so a base layout is expected to
                // be present here.
                MtbBaseLayout mtbBaseLayout = dspRender.getBaseLayout();
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[BaiduPresenterHelper] getAdjustType(): maxHeight = " + mtbBaseLayout.getMaxHeight());
                }
                // Worked example: a max height of 300 gives 102, while a max height of 0, or any
                // negative value, gives 101.
                if (mtbBaseLayout.getMaxHeight() > 0) {
                    return 102;
                } else {
                    return 101;
                }
            }
        };

        // Passes the same container arguments as the banner and gallery slots.
        presenter.present(new PresenterArgs<>(data, controlStrategy, parent, mtbAdLayout));
    }

    /**
     * 显示开屏样式UI
     *
     * @param dspRender   dsp区片UI渲染对象
     */
    public static final void displaySplash(final NativeContentAd unifiedNativeAd,
                                           final DspRender dspRender,
                                           final ViewGroup parent,
                                           final ViewGroup mtbAdLayout,
                                           final com.renvozo.business.ads.core.splash.SplashBaseStrategy controlStrategy) {

        final PresenterBuilder presenter = PresenterRegistry.splashFactory;

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displaySplash(): "
                    + "presenter = " + presenter);
        }

        // Splash data overrides only the main image, DSP name and style. Every other getter keeps
        // the behaviour of SplashAdData.
        SplashAdData data = new SplashAdData(dspRender) {

            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getMainImageUrl(): "
                            + StartupAdClient.getLargeImageUrl(unifiedNativeAd));
                }
                return StartupAdClient.getLargeImageUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public int getStyle() {
                // Fixed value whatever the ad contains, unlike the computed interstitial styles.
                return 1002;
            }

        };

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displaySplash(): apply()");
        }

        // Presented with both container views, like the other full-layout slots.
        presenter.present(new PresenterArgs<>(data, controlStrategy, parent, mtbAdLayout));
    }

    /**
     * 显示角标样式UI
     *
     * @param unifiedNativeAd 填充数据的NativeAd
     * @param dspRender       dsp区片UI渲染对象
     */
    public static final void displayIcon2(final NativeContentAd unifiedNativeAd,
                                          final DspRender dspRender,
                                          final IconControlStrategy controlStrategy) {

        // The icon slot takes no parent or container. Its PresenterArgs below is built from the
        // data and strategy alone.
        final PresenterBuilder presenter = PresenterRegistry.iconFactory;

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayIcon(): "
                    + "presenter = " + presenter);
        }

        IconData data = new IconData(dspRender) {

            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getMainImageUrl(): "
                            + StartupAdClient.getLargeImageUrl(unifiedNativeAd));
                }
                return StartupAdClient.getLargeImageUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public boolean isCircle() {
                // Casts the view request to DfpRequest, so the render must come from a DFP
                // request. Any other request type throws ClassCastException here.
                DfpRequest dfpRequest = (DfpRequest) dspRender.getViewRequest();
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] isCircleImage(): "
                            + dfpRequest.isCircleView());
                }
                return dfpRequest.isCircleView();
            }

            // Calls isCircle on every invocation, so the cast and lookup repeat each time. A
            // circle view gives 100, anything else 200.
            @Override
            public int getStyle() {
                //圆形图片
                if (this.isCircle()) {
                    return 100;
                }

                //方形图片
                return 200;
            }
        };

        if (DEBUG) {
            LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] displayIcon(): apply()");
        }

        // Uses the two-argument PresenterArgs, unlike every other method here, which also passes
        // parent and container.
        presenter.present(new PresenterArgs<>(data, controlStrategy));
    }

    /**
     * 显示全屏插屏UI
     *
     * @param unifiedNativeAd 填充数据的NativeAd
     * @param dspRender       dsp区片UI渲染对象
     * @param mtbAdLayout     区片广告容器
     */
    public static final void displayInterstitialFullScreen(final NativeContentAd unifiedNativeAd,
                                                           final DspRender dspRender,
                                                           final ViewGroup parent,
                                                           final ViewGroup mtbAdLayout,
                                                           final com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy controlStrategy) {

        // Builds the same data as displayInterstitial apart from the ui type string and the style
        // rule.
        final PresenterBuilder presenter = PresenterRegistry.interstitialFactory;

        InterstitialData data = new InterstitialData(dspRender) {
            @Override
            public String getMainImageUrl() {
                return StartupAdClient.getLargeImageUrl(unifiedNativeAd);
            }

            @Override
            public String getDspName() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getDspName(): "
                            + dspRender.getViewRequest().getDspExactName());
                }
                return dspRender.getViewRequest().getDspExactName();
            }

            @Override
            public String getIconUrl() {
                return StartupAdClient.getLogoUrl(unifiedNativeAd);
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getTitle(): " + PresenterUtils.getString(unifiedNativeAd.getHeadline()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getHeadline());
            }

            @Override
            public String getButtonText() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[DfpPresenterHelper] getButtonText(): " + PresenterUtils.getString(unifiedNativeAd.getCallToAction()));
                }
                return PresenterUtils.getString(unifiedNativeAd.getCallToAction());
            }

            @Override
            public String getUiType() {
                if (DEBUG) {
                    LogUtils.log("DfpPresenterHelper", "[BaiduPresenterHelper] getUiType(): parent = " + parent);
                }
                // Both interstitial variants go through one builder, and this string is one of the
                // two values that distinguish the full-screen data.
                return "ui_type_interstitial_full_screen";
            }

            @Override
            public int getStyle() {
                // Without a base layout the style is 0. With one it is always 101, because the
                // max-height check used by displayInterstitial is not made here.
                if (!dspRender.hasBaseLayout()) {
                    if (DEBUG) {
                        LogUtils.log("DfpPresenterHelper", "[BaiduPresenterHelper] getAdjustType(): dspRender has no mtbBaseLayout");
                    }
                    return 0;
                }
                return 101;
            }
        };

        // Container views are passed exactly as in displayInterstitial.
        presenter.present(new PresenterArgs<>(data, controlStrategy, parent, mtbAdLayout));
    }

}
