/*
 * Renders an Admob native content ad into the gallery container. It keeps the base root layout
 * from initialize and passes the ad to AdmobPresenterHelper.displayGallery with a strategy whose
 * callbacks decide the outcome. A successful bind registers the container's views as assets, and
 * then onDisplaySuccess adds the startup skip button when the slot matches, records the page id,
 * reports success, attaches the ad and uploads the impression. A plain bind or a recycle reports
 * failure to the stored callback instead, and every callback returns early once the generator is
 * destroyed.
 */
package com.renvozo.business.ads.admob.ui;

import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.AdmobPresenterHelper;
import com.renvozo.business.ads.admob.AdmobRequest;
import com.renvozo.business.ads.admob.data.AdmobDataManager;
import com.renvozo.business.ads.admob.data.AdmobNativeAd;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.gallery.GalleryControlStrategy;
import com.renvozo.business.ads.core.gallery.GalleryDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/** Admob Gallery 物料生成器
 */
public class AdmobGalleryGenerator extends BaseAdmobGenerator<GalleryDisplayView> {

    /**
     * Read once when the class loads; when it is false, all debug logging here is skipped.
     */
    private static final boolean DEBUG6 = LogUtils.isEnabled;

    public AdmobGalleryGenerator(ConfigInfo.Config config, AdmobRequest request,
                                 DspRender dspRender, AdmobNativeAd data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void displayView() {
        // No outcome is sent here; the strategy callbacks below report success or failure once the
        // helper calls them.
        final NativeContentAd mAd = data.nativeContentAd;
        if (DEBUG6) {
            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] displayView()");
        }
        AdmobPresenterHelper.displayGallery(mAd, dspRender, nativeAdView,
                wrapperLayout, new GalleryControlStrategy() {
                    @Override
                    public void onBindSuccess(GalleryDisplayView container) {
                        // The destroyed check keeps the callbacks away from views that destroy2
                        // has already emptied or destroyed.
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG6) {
                            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onBindSuccess()");
                        }
                        super.onBindSuccess(container);
                        // No image asset is registered: the container's main image becomes the
                        // logo view, and getShareButton serves as the call-to-action. setNativeAd
                        // runs later in onDisplaySuccess, after these registrations.
                        nativeAdView.setLogoView(container.getMainImage2());
                        nativeAdView.setHeadlineView(container.getShareHeadline());
                        nativeAdView.setBodyView(container.getShareContent());
                        nativeAdView.setCallToActionView(container.getShareButton());
                        container.getViewBinder().displaySuccess();
                        AdmobGalleryGenerator.this.onDisplaySuccess(container);
                    }

                    @Override
                    public void onBind(GalleryDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG6) {
                            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onBind()");
                        }
                        // After the default handling, a plain bind is treated as a failed
                        // generation and reported to the callback stored by generate, if there is
                        // one.
                        super.onBind(container);
                        if (DEBUG6) {
                            LogUtils.d("AdmobGalleryGenerator", "onGeneratorFail");
                        }
                        if (callback != null) {
                            callback.onGeneratorFail();
                        }
                    }

                    @Override
                    public void onLoadImage(GalleryDisplayView container,
                                                        ImageView imageView, String imagePath) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG6) {
                            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onLoadImage()");
                        }
                        // The default image handling runs first, then the resource is reported as
                        // broken; the callback is not told anything from here.
                        super.onLoadImage(container, imageView, imagePath);
                        reportBrokenResource();
                    }

                    @Override
                    public void onRecycle(GalleryDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG6) {
                            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onRecycle()");
                        }
                        // Recycling the container is also reported as a generation failure.
                        super.onRecycle(container);
                        if (DEBUG6) {
                            LogUtils.d("AdmobGalleryGenerator", "onGeneratorFail");
                        }
                        if (callback != null) {
                            callback.onGeneratorFail();
                        }
                    }
                });
    }

    private void onDisplaySuccess(GalleryDisplayView container) {
        if (isDestroyed()) {
            return;
        }
        if (DEBUG6) {
            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onDisplaySuccess()");
        }
        // 开屏广告位需要生成跳过按钮
        if (request != null && request.getAdType() == StartupAdClient.getInstance().getPositionId()) {
            // Adds the skip button only when the request's ad type equals the startup client's
            // position id; the button goes into layout with this render's load params.
            AdmobSkipButtonGenerator generator = new AdmobSkipButtonGenerator(request, dspRender.getLoadParams());
            generator.createSkipView(layout);
            if (DEBUG6) {
                LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onDisplaySuccess(): generate splash skip button");
            }
        }

        // Saves the page id under the ad unit id before success is reported.
        AdmobDataManager.putPageId(request.getAdUnitId(), request.getPageId());

        if (DEBUG6) {
            LogUtils.d("AdmobGalleryGenerator", "onGeneratorSuccess");
        }
        // Success goes out first; only then is the ad bound to the registered views and the
        // impression uploaded.
        onGeneratorSuccess(container);

        nativeAdView.setNativeAd(data.nativeContentAd);

        if (DEBUG6) {
            LogUtils.d("AdmobGalleryGenerator", "[AdmobGalleryGenerator] onDisplaySuccess(): logImpression");
        }
        logImpression();
    }
}
