/*
 * Renders an icon-style native ad through TencentAdsRenderer and maps its callbacks to generator
 * success or failure. A successful bind uploads the impression, records the exposure on the icon's
 * container and then signals success. Unlike the banner and gallery generators, no skip button is
 * created and displaySuccess is not called. Plain onBind and onRecycle callbacks signal failure,
 * and each image load is followed by a broken-resource report. Every callback returns early once
 * the generator is destroyed.
 */
package com.renvozo.business.ads.tencent.generator;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconDisplayView;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.tencent.Tencent;
import com.renvozo.business.ads.tencent.TencentAdsBean;
import com.renvozo.business.ads.tencent.TencentAdsData;
import com.renvozo.business.ads.tencent.TencentAdsRenderer;
import com.renvozo.business.ads.tencent.TencentAdsReporter;

public class TencentIconGenerator extends BaseTencentGenerator<IconDisplayView> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    public TencentIconGenerator(ConfigInfo.Config positionConfig, TencentAdsData request, DspRender dspRender, TencentAdsBean adsData,
            Tencent tencent) {
        super(positionConfig, request, dspRender, adsData, tencent);
    }

    @Override
    protected void displayView() {
        TencentAdsRenderer.render(data, dspRender, new IconControlStrategy() {

            @Override
            public View.OnClickListener getClickListener() {
                // Shares the base class's one-click upload limit through hasClicked.
                return createClickListener(data);
            }

            @Override
            public void onBindSuccess(IconDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                super.onBindSuccess(displayView);
                if (DEBUG) {
                    LogUtils.d("TencentIconGenerator", "[TencentIconGenerator] onBindSuccess()");
                }

                if (DEBUG) {
                    LogUtils.i("TencentIconGenerator", "tencent generator ready to impression mDspRender : " + dspRender);
                }

                // Here the impression upload comes before the exposure call, the reverse of the
                // banner and gallery order. Both still finish before onGeneratorSuccess. dspRender
                // must be non-null because it is dereferenced unchecked.
                TencentAdsReporter.uploadAdPvImp(request, dspRender.getLoadParams());
                data.getNativeADDataRef().onExposured(displayView.getContainer());
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onLoadImage(IconDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentIconGenerator", "[TencentIconGenerator] onLoadImage()");
                }
                super.onLoadImage(displayView, imageView, url);
                // Runs after every default image load, regardless of its outcome.
                reportBrokenResource();
            }

            @Override
            public void onRecycle(IconDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentIconGenerator", "[TencentIconGenerator] onRecycle()");
                }
                super.onRecycle(displayView);
                // Recycling ends the generation as a failure.
                onGeneratorFailure();
            }

            @Override
            public void onBind(IconDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentIconGenerator", "[TencentIconGenerator] onBind()");
                }
                super.onBind(displayView);
                // A bare onBind callback is reported as a failed generation.
                onGeneratorFailure();
            }
        });
    }
}
