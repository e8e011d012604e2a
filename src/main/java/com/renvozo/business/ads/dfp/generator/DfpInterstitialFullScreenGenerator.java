/*
 * Shows a DFP content ad as a full-screen interstitial. initialize replaces the inherited root and
 * ad container with views from a dedicated full-screen layout. displayView passes them to
 * DfpPresenterHelper.displayInterstitialFullScreen with an InterstitialControlStrategy.
 * onBindSuccess only registers views and binds the ad. Success is reported from onRelease, after
 * the ViewBinder is told the display succeeded, and failure is reported from onRecycle and onBind.
 * getCloseListener exposes the layout's close callback. Every callback that touches views returns
 * early once the generator is destroyed.
 */
package com.renvozo.business.ads.dfp.generator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialDisplayView;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.R;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

/**
 * Dfp 全屏插屏布局生成器
 */
public class DfpInterstitialFullScreenGenerator extends BaseDfpLayoutGenerator<InterstitialDisplayView> {
    private static final boolean debugEnabled = LogUtils.isEnabled;

    public DfpInterstitialFullScreenGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender,
            DfpInfoBean data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void initialize() {
        // super.initialize has already inflated the default root; the lines below overwrite
        // rootView and adView with the full-screen versions.
        super.initialize();
        if (debugEnabled) {
            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] initialize()");
        }
        // The full-screen layout must contain the same mtb_dfp_ad_container id, otherwise
        // findViewById returns null and adView would be null in every callback.
        rootView = (ViewGroup) LayoutInflater.from(dspRender.getBaseLayout().getContext())
                .inflate(R.layout.mtb_dfp_interstitial_full_screen_view_layout, dspRender.getBaseLayout(), false);
        adView = rootView.findViewById(R.id.mtb_dfp_ad_container);
    }

    @Override
    protected void displayView() {
        // Captured once so the callbacks bind this ad object without reading data again.
        final NativeContentAd nativeAd = data.dfpNativeAd.contentAd;
        if (debugEnabled) {
            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] displayView()");
        }
        DfpPresenterHelper.displayInterstitialFullScreen(nativeAd, dspRender, adView, rootView,
                new InterstitialControlStrategy() {

                    @Override
                    public View.OnClickListener getClickListener() {
                        // Only delegates to the superclass; the strategy's default click listener
                        // is kept.
                        return super.getClickListener();
                    }

                    @Override
                    public void onBindSuccess(InterstitialDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] onBindSuccess()");
                        }
                        super.onBindSuccess(container);
                        // The call-to-action is a whole layout rather than a button, and the
                        // headline is the title text; setNativeAd is called only after all asset
                        // views are registered.
                        adView.setImageView(container.getMainImage2());
                        adView.setLogoView(container.getShareLogo());
                        adView.setHeadlineView(container.getTitleText());
                        adView.setCallToActionView(container.getShareBuyLayout());
                        adView.setNativeAd(nativeAd);
                    }

                    @Override
                    public void onLoadImage(InterstitialDisplayView container, ImageView view, String path) {
                        // Without this check, a late image callback would report a broken resource
                        // for a generator that is already torn down.
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] onLoadImage()");
                        }
                        super.onLoadImage(container, view, path);
                        // Reports a broken resource without ending the interstitial.
                        reportBrokenResource();
                    }

                    @Override
                    public ViewCallback getCloseListener() {
                        // layout is inherited; without it there is no close callback, and the
                        // strategy receives null.
                        if (layout == null) {
                            if (debugEnabled) {
                                LogUtils.d("DfpInterstitialFullScreenGenerator", "displayView getMtbCloseCallback mtbBaseLayout == null");
                            }
                            return null;
                        }
                        return layout.getMtbCloseCallback();
                    }

                    @Override
                    public void onRelease(InterstitialDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] onRelease()");
                        }
                        // Success is reported here, not in onBindSuccess; displaySuccess runs
                        // first, then onGeneratorSuccess evicts the cached ad.
                        super.onRelease(container);
                        container.getViewBinder().displaySuccess();
                        onGeneratorSuccess(container);
                    }

                    @Override
                    public void onRecycle(InterstitialDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] onRecycle()");
                        }
                        super.onRecycle(container);
                        // onRecycle ends the interstitial as a failure, with the same cache
                        // eviction.
                        onGeneratorFailure();
                    }

                    @Override
                    public void onBind(InterstitialDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpInterstitialFullScreenGenerator", "[DfpInterstitialGenerator] onBind()");
                        }
                        super.onBind(container);
                        // onBind is also treated as a failure for the interstitial.
                        onGeneratorFailure();
                    }
                });
    }
}
