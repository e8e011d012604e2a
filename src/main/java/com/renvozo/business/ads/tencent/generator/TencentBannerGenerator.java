/*
 * Renders a banner-style native ad through TencentAdsRenderer and turns the renderer's callbacks
 * into generator success or failure. On bind success it marks the view displayed and runs
 * onDisplaySuccess. That adds a skip button for the startup position, records the exposure on the
 * ad object and uploads an impression. Only then does it signal success. Plain onBind and
 * onRecycle callbacks signal failure, and each image load is followed by a broken-resource report.
 * Every callback returns early once the generator is destroyed.
 */
package com.renvozo.business.ads.tencent.generator;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerDisplayView;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.tencent.Tencent;
import com.renvozo.business.ads.tencent.TencentAdsBean;
import com.renvozo.business.ads.tencent.TencentAdsData;
import com.renvozo.business.ads.tencent.TencentAdsRenderer;
import com.renvozo.business.ads.tencent.TencentAdsReporter;

public class TencentBannerGenerator extends BaseTencentGenerator<BannerDisplayView> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public TencentBannerGenerator(ConfigInfo.Config positionConfig, TencentAdsData request, DspRender dspRender, TencentAdsBean adsData,
            Tencent tencent) {
        super(positionConfig, request, dspRender, adsData, tencent);
    }

    @Override
    protected void displayView() {
        if (DEBUG) {
            LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] displayView() start");
        }

        TencentAdsRenderer.render(data, dspRender, new BannerControlStrategy() {
            @Override
            public View.OnClickListener getClickListener() {
                // Each call builds a new listener, but all of them share the base class's
                // hasClicked flag, so at most one click upload happens per generator.
                return createClickListener(data);
            }

            @Override
            public void onBindSuccess(BannerDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] onBindSuccess()");
                }
                super.onBindSuccess(displayView);

                // Display success, exposure and impression upload all finish before
                // onGeneratorSuccess, which keeps the order the comment below relies on.
                displayView.getViewBinder().displaySuccess();

                onDisplaySuccess(displayView);

                // 在第二方广告数据上报完成后，回调告知
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onLoadImage(BannerDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] onLoadImage(): ");
                }
                super.onLoadImage(displayView, imageView, url);
                // Runs unconditionally after the default image loading for every image the
                // renderer asks for.
                reportBrokenResource();
            }

            @Override
            public void onRecycle(BannerDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] onRecycle()");
                }
                super.onRecycle(displayView);
                // A recycled view ends this generation as a failure.
                onGeneratorFailure();
            }

            @Override
            public void onBind(BannerDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] onBind(): ");
                }
                super.onBind(displayView);
                // Reaching onBind rather than onBindSuccess is treated as a failed generation.
                onGeneratorFailure();
            }
        });
    }

    /**
     * Called only from onBindSuccess. The skip button is generated into layout only when the
     * request's ad type equals the startup client's position id; other positions go straight to
     * exposure and upload.
     */
    private void onDisplaySuccess(ViewContainer container) {
        if (request.getAdType() == StartupAdClient.getInstance().getPositionId()) {
            if (DEBUG) {
                LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] onDisplaySuccess(): generate splash skip button");
            }
            TencentSkipButtonGenerator skipButtonGenerator = new TencentSkipButtonGenerator(request, dspRender.getLoadParams());
            skipButtonGenerator.generateSkipView(layout);
        }
        if (DEBUG) {
            LogUtils.d("TencentBannerGenerator", "[TencentBannerGenerator] onDisplaySuccess(): uploadPv");
        }
        // Exposure is recorded on the container view before the impression upload. dspRender is
        // dereferenced here without the null check the click path uses, so it must be non-null.
        data.getNativeADDataRef().onExposured(container.getContainer());
        TencentAdsReporter.uploadAdPvImp(request, dspRender.getLoadParams());
    }
}
