/*
 * Builds the full-screen interstitial layout for a DFP native content ad and reports the result
 * back to the base generator. initialize inflates the root layout and finds the
 * NativeContentAdView container inside it. displayView then passes the ad, render, ad view and
 * root view to DfpPresenterHelper.displayInterstitialFullScreen, together with a strategy object
 * whose callbacks drive the rest of the work. On bind success the strategy wires the interstitial
 * view's image, logo, title and buy area into the ad view and attaches the ad. On release it marks
 * display success, arms a resume callback that logs impressions, and reports success; recycle and
 * bind report failure.
 */
package com.renvozo.business.ads.dfp.generator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialDisplayView;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.R;
import com.renvozo.business.ads.dfp.data.analytics.DfpAnalytics;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

public class DfpInterstitialGenerator extends BaseDfpLayoutGenerator<InterstitialDisplayView> {

    /**
     * Copied once when the class is initialised, and it gates every debug log line in this class.
     */
    private static final boolean isDebug = LogUtils.isEnabled;

    /**
     * 插屏广告生成器
     *
     * @param config    cpm工单
     * @param request   广告请求请求
     * @param dspRender 广告渲染
     * @param data      Dfp将数据保存在NativeAd中
     */
    public DfpInterstitialGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender, DfpInfoBean data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void initialize() {
        // Base initialization runs first. The root layout is then inflated with the base layout as
        // parent only for layout params (attachToRoot false), so it is not added to the base
        // layout here. adView is looked up inside that root, so both fields are ready only once
        // this override returns.
        super.initialize();
        if (isDebug) {
            LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] initialize()");
        }
        // 加载根布局view, 并绑定父布局
        rootView = (ViewGroup) LayoutInflater.from(dspRender.getBaseLayout().getContext())
                .inflate(R.layout.mtb_dfp_interstital_root_view_layout, dspRender.getBaseLayout(), false);
        // Sets the NativeContentAdView that we created in our XML
        adView = (NativeContentAdView) rootView.findViewById(R.id.mtb_dfp_ad_container);
    }

    @Override
    protected void displayView() {
        // Read without null checks. The same final reference is attached to the ad view later, in
        // onBindSuccess.
        final NativeContentAd nativeAd = data.dfpNativeAd.contentAd;
        if (isDebug) {
            LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] displayView()");
        }
        // The anonymous strategy reads generator state (adView, layout, config, request,
        // dspRender), so its callbacks see whatever values those fields hold when each callback
        // fires.
        DfpPresenterHelper.displayInterstitialFullScreen(nativeAd, dspRender, adView, rootView, new InterstitialControlStrategy() {

            @Override
            public void onBindSuccess(InterstitialDisplayView mDfpInterstitialView) {
                // Once the generator is destroyed, no views are touched and no result is reported.
                // Every callback except getCloseListener and getClickListener checks this first.
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onBindSuccess()");
                }
                super.onBindSuccess(mDfpInterstitialView);
                // Each interstitial sub-view is registered for its asset role. setNativeAd comes
                // after all of them, so the ads SDK sees the registered views when the ad is
                // attached.
                adView.setImageView(mDfpInterstitialView.getMainImage2());
                adView.setLogoView(mDfpInterstitialView.getShareLogo());
                adView.setHeadlineView(mDfpInterstitialView.getTitleText());
                adView.setCallToActionView(mDfpInterstitialView.getShareBuyLayout());
                adView.setNativeAd(nativeAd);
            }

            @Override
            public void onLoadImage(InterstitialDisplayView mDfpInterstitialView, ImageView imageView, String imgUrl) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onLoadImage()");
                }
                super.onLoadImage(mDfpInterstitialView, imageView, imgUrl);
                // Runs after the base image handling, on every image-load callback this strategy
                // receives.
                reportBrokenResource();
            }

            @Override
            public ViewCallback getCloseListener() {
                // Without a layout there is no close callback to hand back, so the strategy gets
                // null.
                if (layout == null) {
                    if (isDebug) {
                        LogUtils.debug("DfpInterstitialGenerator", "displayView getMtbCloseCallback mtbBaseLayout == null");
                    }
                    return null;
                }
                return layout.getMtbCloseCallback();
            }

            @Override
            public View.OnClickListener getClickListener() {
                // Delegates unchanged to the base strategy's listener.
                return super.getClickListener();
            }

            @Override
            public void onRelease(final InterstitialDisplayView mDfpInterstitialView) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onRelease()");
                }
                super.onRelease(mDfpInterstitialView);
                // The binder is told that display succeeded before the resume callback is armed
                // and before generator success is reported.
                mDfpInterstitialView.getViewBinder().displaySuccess();
                // Like getCloseListener, the resume callback is set only when layout is present.
                if (layout != null) {
                // Replaces any resume callback on the layout. Each later resume with the ad still
                // open counts as a fresh impression.
                layout.setMtbResumeCallback(new BooleanCallback() {
                    @Override
                    public void onResult(boolean isClosed) {
                        if (isDebug) {
                            LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onReturn(): closed = " + isClosed);
                        }
                        // Only isClosed false logs anything. For example, returning to the app
                        // with the interstitial still showing logs a pre-impression for the
                        // config's position under "dfp" plus a DfpAnalytics impression; a closed
                        // ad logs only the debug line.
                        if (!isClosed) {
                            if (isDebug) {
                                LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onReturn(): logPre and logImpression");
                            }
                            ImpressionLogger.logPreImpression2(config.getConfigInfo().getPosition(), "dfp", false);
                            DfpAnalytics.logAdImpression(request, dspRender.getLoadParams());
                        }
                    }
                });
                }
                // Reported even when layout is null and no resume callback was set.
                onGeneratorSuccess(mDfpInterstitialView);
            }

            @Override
            public void onRecycle(InterstitialDisplayView mDfpInterstitialView) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onRecycle()");
                }
                super.onRecycle(mDfpInterstitialView);
                // In this strategy a recycle is a failure path: after the base handling it reports
                // onGeneratorFailure.
                onGeneratorFailure();
            }

            @Override
            public void onBind(InterstitialDisplayView mDfpInterstitialView) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.debug("DfpInterstitialGenerator", "[DfpInterstitialGenerator] onBind()");
                }
                super.onBind(mDfpInterstitialView);
                // onBind is also treated as a failure here, reporting onGeneratorFailure after the
                // base handling.
                onGeneratorFailure();
            }
        });
    }
}
