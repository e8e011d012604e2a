/*
 * Renders an Admob native content ad as a small icon. It keeps the inherited root layout and
 * passes the ad to AdmobPresenterHelper.displayIcon with a strategy whose callbacks decide the
 * outcome. On a successful bind, only the main image is registered, the ad is attached and success
 * is reported directly, with no skip button, no page-id record and no impression upload. A plain
 * bind or a recycle reports failure to the stored callback instead, and the callbacks return early
 * after destroy.
 */
package com.renvozo.business.ads.admob.ui;

import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.AdmobPresenterHelper;
import com.renvozo.business.ads.admob.AdmobRequest;
import com.renvozo.business.ads.admob.data.AdmobNativeAd;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * Admob 小图物料生成器
 *
 */
public class AdmobIconGenerator extends BaseAdmobGenerator<IconDisplayView> {

    /**
     * Read once when the class loads; when it is false, all debug logging here is skipped.
     */
    private static final boolean DEBUG7 = LogUtils.isEnabled;

    public AdmobIconGenerator(ConfigInfo.Config config, AdmobRequest request,
                              DspRender dspRender, AdmobNativeAd data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void displayView() {
        final NativeContentAd mAd = data.nativeContentAd;
        if (DEBUG7) {
            LogUtils.d("", "[AdmobIconGenerator] displayView()");
        }
        AdmobPresenterHelper.displayIcon(mAd, dspRender, nativeAdView,
                wrapperLayout, new IconControlStrategy() {
                    @Override
                    public void onBindSuccess(IconDisplayView container) {
                        // Each callback stops here after destroy, because destroy2 empties the
                        // wrapper and destroys nativeAdView.
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG7) {
                            LogUtils.d("", "[AdmobIconGenerator] onBindSuccess()");
                        }
                        super.onBindSuccess(container);
                        // The main image is the only registered asset; it is registered before
                        // setNativeAd, so the ad binds to it, and success is reported once the ad
                        // is attached.
                        nativeAdView.setImageView(container.getMainImage2());
                        nativeAdView.setNativeAd(mAd);
                        onGeneratorSuccess(container);
                    }

                    @Override
                    public void onBind(IconDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG7) {
                            LogUtils.d("", "[AdmobIconGenerator] onBind()");
                        }
                        // After the default handling, a plain bind is reported as a failed
                        // generation to the callback stored by generate, when one was given.
                        super.onBind(container);
                        if (DEBUG7) {
                            LogUtils.d("", "onGeneratorFail");
                        }
                        if (callback != null) {
                            callback.onGeneratorFail();
                        }
                    }

                    @Override
                    public void onLoadImage(IconDisplayView container,
                                                        ImageView imageView, String imagePath) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG7) {
                            LogUtils.d("", "[AdmobIconGenerator] onLoadImage()");
                        }
                        // The default image handling runs first, then the resource is reported as
                        // broken, with no callback notification.
                        super.onLoadImage(container, imageView, imagePath);
                        reportBrokenResource();
                    }

                    @Override
                    public void onRecycle(IconDisplayView container) {
                        if (isDestroyed()) {
                            return;
                        }
                        if (DEBUG7) {
                            LogUtils.d("", "[AdmobIconGenerator] onRecycle()");
                        }
                        // Recycling the container is also reported as a failure.
                        super.onRecycle(container);
                        if (DEBUG7) {
                            LogUtils.d("", "onGeneratorFail");
                        }
                        if (callback != null) {
                            callback.onGeneratorFail();
                        }
                    }
                });
    }
}
