/*
 * Shows a DFP content ad as a banner with an image, a logo, a headline, body text and a
 * call-to-action button. initialize pads the inherited root view. displayView passes everything to
 * DfpPresenterHelper.displayBanner with a BannerControlStrategy. On onBindSuccess the banner's
 * child views are registered on adView, the ad is bound, the container's ViewBinder is told the
 * display succeeded, and success is reported. onLoadImage reports a broken resource, and onRecycle
 * and onBind report failure. Every callback does nothing once the generator is destroyed.
 */
package com.renvozo.business.ads.dfp.generator;

import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerDisplayView;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

public class DfpBannerGenerator extends BaseDfpLayoutGenerator<BannerDisplayView> {
    private static final boolean debugEnabled = LogUtils.isEnabled;

    public DfpBannerGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender, DfpInfoBean data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // 10 dp converted to pixels for the root's context, applied equally on all four sides.
        int padding = ScreenUtils.dpToPx(rootView.getContext(), 10.0F);
        rootView.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void displayView() {
        // Captured into a final local so the anonymous callbacks bind this same ad object without
        // going back through data.
        final NativeContentAd nativeAd = data.dfpNativeAd.contentAd;

        if (debugEnabled) {
            LogUtils.d("DfpBannerGenerator", "[DfpBannerGenerator] displayView()");
        }
        DfpPresenterHelper.displayBanner(nativeAd, dspRender, adView, rootView, new BannerControlStrategy() {

            @Override
            public void onBindSuccess(BannerDisplayView container) {
                if (isDestroyed()) {
                    return;
                }
                super.onBindSuccess(container);
                // The asset views are all registered first; setNativeAd comes last so the SDK sees
                // the complete set.
                adView.setImageView(container.getMainImage2());
                adView.setLogoView(container.getShareLogo());
                adView.setHeadlineView(container.getShareHeadline());
                adView.setBodyView(container.getShareContent());
                adView.setCallToActionView(container.getShareBuyButton());
                adView.setNativeAd(nativeAd);

                // ViewBinder may be absent; when present, its displaySuccess runs before
                // onGeneratorSuccess evicts the cache entry.
                final ViewBinder showViewAnimator = container.getViewBinder();
                if (showViewAnimator != null) {
                    showViewAnimator.displaySuccess();
                }

                if (debugEnabled) {
                    LogUtils.d("DfpBannerGenerator", "generatorDFPView DFP content广告展现完成.\ngeneratorDFPView START.");
                }
                onGeneratorSuccess(container);
            }

            @Override
            public void onLoadImage(BannerDisplayView container, ImageView view, String path) {
                // The destroyed check comes before logging, so nothing is logged for a generator
                // that was already torn down.
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpBannerGenerator", "[DfpBannerGenerator] onLoadImage()");
                }
                super.onLoadImage(container, view, path);
                // An image problem is reported as a broken resource but does not end the
                // generation.
                reportBrokenResource();
            }

            @Override
            public void onRecycle(BannerDisplayView container) {
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpBannerGenerator", "[DfpBannerGenerator] onRecycle()");
                }
                super.onRecycle(container);
                // onRecycle ends the banner as a failure, and the base class evicts the cached ad.
                onGeneratorFailure();
            }

            @Override
            public void onBind(BannerDisplayView container) {
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpBannerGenerator", "[DfpBannerGenerator] onBind()");
                }
                super.onBind(container);
                // onBind is also treated as a failure for the banner.
                onGeneratorFailure();
            }
        });
    }
}
