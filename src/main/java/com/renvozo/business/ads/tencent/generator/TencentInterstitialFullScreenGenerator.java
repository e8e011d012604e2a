/*
 * Shows a full-screen interstitial native ad by inflating a wrapper layout and handing it to
 * TencentAdsRenderer.renderInterstitial. displayView does nothing while the host layout is paused.
 * Success is not signalled on bind. onBindSuccess only runs the default handling, and the display,
 * exposure, impression upload and onGeneratorSuccess all happen in onRelease. Plain onBind and
 * onRecycle callbacks signal failure. The close listener comes from the host layout and is null
 * when there is no layout. Each callback returns early once the generator is destroyed.
 */
package com.renvozo.business.ads.tencent.generator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialDisplayView;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.tencent.Tencent;
import com.renvozo.business.ads.tencent.TencentAdsBean;
import com.renvozo.business.ads.tencent.TencentAdsData;
import com.renvozo.business.ads.tencent.TencentAdsRenderer;
import com.renvozo.business.ads.tencent.TencentAdsReporter;
import com.renvozo.business.ads.tencent.TencentResources;

/**
 * 腾讯(GDT)安卓插屏全屏广告
 */
public class TencentInterstitialFullScreenGenerator extends BaseTencentGenerator<InterstitialDisplayView> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    public TencentInterstitialFullScreenGenerator(ConfigInfo.Config positionConfig, TencentAdsData request, DspRender dspRender, TencentAdsBean adsData,
            Tencent tencent) {
        super(positionConfig, request, dspRender, adsData, tencent);
    }

    @Override
    protected void displayView() {
        if (DEBUG) {
            LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] displayView()");
        }
        // While layout is paused nothing is inflated or rendered and no success or failure is
        // signalled. layout is dereferenced here with no null check, so it must be non-null when
        // displayView runs.
        if (layout.isPaused()) {
            if (DEBUG) {
                LogUtils.d("TencentInterstitialFullScreenGenerator",
                        "[TencentInterstitialFullScreenGenerator] displayView(): mtbBaseLayout is pauised");
            }
            return;
        }

        // Inflated against layout for its layout params but with attachToRoot false. It is not
        // added to layout here; the wrapper and the parent found inside it are both passed to
        // renderInterstitial.
        ViewGroup wrapperLayout = (ViewGroup) LayoutInflater.from(layout.getContext())
                .inflate(TencentResources.TencentLayout.mtb_main_full_screen_interstitial_root_layout, layout, false);
        // parent is looked up inside the wrapper just inflated, not in layout.
        ViewGroup parent = (ViewGroup) wrapperLayout.findViewById(TencentResources.TencentId.mtb_main_interstitial_root_view);
        if (DEBUG) {
            LogUtils.d("TencentInterstitialFullScreenGenerator",
                    "[TencentInterstitialFullScreenGenerator] displayView(): parent = " + parent + ", wrapperLayout = " + wrapperLayout);
        }

        TencentAdsRenderer.renderInterstitial(data, dspRender, new InterstitialControlStrategy() {
            @Override
            public View.OnClickListener getClickListener() {
                // All listeners share the base class's hasClicked flag, so only the first click on
                // the interstitial is uploaded.
                return createClickListener(data);
            }

            @Override
            public void onBindSuccess(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] onBindSuccess()");
                }
                // Only default handling here; for this full-screen ad, success is deferred to
                // onRelease.
                super.onBindSuccess(displayView);
            }

            @Override
            public void onLoadImage(InterstitialDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] onLoadImage()");
                }
                super.onLoadImage(displayView, imageView, url);
                // Follows every default image load, regardless of result.
                reportBrokenResource();
            }

            @Override
            public ViewCallback getCloseListener() {
                // Returns null while layout is null, so the renderer gets no close callback
                // instead of a dereference error.
                if (layout == null) {
                    if (DEBUG) {
                        LogUtils.d("TencentInterstitialFullScreenGenerator", "displayView getMtbCloseCallback mtbBaseLayout == null");
                    }
                    return null;
                }
                return layout.getMtbCloseCallback();
            }

            @Override
            public void onRecycle(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] onRecycle()");
                }
                super.onRecycle(displayView);
                // Recycling counts as a failed generation.
                onGeneratorFailure();
            }

            @Override
            public void onBind(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] onBind()");
                }
                super.onBind(displayView);
                // A bare onBind callback is reported as failure.
                onGeneratorFailure();
            }

            @Override
            public void onRelease(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                super.onRelease(displayView);
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] onRelease()");
                }
                // Display, exposure on the root view and the impression upload all run before
                // onGeneratorSuccess. dspRender must be non-null because it is dereferenced
                // unchecked.
                displayView.getViewBinder().displaySuccess();

                data.getNativeADDataRef().onExposured(displayView.getRootView());
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialFullScreenGenerator", "[TencentInterstitialFullScreenGenerator] onRelease(): uploadPv");
                }
                TencentAdsReporter.uploadAdPvImp(request, dspRender.getLoadParams());
                onGeneratorSuccess(displayView);
            }
        }, parent, wrapperLayout);
    }
}
