/*
 * Turns a loaded Tencent native ad into the data object each presenter expects, then hands it to
 * the matching factory from PresenterRegistry. Overload resolution on the strategy type picks
 * banner, icon, gallery or interstitial, and the plain interstitial overload delegates to
 * renderInterstitial with no parent or wrapper. Each data object is an anonymous subclass whose
 * getters read tencentAdsBean.getNativeADDataRef() on every call. Values therefore reflect the
 * bean when the presenter reads them rather than when render runs, and the bean must stay usable
 * for as long as the presenter holds the data. All logging is gated by DEBUG.
 */
package com.renvozo.business.ads.tencent;

import android.graphics.Bitmap;
import android.view.ViewGroup;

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
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialData;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 渲染辅助类：方便设置通用广告逻辑。
 */
public final class TencentAdsRenderer {

    /**
     * Copied from LogUtils.DEBUG once, when this class is initialised, and fixed from then on.
     */
    private static final boolean DEBUG = com.renvozo.business.ads.core.utils.LogUtils.DEBUG;

    /**
     * 渲染 Banner 广告
     *
     * @param tencentAdsBean 广告实体
     * @param render DspRender
     * @param strategy BannerControlStrategy
     */
    public static final void render(final TencentAdsBean tencentAdsBean, DspRender render, BannerControlStrategy strategy) {
        // The factory is read from a shared static field at call time, so whatever is registered
        // in PresenterRegistry at that moment receives the args.
        PresenterBuilder presenter = PresenterRegistry.bannerFactory;
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayBanner(): presenter = " + presenter);
        }

        // The anonymous BannerData supplies image, icon, title, description, logo and download
        // flag from the native ad, and PresenterArgs pairs it with the strategy that controls
        // display.
        PresenterArgs presenterArgs = new PresenterArgs<>(new BannerData(render) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getMainImageUrl(): " + tencentAdsBean.getNativeADDataRef().getImgUrl());
                }
                return tencentAdsBean.getNativeADDataRef().getImgUrl();
            }

            @Override
            public String getDspName() {
                return "gdt";
            }

            @Override
            public String getIconUrl() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getIconUrl(): " + tencentAdsBean.getNativeADDataRef().getIconUrl());
                }
                return tencentAdsBean.getNativeADDataRef().getIconUrl();
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getTitle(): " + tencentAdsBean.getNativeADDataRef().getTitle());
                }
                return tencentAdsBean.getNativeADDataRef().getTitle();
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getContent(): " + tencentAdsBean.getNativeADDataRef().getDesc());
                }
                return tencentAdsBean.getNativeADDataRef().getDesc();
            }

            @Override
            public boolean isReady() {
                // Readiness is not derived from the native data here; the object counts as ready
                // as soon as it is built.
                return true;
            }

            @Override
            public Bitmap getAdLogo() {
                // The ad tag bitmap is decoded from a bundled resource on every call. Banner and
                // gallery use this drawable, while the interstitial uses a separate one.
                return PresenterUtils.decodeResourceBitmap(TencentResources.drawable.mtb_gdt_tag_ad_logo);
            }

            @Override
            public int getAdLogoWidth() {
                // Logo size is a fixed 20 by 25 dp, converted to pixels by dp2px; the same pair is
                // used by banner, gallery and interstitial.
                return PresenterUtils.dp2px(20.0f);
            }

            @Override
            public int getAdLogoHeight() {
                return PresenterUtils.dp2px(25.0f);
            }

            @Override
            public boolean isDownloadType() {
                return tencentAdsBean.getNativeADDataRef().isAPP();
            }
        }, strategy);
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayBanner(): apply()");
        }
        presenter.present(presenterArgs);
    }

    /**
     * 渲染 ICON 广告
     *
     * @param tencentAdsBean 广告实体
     * @param render DspRender
     * @param strategy IconControlStrategy
     */
    public static final void render(final TencentAdsBean tencentAdsBean, DspRender render, IconControlStrategy strategy) {
        PresenterBuilder presenter = PresenterRegistry.iconFactory;
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayIcon(): presenter = " + presenter);
        }

        // Icon ads override only the main image and the DSP name, so every other field keeps
        // whatever default IconData defines.
        IconData iconData = new IconData(render) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getMainImageUrl(): " + tencentAdsBean.getNativeADDataRef().getImgUrl());
                }
                return tencentAdsBean.getNativeADDataRef().getImgUrl();
            }

            @Override
            public String getDspName() {
                return "gdt";
            }
        };
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayIcon(): apply()");
        }
        presenter.present(new PresenterArgs<>(iconData, strategy));
    }

    /**
     * 渲染 GALLERY 广告
     *
     * @param tencentAdsBean 广告实体
     * @param render DspRender
     * @param strategy GalleryControlStrategy
     */
    public static final void render(final TencentAdsBean tencentAdsBean, DspRender render, GalleryControlStrategy strategy) {
        PresenterBuilder presenter = PresenterRegistry.galleryFactory;
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayGallery(): presenter = " + presenter);
        }
        // Apart from the image source and the absence of an icon getter, gallery data mirrors the
        // banner data field for field.
        PresenterArgs presenterArgs = new PresenterArgs<>(new GalleryData(render) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getMainImageUrl(): " + tencentAdsBean.getNativeADDataRef().getIconUrl());
                }
                // The gallery's main image is the native ad's icon URL, not the image URL that
                // banner and interstitial use.
                return tencentAdsBean.getNativeADDataRef().getIconUrl();
            }

            @Override
            public String getDspName() {
                return "gdt";
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getTitle(): " + tencentAdsBean.getNativeADDataRef().getTitle());
                }
                return tencentAdsBean.getNativeADDataRef().getTitle();
            }

            @Override
            public String getContent() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getContent(): " + tencentAdsBean.getNativeADDataRef().getDesc());
                }
                return tencentAdsBean.getNativeADDataRef().getDesc();
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public Bitmap getAdLogo() {
                return PresenterUtils.decodeResourceBitmap(TencentResources.drawable.mtb_gdt_tag_ad_logo);
            }

            @Override
            public int getAdLogoWidth() {
                return PresenterUtils.dp2px(20.0f);
            }

            @Override
            public int getAdLogoHeight() {
                return PresenterUtils.dp2px(25.0f);
            }

            @Override
            public boolean isDownloadType() {
                return tencentAdsBean.getNativeADDataRef().isAPP();
            }
        }, strategy);
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayGallery(): apply()");
        }
        presenter.present(presenterArgs);
    }

    /**
     * 渲染 Interstitial 广告
     *
     * @param tencentAdsBean 广告实体
     * @param render DspRender
     * @param strategy InterstitialControlStrategy
     */
    public static final void render(TencentAdsBean tencentAdsBean, DspRender render, InterstitialControlStrategy strategy) {
        // Passing null for both parent and wrapper makes getUiType return the normal interstitial
        // type. getStyle then decides between 0, 102 and 101 from the base layout alone.
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayInterstitial()");
        }
        // 该插屏广告类型为默认类型
        renderInterstitial(tencentAdsBean, render, strategy, null, null);
    }

    /**
     * 渲染 Interstitial 广告
     *
     * @param tencentAdsBean 广告实体
     * @param render DspRender
     * @param strategy InterstitialControlStrategy
     * @param parent 外部传进来的广告父布局，可为null
     * @param wrapperLayout 外部传进来的广告Root，可为null
     */
    public static final void renderInterstitial(final TencentAdsBean tencentAdsBean, DspRender render, InterstitialControlStrategy strategy, final ViewGroup parent, final ViewGroup wrapperLayout) {
        PresenterBuilder presenter = PresenterRegistry.interstitialFactory;
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayInterstitial(): presenter = " + presenter);
        }

        // parent and wrapperLayout are captured by the anonymous class and also passed into
        // PresenterArgs; getStyle and getUiType read them whenever the presenter calls them.
        // Interstitial data has no getContent override, so no description is supplied from the
        // native ad.
        PresenterArgs presenterArgs = new PresenterArgs<>(new InterstitialData(render) {
            @Override
            public String getMainImageUrl() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getMainImageUrl(): " + tencentAdsBean.getNativeADDataRef().getImgUrl());
                }
                return tencentAdsBean.getNativeADDataRef().getImgUrl();
            }

            @Override
            public String getDspName() {
                return "gdt";
            }

            @Override
            public String getIconUrl() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getIconUrl(): " + tencentAdsBean.getNativeADDataRef().getIconUrl());
                }
                return tencentAdsBean.getNativeADDataRef().getIconUrl();
            }

            @Override
            public String getTitle() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getTitle(): " + tencentAdsBean.getNativeADDataRef().getTitle());
                }
                return tencentAdsBean.getNativeADDataRef().getTitle();
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public Bitmap getAdLogo() {
                // Interstitials use their own logo drawable, but the size stays the same as in the
                // other formats.
                return PresenterUtils.decodeResourceBitmap(TencentResources.drawable.mtb_gdt_interstitial_logo);
            }

            @Override
            public int getAdLogoWidth() {
                return PresenterUtils.dp2px(20.0f);
            }

            @Override
            public int getAdLogoHeight() {
                return PresenterUtils.dp2px(25.0f);
            }

            @Override
            public boolean isDownloadType() {
                return tencentAdsBean.getNativeADDataRef().isAPP();
            }

            /**
             * 根据是否有外部布局及 MtbBaseLayout 的最大高度返回适配类型：
             * 无 MtbBaseLayout 时为 0，有最大高度时为 102，其余为 101。
             */
            @Override
            public int getStyle() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getAdjustType(): start");
                }
                // This check runs first, so a render without a base layout yields 0 even when a
                // parent or wrapper was supplied.
                if (!render.hasBaseLayout()) {
                    if (DEBUG) {
                        LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getAdjustType(): dspRender has no mtbBaseLayout");
                    }
                    return 0;
                }
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getAdjustType(): parent = " + parent);
                }
                // The base layout's max height matters only when neither outside layout is given.
                // With both null and a max height of 300 the result is 102, and with both null and
                // a max height of 0 it is 101. A non-null parent with a null wrapper gives 101
                // without reading the max height.
                if (parent == null && wrapperLayout == null) {
                    MtbBaseLayout mtbBaseLayout = render.getBaseLayout();
                    if (DEBUG) {
                        LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getAdjustType(): maxHeight = " + mtbBaseLayout.getMaxHeight());
                    }
                    if (mtbBaseLayout.getMaxHeight() > 0.0f) {
                        return 102;
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getAdjustType(): ADJUST_DEFAULT_INTERSTITIAL");
                    }
                    return 101;
                }
                // Reached when both outside layouts are null but the base layout's max height is
                // zero or negative.
                return 101;
            }

            /**
             * 有外部父布局时为全屏插屏
             */
            @Override
            public String getUiType() {
                if (DEBUG) {
                    LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] getUiType(): parent = " + parent);
                }
                // Only parent decides the UI type. A wrapperLayout with a null parent still yields
                // the normal interstitial type, while getStyle returns 101 for that same case.
                return (parent == null) ? "ui_type_interstitial" : "ui_type_interstitial_full_screen";
            }
        }, strategy, parent, wrapperLayout);
        if (DEBUG) {
            LogUtils.d("TencentPresenterHelper", "[TencentPresenterHelper] displayInterstitial(): apply()");
        }
        presenter.present(presenterArgs);
    }
}
