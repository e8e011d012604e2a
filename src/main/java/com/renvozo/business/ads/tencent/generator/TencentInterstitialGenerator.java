/*
 * Shows a non-full-screen interstitial native ad through TencentAdsRenderer.render. Bind success
 * only runs the default handling. onRelease does the real work: it marks the view displayed and
 * signals success. It then registers a resume callback on the host layout, records the exposure
 * and uploads an impression. The resume callback uploads another impression, after a
 * pre-impression log, each time the layout reports a return with the ad not closed. Plain onBind
 * and onRecycle callbacks signal failure, and every callback returns early once the generator is
 * destroyed.
 */
package com.renvozo.business.ads.tencent.generator;

import com.renvozo.business.ads.core.data.ImpressionLogger;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialDisplayView;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.tencent.Tencent;
import com.renvozo.business.ads.tencent.TencentAdsBean;
import com.renvozo.business.ads.tencent.TencentAdsData;
import com.renvozo.business.ads.tencent.TencentAdsRenderer;
import com.renvozo.business.ads.tencent.TencentAdsReporter;

/**
 * 腾讯(GDT)插屏非全屏广告
 */
public class TencentInterstitialGenerator extends BaseTencentGenerator<InterstitialDisplayView> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public TencentInterstitialGenerator(ConfigInfo.Config positionConfig, TencentAdsData request, DspRender dspRender, TencentAdsBean adsData,
            Tencent tencent) {
        super(positionConfig, request, dspRender, adsData, tencent);
    }

    @Override
    protected void displayView() {
        if (DEBUG) {
            LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] displayView()");
        }
        TencentAdsRenderer.render(data, dspRender, new InterstitialControlStrategy() {
            @Override
            public View.OnClickListener getClickListener() {
                // Shares the base class's hasClicked flag, so only the first click is uploaded.
                return createClickListener(data);
            }

            @Override
            public void onBindSuccess(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onBindSuccess()");
                }
                // Only default handling; success is signalled in onRelease instead.
                super.onBindSuccess(displayView);
            }

            @Override
            public void onLoadImage(InterstitialDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onLoadImage()");
                }
                super.onLoadImage(displayView, imageView, url);
                // Follows every default image load, whatever its outcome.
                reportBrokenResource();
            }

            @Override
            public ViewCallback getCloseListener() {
                // Without a layout, null is returned rather than dereferencing it.
                if (layout == null) {
                    if (DEBUG) {
                        LogUtils.d("TencentInterstitialGenerator", "displayView getMtbCloseCallback mtbBaseLayout == null");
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
                    LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onRecycle()");
                }
                super.onRecycle(displayView);
                // Recycling ends the generation as a failure.
                onGeneratorFailure();
            }

            @Override
            public void onBind(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onBind()");
                }
                super.onBind(displayView);
                // A bare onBind callback is treated as a failed generation.
                onGeneratorFailure();
            }

            @Override
            public void onRelease(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onRelease()");
                }
                super.onRelease(displayView);
                displayView.getViewBinder().displaySuccess();
                // Unlike the full-screen generator, success is signalled here before exposure and
                // the impression upload, which run at the end of this method.
                onGeneratorSuccess(displayView);

                // On returning to the layout, report the impression again unless the ad was closed
                layout.setMtbResumeCallback(new BooleanCallback() {
                    @Override
                    public void onResult(boolean closed) {
                        if (DEBUG) {
                            LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onReturn(): closed = " + closed);
                        }
                        if (!closed) {
                            if (DEBUG) {
                                LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onReturn(): uploadPv and logPreImpression");
                            }
                            // The pre-impression log is written before the repeated impression
                            // upload; both use this request's ad type and load params.
                            ImpressionLogger.logPreImpression2(request.getAdType(), "gdt", false);
                            TencentAdsReporter.uploadAdPvImp(request, dspRender.getLoadParams());
                        }
                    }
                });
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialGenerator", "[ABTest] Tencent uploads show with HBStyle = " + request.getHbStyle());
                }
                // Exposure goes on the container view, not the root view used by the full-screen
                // generator. layout and dspRender are dereferenced unchecked in this method, so
                // both must be non-null.
                data.getNativeADDataRef().onExposured(displayView.getContainer());
                if (DEBUG) {
                    LogUtils.d("TencentInterstitialGenerator", "[TencentInterstitialGenerator] onRelease(): uploadPv");
                }
                // This first impression upload happens on release; later ones come only from the
                // resume callback registered above.
                TencentAdsReporter.uploadAdPvImp(request, dspRender.getLoadParams());
            }
        });
    }
}
