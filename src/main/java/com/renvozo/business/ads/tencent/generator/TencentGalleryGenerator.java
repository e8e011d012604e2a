/*
 * Renders a gallery-style native ad through TencentAdsRenderer and maps the renderer's callbacks
 * onto generator success or failure. A successful bind marks the view displayed and runs
 * onDisplaySuccess. That adds a skip button for the startup position, records the exposure and
 * uploads an impression, and success is signalled only after it. Plain onBind and onRecycle
 * callbacks signal failure, and each image load is followed by a broken-resource report. Every
 * callback first checks isDestroyed, so a destroyed generator ignores late renderer events.
 */
package com.renvozo.business.ads.tencent.generator;

import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.gallery.GalleryControlStrategy;
import com.renvozo.business.ads.core.gallery.GalleryDisplayView;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.tencent.Tencent;
import com.renvozo.business.ads.tencent.TencentAdsBean;
import com.renvozo.business.ads.tencent.TencentAdsData;
import com.renvozo.business.ads.tencent.TencentAdsRenderer;
import com.renvozo.business.ads.tencent.TencentAdsReporter;

public class TencentGalleryGenerator extends BaseTencentGenerator<GalleryDisplayView> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public TencentGalleryGenerator(ConfigInfo.Config positionConfig, TencentAdsData request, DspRender dspRender, TencentAdsBean adsData,
            Tencent tencent) {
        super(positionConfig, request, dspRender, adsData, tencent);
    }

    @Override
    protected void displayView() {
        TencentAdsRenderer.render(data, dspRender, new GalleryControlStrategy() {

            @Override
            public View.OnClickListener getClickListener() {
                // Listeners built here share the base class's hasClicked flag, so only the first
                // click on this gallery ad is uploaded however many views get one.
                return createClickListener(data);
            }

            @Override
            public void onBindSuccess(GalleryDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                // Unlike the banner generator, the default handling runs before the debug logging;
                // the rest of the sequence is the same.
                super.onBindSuccess(displayView);
                if (DEBUG) {
                    LogUtils.d("TencentGalleryGenerator", "[TencentGalleryGenerator] onBindSuccess()");
                }

                if (DEBUG) {
                    LogUtils.i("TencentGalleryGenerator", "tencent generator ready to impression mDspRender : " + dspRender);
                }
                // The view is marked displayed and the impression reported before
                // onGeneratorSuccess, so listeners to success see an ad that is already counted.
                displayView.getViewBinder().displaySuccess();
                onDisplaySuccess(displayView);

                // 第二方广告加载完成
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onLoadImage(GalleryDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentGalleryGenerator", "[TencentGalleryGenerator] onLoadImage()");
                }
                super.onLoadImage(displayView, imageView, url);
                // Follows every default image load, with no condition on the result.
                reportBrokenResource();
            }

            @Override
            public void onRecycle(GalleryDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentGalleryGenerator", "[TencentGalleryGenerator] onRecycle()");
                }
                super.onRecycle(displayView);
                // Recycling the view counts as a failed generation.
                onGeneratorFailure();
            }

            @Override
            public void onBind(GalleryDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.d("TencentGalleryGenerator", "[TencentGalleryGenerator] onBind()");
                }
                super.onBind(displayView);
                // An onBind that is not followed by onBindSuccess handling is reported as failure.
                onGeneratorFailure();
            }
        });
    }

    /**
     * Called only from onBindSuccess. A skip button goes into layout only when the request's ad
     * type equals the startup client's position id.
     */
    private void onDisplaySuccess(ViewContainer container) {
        if (request.getAdType() == StartupAdClient.getInstance().getPositionId()) {
            if (DEBUG) {
                LogUtils.d("TencentGalleryGenerator", "[TencentGalleryGenerator] onDisplaySuccess(): generate splash skip button");
            }
            TencentSkipButtonGenerator skipButtonGenerator = new TencentSkipButtonGenerator(request, dspRender.getLoadParams());
            skipButtonGenerator.generateSkipView(layout);
        }
        if (DEBUG) {
            LogUtils.d("TencentGalleryGenerator", "[TencentGalleryGenerator] onDisplaySuccess(): uploadPv");
        }
        // Exposure on the container view comes first, then the impression upload. dspRender is
        // dereferenced unchecked, so it must be non-null at this point.
        data.getNativeADDataRef().onExposured(container.getContainer());
        TencentAdsReporter.uploadAdPvImp(request, dspRender.getLoadParams());
    }
}
