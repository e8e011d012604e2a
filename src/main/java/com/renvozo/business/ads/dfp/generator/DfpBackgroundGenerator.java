/*
 * Shows a DFP content ad as a large background image. displayView passes the content ad,
 * dspRender, adView and rootView to DfpPresenterHelper.displayBackground together with a
 * BackgroundViewFactory. That factory's callbacks decide the outcome. onBindSuccess registers the
 * main image, binds the ad and reports success. onLoadImage reports a broken resource. onRecycle
 * and onBind report failure. Each callback returns at once when the generator is destroyed,
 * because destroyView has already nulled adView and data.
 */
package com.renvozo.business.ads.dfp.generator;

import android.widget.ImageView;

import com.renvozo.business.ads.core.presenter.background.BackgroundDisplayView;
import com.renvozo.business.ads.core.presenter.background.BackgroundViewFactory;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

/**
 * Dfp 大图布局生成器
 */
public class DfpBackgroundGenerator extends BaseDfpLayoutGenerator<BackgroundDisplayView> {
    private static final boolean debugEnabled = LogUtils.isEnabled;

    public DfpBackgroundGenerator(ConfigInfo.Config config, DfpRequest dfpRequest, DspRender dspRender, DfpInfoBean dfpInfoBean) {
        super(config, dfpRequest, dspRender, dfpInfoBean);
    }

    @Override
    protected void displayView() {
        if (debugEnabled) {
            LogUtils.d("DfpBackgroundGenerator", "[DfpBackgroundGenerator] displayView()");
        }

        // contentAd is read without a guard here; validate is what rejects a null ad.
        DfpPresenterHelper.displayBackground(data.dfpNativeAd.contentAd, dspRender, adView, rootView, new BackgroundViewFactory() {

            @Override
            public void onBindSuccess(BackgroundDisplayView container) {
                if (debugEnabled) {
                    LogUtils.d("DfpBackgroundGenerator", "[DfpBackgroundGenerator][generator] onBindViewSuccess.");
                }
                // Checked before anything else because adView and data may already be null after
                // destroy2.
                if (isDestroyed()) {
                    return;
                }
                super.onBindSuccess(container);
                // The image view is registered before setNativeAd, the order the Mobile Ads SDK
                // expects for asset views.
                adView.setImageView(container.getMainImage2());
                adView.setNativeAd(data.dfpNativeAd.contentAd);
                onGeneratorSuccess(container);
            }

            @Override
            public void onLoadImage(BackgroundDisplayView container, ImageView view, String path) {
                if (debugEnabled) {
                    LogUtils.e("DfpBackgroundGenerator", "[DfpBackgroundGenerator][generator] onImageDisplayException. \nurl : " + path);
                }
                if (isDestroyed()) {
                    return;
                }
                super.onLoadImage(container, view, path);
                // A failed image load is reported as a broken resource only; whether the generator
                // succeeds or fails is decided by the other callbacks.
                reportBrokenResource();
            }

            @Override
            public void onRecycle(BackgroundDisplayView container) {
                if (debugEnabled) {
                    LogUtils.e("DfpBackgroundGenerator", "[DfpBackgroundGenerator][generator] onBindViewFailure.");
                }
                if (isDestroyed()) {
                    return;
                }
                super.onRecycle(container);
                // Ending as a failure here also evicts the cached ad through the base class.
                onGeneratorFailure();
            }

            @Override
            public void onBind(BackgroundDisplayView container) {
                if (debugEnabled) {
                    LogUtils.e("DfpBackgroundGenerator", "[DfpBackgroundGenerator][generator] onAdjustFailure.");
                }
                if (isDestroyed()) {
                    return;
                }
                super.onBind(container);
                // onBind ends the generation as a failure too, with the same cache eviction.
                onGeneratorFailure();
            }
        });
    }
}
