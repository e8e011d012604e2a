/*
 * Turns a Baidu NativeResponse into the data object each presenter type expects and hands it to
 * the matching factory in PresenterRegistry. Each display method wraps the response in an
 * anonymous BannerData, GalleryData, IconData or InterstitialData subclass whose getters read the
 * response on every call. It pairs that object with the caller's control strategy in PresenterArgs
 * and calls present. The interstitial variant also takes a parent and a layout that decide its
 * style and ui type, and displayInterstitial passes both as null. Every data object reports the
 * dsp name "baidu", and those with a logo use a bundled Baidu drawable of 20dp by 20dp.
 */
package com.renvozo.business.ads.baidu;

import com.renvozo.business.ads.core.presenter.PresenterBuilder;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.PresenterRegistry;
import com.renvozo.business.ads.core.presenter.PresenterUtils;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerData;
import com.renvozo.business.ads.core.gallery.GalleryControlStrategy;
import com.renvozo.business.ads.core.gallery.GalleryData;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconData;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialData;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 用于创建Presenter
 *
 */
public class BaiduPresenterHelper {
    private static final boolean DEBUG = LogUtils.isEnabled;

    /**
     * banner 广告版本
     */
    public static final void displayBanner(final NativeResponse nativeAd, final DspRender render, BannerControlStrategy controlStrategy) {
        // The factory is read from the static PresenterRegistry field at call time, so whichever
        // builder is registered then handles the ad.
        PresenterBuilder presenter = PresenterRegistry.bannerFactory;
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayBanner(): presenter = " + presenter);
        }
        // The getters run when the presenter calls them, not here, and each call reads nativeAd
        // again, so the response must stay usable until presentation has read it.
        PresenterArgs presenterArgs = new PresenterArgs(new BannerData(render) {

            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getMainImageUrl(): " + nativeAd.d());
                }
                return nativeAd.d();
            }

            public String getDspName() {
                return "baidu";
            }

            @Override
            public String getIconUrl() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getIconUrl(): " + nativeAd.c());
                }
                return nativeAd.c();
            }

            public String getTitle() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getTitle(): " + nativeAd.a());
                }
                return nativeAd.a();
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getContent(): " + nativeAd.b());
                }
                return nativeAd.b();
            }

            @Override
            public boolean hasAdLogo() {
                // Always reports a logo; getAdLogo decodes the bundled Baidu drawable again on
                // each call.
                return true;
            }

            @Override
            public Bitmap getAdLogo() {
                return PresenterUtils.decodeResourceBitmap(R.drawable.mtb_baidu_logo);
            }

            public int getAdLogoWidth() {
                // Width and height are both 20dp converted to pixels, so the logo is square.
                return PresenterUtils.dp2px(20f);
            }

            public int getAdLogoHeight() {
                return PresenterUtils.dp2px(20f);
            }

            @Override
            public boolean isDownloadType() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] isDownloadApp(): " + nativeAd.e());
                }
                // Passes the response's e() value through unchanged as the download flag.
                return nativeAd.e();
            }
        }, controlStrategy);
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayBanner(): apply()");
        }
        presenter.present(presenterArgs);
    }

    /**
     * gallery 广告版本
     */
    public static final void displayGallery(final NativeResponse nativeAd, final DspRender render, GalleryControlStrategy controlStrategy) {
        PresenterBuilder presenter = PresenterRegistry.galleryFactory;
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayGallery(): presenter = " + presenter);
        }
        PresenterArgs presenterArgs = new PresenterArgs(new GalleryData(render) {
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getMainImageUrl(): " + nativeAd.c());
                }
                return nativeAd.c();
            }

            public String getDspName() {
                return "baidu";
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getTitle(): " + nativeAd.a());
                }
                return nativeAd.a();
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getContent(): " + nativeAd.b());
                }
                return nativeAd.b();
            }

            @Override
            public boolean hasAdLogo() {
                // Same logo rules as the banner: always present, drawn from the bundled drawable
                // at 20dp square.
                return true;
            }

            @Override
            public Bitmap getAdLogo() {
                return PresenterUtils.decodeResourceBitmap(R.drawable.mtb_baidu_logo);
            }

            public int getAdLogoWidth() {
                return PresenterUtils.dp2px(20f);
            }

            public int getAdLogoHeight() {
                return PresenterUtils.dp2px(20f);
            }

            @Override
            public boolean isDownloadType() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] isDownloadApp(): " + nativeAd.e());
                }
                return nativeAd.e();
            }
        }, controlStrategy);
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayGallery(): apply()");
        }
        presenter.present(presenterArgs);
    }

    /**
     * icon 广告版本
     */
    public static final void displayIcon(final NativeResponse nativeAd, final DspRender render, IconControlStrategy controlStrategy) {
        PresenterBuilder presenter = PresenterRegistry.iconFactory;
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayIcon(): presenter = " + presenter);
        }
        PresenterArgs presenterArgs = new PresenterArgs(new IconData(render) {
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getMainImageUrl(): " + nativeAd.d());
                }
                return nativeAd.d();
            }

            public String getDspName() {
                return "baidu";
            }
        }, controlStrategy);
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayIcon(): apply()");
        }
        presenter.present(presenterArgs);
    }

    /**
     * interstitial 广告版本
     */
    public static final void displayInterstitial(final NativeResponse nativeAd, final DspRender render, InterstitialControlStrategy controlStrategy) {
        displayInterstitialWithParent(nativeAd, render, controlStrategy, null, null);
    }

    /**
     * interstitial 广告版本
     */
    public static final void displayInterstitialWithParent(final NativeResponse nativeAd, final DspRender render, InterstitialControlStrategy controlStrategy,
                                                           final ViewGroup parent, final ViewGroup mLayout) {
        PresenterBuilder presenter = PresenterRegistry.interstitialFactory;
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayInterstitial(): presenter = " + presenter);
        }
        // Unlike the banner, no content getter is overridden here, so content comes from
        // InterstitialData.
        PresenterArgs presenterArgs = new PresenterArgs(new InterstitialData(render) {
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getMainImageUrl(): " + nativeAd.d());
                }
                return nativeAd.d();
            }

            public String getDspName() {
                return "baidu";
            }

            @Override
            public String getIconUrl() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getIconUrl(): " + nativeAd.c());
                }
                return nativeAd.c();
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getTitle(): " + nativeAd.a());
                }
                return nativeAd.a();
            }

            @Override
            public boolean hasAdLogo() {
                return true;
            }

            @Override
            public Bitmap getAdLogo() {
                return PresenterUtils.decodeResourceBitmap(R.drawable.mtb_baidu_logo);
            }

            public int getAdLogoWidth() {
                return PresenterUtils.dp2px(20f);
            }

            public int getAdLogoHeight() {
                return PresenterUtils.dp2px(20f);
            }

            @Override
            public int getStyle() {
                int adjustType;
                if (!render.hasBaseLayout()) {
                    if (DEBUG) {
                        LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getAdjustType(): dspRender has no mtbBaseLayout");
                    }
                    adjustType = 0;
                } else if (parent == null && mLayout == null) {
                    if (DEBUG) {
                        LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getAdjustType(): has parent");
                    }
                    adjustType = 101;
                    MtbBaseLayout layout = render.getBaseLayout();
                    if (DEBUG) {
                        LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getAdjustType(): maxHeight = " + layout.getMaxHeight());
                    }
                    if (layout.getMaxHeight() > 0) {
                        adjustType = 102;
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getAdjustType(): has no parent, adjustType = ADJUST_DEFAULT_INTERSTITIAL");
                    }
                    adjustType = 101;
                }
                return adjustType;
            }

            @Override
            public String getUiType() {
                String uiType = "ui_type_interstitial";
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] getUiType(): parent = " + parent);
                }
                // Only parent decides the type, so a non-null mLayout with a null parent still
                // reports ui_type_interstitial.
                if (parent == null) {
                    uiType = "ui_type_interstitial";
                } else {
                    uiType = "ui_type_interstitial_full_screen";
                }
                return uiType;
            }

            @Override
            public boolean isDownloadType() {
                if (DEBUG) {
                    LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] isDownloadApp(): " + nativeAd.e());
                }
                return nativeAd.e();
            }
        }, controlStrategy, parent, mLayout);
        if (DEBUG) {
            LogUtils.d(BaiduPresenterHelper.class.getSimpleName(), "[BaiduPresenterHelper] displayInterstitial(): apply()");
        }
        presenter.present(presenterArgs);
    }
}
