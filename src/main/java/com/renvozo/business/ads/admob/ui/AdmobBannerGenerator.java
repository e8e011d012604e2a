/*
 * Renders an Admob native content ad into the banner container. The inherited generate runs
 * initialize, which here swaps in a banner wrapper layout, and then displayView, which hands the
 * ad to AdmobPresenterHelper.displayBanner together with a strategy whose callbacks decide the
 * outcome. A successful bind registers the container's views as the ad's assets, and then
 * onDisplaySuccess adds a skip button on the startup slot, records the page id, reports success,
 * attaches the ad and uploads the impression. A plain bind or a recycle reports failure to the
 * stored callback instead, and every callback stops once the generator is destroyed.
 */
package com.renvozo.business.ads.admob.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.business.ads.admob.AdmobPresenterHelper;
import com.renvozo.business.ads.admob.AdmobRequest;
import com.renvozo.business.ads.admob.R;
import com.renvozo.business.ads.admob.data.AdmobDataManager;
import com.renvozo.business.ads.admob.data.AdmobNativeAd;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * Admob Banner 物料生成器
 *
 */
public class AdmobBannerGenerator extends BaseAdmobGenerator<BannerDisplayView> {

    /**
     * Read once when the class loads; when it is false, every debug log in this class is skipped.
     */
    private static final boolean DEBUG5 = LogUtils.isEnabled;

    public AdmobBannerGenerator(ConfigInfo.Config config, AdmobRequest request,
                                DspRender dspRender, AdmobNativeAd data) {
        super(config, request, dspRender, data);
    }

    /**
     * super.initialize() has already inflated the base root layout and looked up the ad view, and
     * the two assignments below replace both, so mtb_admob_view_parent must exist in
     * mtb_admob_wrapper_layout. The layout is inflated against layout only for its parameters and
     * is not attached to it (attachToRoot is false).
     */
    @Override
    protected void initialize() {
        super.initialize();
        if (DEBUG5) {
            LogUtils.d("AdmobBannerGenerator", "[BaseAdmobGenerator] initialize(): parent wrapperLayout");
        }

        // 设置 google 广告 view
        wrapperLayout = (ViewGroup) LayoutInflater.from(layout.getContext())
                .inflate(R.layout.mtb_admob_wrapper_layout, layout, false);
        nativeAdView = (NativeContentAdView) wrapperLayout.findViewById(R.id.mtb_admob_view_parent);
    }

    @Override
    protected void displayView() {
        // Nothing is reported here; the presenter helper calls back on the strategy below, and
        // those callbacks alone send success or failure.
        final NativeContentAd mAd = data.nativeContentAd;
        if (DEBUG5) {
            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] displayView()");
        }
        AdmobPresenterHelper.displayBanner(mAd, dspRender, nativeAdView,
                wrapperLayout, new BannerControlStrategy() {
                    @Override
                    public void onBindSuccess(BannerDisplayView container) {
                        // Each callback returns at once after destroy, because destroy2 empties
                        // and nulls wrapperLayout and destroys nativeAdView.
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG5) {
                            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onBindSuccess()");
                        }
                        super.onBindSuccess(container);
                        // Registers the container's views as the image, logo, headline, body and
                        // call-to-action assets; setNativeAd runs later in onDisplaySuccess, so
                        // the ad is bound to views that are already registered.
                        nativeAdView.setImageView(container.getMainImage2());
                        nativeAdView.setLogoView(container.getShareLogo());
                        nativeAdView.setHeadlineView(container.getShareHeadline());
                        nativeAdView.setBodyView(container.getShareContent());
                        nativeAdView.setCallToActionView(container.getShareBuyButton());
                        container.getViewBinder().displaySuccess();
                        AdmobBannerGenerator.this.onDisplaySuccess(container);
                    }

                    @Override
                    public void onBind(BannerDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG5) {
                            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onBind()");
                        }
                        // After the default handling, a plain bind counts as a failed generation
                        // and is reported to the callback that generate stored; the null check
                        // covers a generate call that passed no callback.
                        super.onBind(container);
                        if (DEBUG5) {
                            LogUtils.d("AdmobBannerGenerator", "onGeneratorFail");
                        }
                        if (callback != null) {
                            callback.onGeneratorFail();
                        }
                    }

                    @Override
                    public void onLoadImage(BannerDisplayView container,
                                                        ImageView imageView, String imagePath) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG5) {
                            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onLoadImage()");
                        }
                        // The default image handling runs first, then the resource is reported as
                        // broken; no success or failure reaches the callback from here.
                        super.onLoadImage(container, imageView, imagePath);

                        reportBrokenResource();
                    }

                    @Override
                    public void onRecycle(BannerDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG5) {
                            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onRecycle()");
                        }
                        // Recycling the container likewise ends in a failure report.
                        super.onRecycle(container);
                        if (DEBUG5) {
                            LogUtils.d("AdmobBannerGenerator", "onGeneratorFail");
                        }
                        if (callback != null) {
                            callback.onGeneratorFail();
                        }
                    }
                });
    }

    private void onDisplaySuccess(BannerDisplayView container) {
        if (isDestroyed()) {
            return;
        }
        if (DEBUG5) {
            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onDisplaySuccess()");
        }
        // 开屏广告位需要生成跳过按钮
        if (request != null && request.getAdType() == StartupAdClient.getInstance().getPositionId()) {
            // The skip button is added only when the request's ad type equals the startup client's
            // position id; it goes into layout and uses the same load params as this render.
            AdmobSkipButtonGenerator generator = new AdmobSkipButtonGenerator(request, dspRender.getLoadParams());
            generator.createSkipView(layout);
            if (DEBUG5) {
                LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onDisplaySuccess(): generate splash skip button");
            }
        }

        // Stores this request's page id under its ad unit id before success is reported.
        AdmobDataManager.putPageId(request.getAdUnitId(), request.getPageId());

        if (DEBUG5) {
            LogUtils.d("AdmobBannerGenerator", "onGeneratorSuccess");
        }
        // Success is reported before setNativeAd and logImpression, so the callback receives the
        // container before the ad is bound and before the impression is uploaded.
        onGeneratorSuccess(container);

        nativeAdView.setNativeAd(data.nativeContentAd);

        if (DEBUG5) {
            LogUtils.d("AdmobBannerGenerator", "[AdmobBannerGenerator] onDisplaySuccess(): logImpression");
        }
        logImpression();
    }
}
