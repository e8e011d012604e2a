/*
 * Shows a DFP content ad as an icon. displayView passes only the content ad and dspRender to
 * DfpPresenterHelper.displayIcon2, and the IconControlStrategy callbacks do the rest.
 * onBindSuccess registers the main image on the inherited adView and binds the ad, but it does not
 * report success. Success is reported from onRelease, failure from onRecycle and onBind. onRelease
 * and onBind also report to the base layout's ShowCallback, passing false and true respectively.
 * Every callback returns early when the generator has been destroyed.
 */
package com.renvozo.business.ads.dfp.generator;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconDisplayView;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.dfp.DfpPresenterHelper;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.data.bean.DfpInfoBean;

/**
 * Dfp Icon 布局生成器
 */
public class DfpIconGenerator extends BaseDfpLayoutGenerator<IconDisplayView> {
    private static final boolean debugEnabled = LogUtils.isEnabled;

    public DfpIconGenerator(ConfigInfo.Config config, DfpRequest request, DspRender dspRender,
            DfpInfoBean data) {
        super(config, request, dspRender, data);
    }

    @Override
    protected void displayView() {
        if (debugEnabled) {
            LogUtils.d("DfpIconGenerator", "[DfpIconGenerator] displayView()");
        }
        // Captured once so every callback binds the same ad object.
        final NativeContentAd nativeAd = data.dfpNativeAd.contentAd;

        DfpPresenterHelper.displayIcon2(nativeAd, dspRender, new IconControlStrategy() {

            // Only delegates to the superclass; the strategy's default click listener is kept.
            @Override
            public View.OnClickListener getClickListener() {
                return super.getClickListener();
            }

            @Override
            public void onBindSuccess(IconDisplayView container) {
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpIconGenerator", "[DfpIconGenerator] onBindSuccess()");
                }
                super.onBindSuccess(container);
                // Only the image is registered for the icon; no text or call-to-action views are
                // bound.
                adView.setImageView(container.getMainImage2());
                adView.setNativeAd(nativeAd);
            }

            @Override
            public void onLoadImage(IconDisplayView container, ImageView view, String path) {
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpIconGenerator", "[DfpIconGenerator] onLoadImage()");
                }
                super.onLoadImage(container, view, path);
                // Reports a broken resource without ending the generation.
                reportBrokenResource();
            }

            @Override
            public void onRecycle(IconDisplayView container) {
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpIconGenerator", "[DfpIconGenerator] onRecycle()");
                }

                super.onRecycle(container);
                // onRecycle ends the icon as a failure, which evicts the cached ad.
                onGeneratorFailure();
            }

            @Override
            public void onRelease(IconDisplayView container) {
                if (isDestroyed()) {
                    return;
                }

                final MtbBaseLayout mtbBaseLayout = dspRender.getBaseLayout();
                // The base layout's context is cast to Activity, so this requires the layout to
                // live directly in an Activity context, or the cast throws ClassCastException.
                final ShowCallback iconViewCallback = mtbBaseLayout.getShowCallback((Activity) mtbBaseLayout.getContext());
                if (iconViewCallback != null) {
                    if (debugEnabled) {
                        LogUtils.d("DfpIconGenerator", "onAdjustSuccess called showDefaultUi");
                    }
                    // Reports false with both numeric arguments set to 0 before the generation is
                    // marked a success below.
                    iconViewCallback.onReport(dspRender.getDspName(), false, 0, 0);
                }
                if (debugEnabled) {
                    LogUtils.d("DfpIconGenerator", "[DfpIconGenerator] onRelease()");
                }
                super.onRelease(container);
                // Unlike the other generators, success is reported here rather than in
                // onBindSuccess.
                onGeneratorSuccess(container);
            }

            @Override
            public void onBind(IconDisplayView container) {
                if (isDestroyed()) {
                    return;
                }
                if (debugEnabled) {
                    LogUtils.d("DfpIconGenerator", "[DfpIconGenerator] onBind()");
                }
                super.onBind(container);
                final MtbBaseLayout mtbBaseLayout = dspRender.getBaseLayout();
                // Same Activity cast and ShowCallback lookup as in onRelease.
                final ShowCallback iconViewCallback = mtbBaseLayout.getShowCallback((Activity) mtbBaseLayout.getContext());
                if (iconViewCallback != null) {
                    if (debugEnabled) {
                        LogUtils.d("DfpIconGenerator", "onAdjustFailure called showDefaultUi");
                    }
                    // Same report as in onRelease but with true, sent before the generation is
                    // marked a failure.
                    iconViewCallback.onReport(dspRender.getDspName(), true, 0, 0);
                }
                onGeneratorFailure();
            }
        });
    }
}
