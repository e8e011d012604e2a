/*
 * Renders a DFP native content ad as a splash screen and records the outcome with the startup
 * watchdog. displayView hands the ad to DfpPresenterHelper.displaySplash along with a strategy. On
 * bind success the strategy registers the main image and attaches the ad. On release it adds a
 * skip countdown button to the layout and then reports success; recycle and bind report failure.
 * The overridden success and failure hooks record the show status only for the startup ad
 * position.
 */
package com.renvozo.business.ads.dfp.generator;

import com.renvozo.business.ads.core.data.watchdog.StartupWatchDog;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.splash.SplashBaseStrategy;
import com.renvozo.business.ads.core.splash.SplashDisplayView;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.CountDownView;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

public class DfpSplashGenerator extends BaseDfpLayoutGenerator<SplashDisplayView> {

    private static final boolean isDebug = LogUtils.isEnabled;
    /**
     * Built once per generator; each onRelease uses it to create a new skip view.
     */
    private DfpSkipButtonGenerator skipButtonGenerator;

    public DfpSplashGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender, DfpInfoBean data) {
        super(config, request, dspRender, data);
        // request serves as the AbsRequest that the skip view receives, along with the render's
        // load params.
        skipButtonGenerator = new DfpSkipButtonGenerator(request, this.dspRender.getLoadParams());
    }

    @Override
    public void onGeneratorSuccess(SplashDisplayView dspView) {
        // After destruction, neither the base success handling nor the watchdog record runs.
        if (isDestroyed()) {
            return;
        }
        // Base success handling runs first. The show is then recorded as successful only when
        // request is non-null and its ad type equals StartupAdClient's position id; a null request
        // or any other ad type records nothing.
        super.onGeneratorSuccess(dspView);
        if (isDebug) {
            LogUtils.debug("DfpSplashGenerator",
                    "DfpSplashGenerator onGeneratorSuccess, DFP广告渲染回调， mDfpRequest : " +
                            request + "\n position : " + (request == null ? "null" : request.getAdType()));
        }
        // 处理开屏位
        if (request != null && request.getAdType() == StartupAdClient.getInstance().getPositionId()) {
            if (isDebug) {
                LogUtils.debug("DfpSplashGenerator", "DfpSplashGenerator onGeneratorSuccess, DFP广告渲染成功， 开屏展示成功，记录 recordShowSuccess(true)");
            }
            StartupWatchDog.getInstance().recordShowStatus(true);
        }
    }

    @Override
    protected void displayView() {
        if (isDebug) {
            LogUtils.debug("DfpSplashGenerator", "[DfpSplashGenerator] displayView()");
        }
        // Null-safe: a missing data or dfpNativeAd yields a null ad, which is passed on as is.
        final NativeContentAd nativeAd = data == null || data.dfpNativeAd == null ? null : data.dfpNativeAd.contentAd;
        DfpPresenterHelper.displaySplash(nativeAd, dspRender, adView, rootView, new SplashBaseStrategy() {

            @Override
            public void onBindSuccess(SplashDisplayView dfpSplashView) {
                // Logs before the destroyed check, so this line also appears after destruction.
                if (isDebug) {
                    LogUtils.info("DfpSplashGenerator", "[DfpSplashGenerator][generator] onBindViewSuccess.");
                }
                if (isDestroyed()) {
                    return;
                }
                super.onBindSuccess(dfpSplashView);
                // Only the main image is registered as an asset view before the ad is attached.
                adView.setImageView(dfpSplashView.getMainImage2());
                adView.setNativeAd(nativeAd);
            }

            @Override
            public void onLoadImage(SplashDisplayView dfpSplashView, ImageView imageView, String imgUrl) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.error("DfpSplashGenerator", "[DfpSplashGenerator][generator] onImageDisplayException. \nurl : " + imgUrl);
                }
                super.onLoadImage(dfpSplashView, imageView, imgUrl);
                reportBrokenResource();
            }

            @Override
            public void onRelease(SplashDisplayView dfpSplashView) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.info("DfpSplashGenerator", "[DfpSplashGenerator][generator] onAdjustSuccess.");
                }
                super.onRelease(dfpSplashView);
                // The skip view is built against layout and added to it before success is
                // reported, so the countdown is already in place when the watchdog records the
                // show.
                CountDownView dspSkipView = skipButtonGenerator.createSkipView(layout);
                layout.addView(dspSkipView);

                onGeneratorSuccess(dfpSplashView);
            }

            @Override
            public void onRecycle(SplashDisplayView dfpSplashView) {
                // Logs before the destroyed check, as in onBindSuccess.
                if (isDebug) {
                    LogUtils.error("DfpSplashGenerator", "[DfpSplashGenerator][generator] onBindViewFailure.");
                }
                if (isDestroyed()) {
                    return;
                }
                super.onRecycle(dfpSplashView);
                // Recycle is a failure path here, which leads to the watchdog recording false for
                // the startup position.
                onGeneratorFailure();
            }

            @Override
            public void onBind(SplashDisplayView dfpSplashView) {
                if (isDestroyed()) {
                    return;
                }
                if (isDebug) {
                    LogUtils.error("DfpSplashGenerator", "[DfpSplashGenerator][generator] onAdjustFailure.");
                }
                super.onBind(dfpSplashView);
                // onBind also reports failure after the base handling.
                onGeneratorFailure();
            }
        });
    }

    @Override
    public void onGeneratorFailure() {
        // After destruction, no failure is reported and the watchdog is left untouched.
        if (isDestroyed()) {
            return;
        }
        super.onGeneratorFailure();
        if (isDebug) {
            LogUtils.debug("DfpSplashGenerator",
                    "DfpSplashGenerator onGeneratorFail, DFP广告渲染回调， mDfpRequest : " +
                            request + "\n position : " + (request == null ? "null" : request.getAdType()));
        }
        // Same position test as onGeneratorSuccess. For a null request or another ad type, only
        // the base failure handling runs.
        if (request != null && request.getAdType() == StartupAdClient.getInstance().getPositionId()) {
            if (isDebug) {
                LogUtils.debug("DfpSplashGenerator", "DfpSplashGenerator onGeneratorFail, DFP广告渲染失败， 开屏展示失败，记录 recordShowSuccess(false)");
            }
            StartupWatchDog.getInstance().recordShowStatus(false);
        }
    }
}
