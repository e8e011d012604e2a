/*
 * Shows a DFP content ad in a gallery layout. displayView passes the content ad, dspRender, adView
 * and rootView to DfpPresenterHelper.displayGallery with a GalleryControlStrategy. On
 * onBindSuccess the main image, headline, body and share button are registered on adView, the ad
 * is bound, the optional ViewBinder is notified, and success is reported. onLoadImage reports a
 * broken resource. onRecycle and onBind end the generation as failures. Every callback first
 * checks isDestroyed, since destroyView nulls the views and the data the callbacks use.
 */
package com.renvozo.business.ads.dfp.generator;

import android.widget.ImageView;

import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.gallery.GalleryControlStrategy;
import com.renvozo.business.ads.core.gallery.GalleryDisplayView;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

/**
 * Dfp Gallery 布局生成器
 */
public class DfpGalleryGenerator extends BaseDfpLayoutGenerator<GalleryDisplayView> {
    private static final boolean debugEnabled = LogUtils.isEnabled;

    public DfpGalleryGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender,
            DfpInfoBean data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void displayView() {
        if (debugEnabled) {
            LogUtils.d("DfpGalleryGenerator", "[DfpGalleryGenerator] displayView()");
        }
        DfpPresenterHelper.displayGallery(data.dfpNativeAd.contentAd, dspRender, adView, rootView,
                new GalleryControlStrategy() {

                    @Override
                    public void onBindSuccess(GalleryDisplayView container) {
                        // Returning early matters because adView and data are nulled by
                        // destroyView, and this callback uses both.
                        if (isDestroyed()) {
                            return;
                        }
                        super.onBindSuccess(container);
                        if (debugEnabled) {
                            LogUtils.d("DfpGalleryGenerator", "[DfpGalleryGenerator] onBindSuccess()");
                        }
                        // Here the main image is registered as the image view, which sets how the
                        // SDK treats it.
                        adView.setImageView(container.getMainImage2());
                        // Unlike the banner, no logo view is registered here, and the
                        // call-to-action is the share button rather than a buy button.
                        adView.setHeadlineView(container.getShareHeadline());
                        adView.setBodyView(container.getShareContent());
                        adView.setCallToActionView(container.getShareButton());
                        // The ad is read again through data rather than from a captured local; the
                        // isDestroyed check above is what keeps this from hitting a nulled bean.
                        adView.setNativeAd(data.dfpNativeAd.contentAd);

                        // The ViewBinder is optional; when it exists, it is told of the successful
                        // display before success is reported.
                        final ViewBinder showViewAnimator = container.getViewBinder();
                        if (showViewAnimator != null) {
                            showViewAnimator.displaySuccess();
                        }
                        onGeneratorSuccess(container);
                    }

                    @Override
                    public void onLoadImage(GalleryDisplayView container, ImageView view, String path) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpGalleryGenerator", "[DfpGalleryGenerator] onLoadImage()");
                        }
                        super.onLoadImage(container, view, path);
                        // A failed image is only reported as a broken resource; the gallery's
                        // outcome comes from the other callbacks.
                        reportBrokenResource();
                    }

                    @Override
                    public void onRecycle(GalleryDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpGalleryGenerator", "[DfpGalleryGenerator] onRecycle()");
                        }

                        super.onRecycle(container);
                        // Ends as a failure, which evicts the cached ad through the base class.
                        onGeneratorFailure();
                    }

                    @Override
                    public void onBind(GalleryDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (debugEnabled) {
                            LogUtils.d("DfpGalleryGenerator", "[DfpGalleryGenerator] onBind()");
                        }

                        super.onBind(container);
                        // onBind is likewise treated as a failure here.
                        onGeneratorFailure();
                    }
                });
    }
}
