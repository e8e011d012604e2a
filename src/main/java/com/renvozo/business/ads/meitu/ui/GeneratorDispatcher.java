/*
 * Picks a layout generator for one ad render and has it build the ad into the render's base
 * layout. dispatch reads the container from the DspRender and stops if there is none. Otherwise it
 * branches on the load type: startup ads get a StartupLayoutGenerator, and types 1 and 5 go to
 * createGenerator, which picks a generator from the request's UI type. Layout is then requested on
 * the container. The class keeps no state beyond its logging constants.
 */
package com.renvozo.business.ads.meitu.ui;

import com.renvozo.business.ads.core.callback.GeneratorCallback;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.ui.generator.FullScreenInterstitialGenerator;
import com.renvozo.business.ads.meitu.ui.generator.InterstitialGenerator;
import com.renvozo.business.ads.meitu.ui.generator.MinimalGenerator;
import com.renvozo.business.ads.meitu.ui.generator.StartupLayoutGenerator;

/**
 * 主导放各种样式DSP
 *
 * @see StartupLayoutGenerator
 * @see MinimalGenerator
 * @see InterstitialGenerator
 */
public final class GeneratorDispatcher {

    /**
     * Copied once when the class is initialized, so later changes to LogUtils.isEnabled do not
     * switch these logs.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    private static final String TAG = "AdsDsp";

    /**
     * Load type 3 builds a startup ad, 1 and 5 build an ordinary ad, and 4 only logs. Any other
     * value builds nothing but still reaches requestLayout below.
     */
    public static void dispatch(final int adSyncLoadType, final AdsInfoBean adsInfoBean, DspRender dspRender, GeneratorCallback callback) {
        MtbBaseLayout adContainer = dspRender.getBaseLayout();

        // With no container there is nothing to render into, so the method returns before
        // requestLayout.
        if (adContainer == null) {
            if (DEBUG) LogUtils.d(TAG, "adContainer is null");
            return;
        }
        switch (adSyncLoadType) {
            // 开屏
            case 3:
                createStartupGenerator(adsInfoBean, dspRender, adContainer, callback);
                break;
            case 1:
            case 5:
                createGenerator(adsInfoBean, dspRender, adContainer, callback);
                break;
            // 分页广告
            case 4:
                if (DEBUG) {
                    LogUtils.d(TAG, "don't support AD_TYPE_PAGING_ADS in the version");
                }
                break;
        }

        // Runs after every branch, including type 4 and unmatched types, once the chosen generate
        // call has returned.
        adContainer.requestLayout();
    }


    /**
     * 创建开屏广告生成策略
     */
    private static void createStartupGenerator(final AdsInfoBean adsInfoBean, DspRender dspRender, final MtbBaseLayout adContainer, GeneratorCallback callback) {
        if (DEBUG) {
            LogUtils.d(TAG, "onCreateAdStartupGenerator " + adContainer);
        }
        if (adContainer == null) {
            return;
        }

        // The view request is cast to KitRequest without a null check, unlike createGenerator. A
        // request of another type throws ClassCastException here.
        final StartupLayoutGenerator layoutGenerator = new StartupLayoutGenerator(
                (KitRequest) dspRender.getViewRequest(), dspRender);

        layoutGenerator.generate(adsInfoBean, adContainer, callback);
    }


    /**
     * 创建普通广告生成策略
     */
    private static void createGenerator(final AdsInfoBean adsInfoBean, DspRender dspRender, final MtbBaseLayout adContainer, GeneratorCallback callback) {
        if (DEBUG) {
            LogUtils.d(TAG, "onCreateAdGenerator " + adContainer);
        }
        // A null view request passes the cast and is then caught by the check below, so no
        // generator is built for it.
        KitRequest bannerRequest = (KitRequest) dspRender.getViewRequest();

        if (adContainer == null || bannerRequest == null) {
            return;
        }

        // UI type 1 selects the interstitial generator and 2 the full-screen one. Any other value,
        // such as 0 or 3, falls to the minimal generator.
        if (bannerRequest.getUiType() == 1) {
            final InterstitialGenerator layoutGenerator = new InterstitialGenerator(bannerRequest, dspRender);
            layoutGenerator.generate(adsInfoBean, adContainer, callback);

        } else if (bannerRequest.getUiType() == 2) {
            //全屏生成策略
            final FullScreenInterstitialGenerator layoutGenerator = new FullScreenInterstitialGenerator(bannerRequest, dspRender);

            layoutGenerator.generate(adsInfoBean, adContainer, callback);
        } else {
            //最小化适配
            final MinimalGenerator layoutGenerator = new MinimalGenerator(bannerRequest, dspRender);

            layoutGenerator.generate(adsInfoBean, adContainer, callback);
        }
    }

}
