/*
 * Shows a Baidu native response as a full-screen interstitial by inflating a wrapper layout and
 * passing both the wrapper and an inner parent view to
 * BaiduPresenterHelper.displayInterstitialWithParent. Success is split across two callbacks.
 * onBindSuccess only registers the root view with the response, and onRelease starts display
 * timing, reports the impression and calls onGeneratorSuccess. getCloseListener hands over the
 * inherited layout's close callback, while onBind and onRecycle end in onGeneratorFailure. Nothing
 * is shown while the layout is paused, and every callback returns early once isDestroyed() is
 * true.
 */
package com.renvozo.business.ads.baidu.generator;

import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.baidu.BaiduPresenterHelper;
import com.renvozo.business.ads.baidu.BaiduReport;
import com.renvozo.business.ads.baidu.R;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 百度 InterstitialFullScreen 广告对外封装
 */
public class InterstitialFullScreenGenerator extends BaseGenerator<InterstitialDisplayView> {
    private static final boolean debug = LogUtils.isEnabled;

    public InterstitialFullScreenGenerator(ConfigInfo.Config config, CpmRequest request, DspRender dspRender, NativeResponse data) {
        super(config, request, dspRender, data);
    }

    @Override
    public void displayView() {
        if (debug) {
            LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] displayView()");
        }
        // A paused layout ends the call without inflating anything and without calling
        // onGeneratorFailure, so no outcome is signalled for this attempt.
        if (layout.isPaused()) {
            if (debug) {
                LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] displayView(): mtbBaseLayout is paused");
            }
            return;
        }
        // With attachToRoot false, the layout only supplies layout params; the wrapper is not
        // added to it here but is passed on to the helper.
        ViewGroup wrapplerLayout = (ViewGroup) LayoutInflater.from(layout.getContext()).inflate(R.layout
                .mtb_main_full_screen_interstitial_root_layout, layout, false);
        // The parent is looked up inside the wrapper and passed to the helper without a null
        // check.
        ViewGroup parent = (ViewGroup) wrapplerLayout.findViewById(R.id.mtb_main_interstitial_root_view);
        if (debug) {
            LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] displayView(): " +
                    "wrapplerLayout = " + wrapplerLayout + ", parent = " + parent);
        }
        // The inner parent and the wrapper go in as the helper's last two arguments, after the
        // strategy.
        BaiduPresenterHelper.displayInterstitialWithParent(data, dspRender, new InterstitialControlStrategy() {
            @Override
            public OnClickListener getClickListener() {
                return InterstitialFullScreenGenerator.this;
            }

            @Override
            public void onBindSuccess(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] onBindSuccess()");
                }
                // No success callback or report happens here; both wait for onRelease.
                super.onBindSuccess(displayView);
                // 将 view 传递给 sdk 做事件监听
                android.view.View root = displayView.getRootView();
                // Unlike the plain interstitial, this hands over the display view's root view
                // rather than its container.
                data.a(root);
            }

            @Override
            public void onLoadImage(InterstitialDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] onLoadImage()");
                }
                super.onLoadImage(displayView, imageView, url);
                // 素材链接异常
                reportBrokenResource();
            }

            @Override
            public ViewCallback getCloseListener() {
                // With no layout, the strategy gets a null close listener.
                if (layout == null) {
                    if (debug) {
                        LogUtils.d("BaiduInterstitialFullScreenGenerator", "displayView getMtbCloseCallback mtbBaseLayout == null");
                    }
                    return null;
                }
                return layout.getMtbCloseCallback();
            }

            @Override
            public void onRelease(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] onRelease()");
                }
                // The release path does the success work in order: base handling, then display
                // timing, then the impression report, then onGeneratorSuccess.
                super.onRelease(displayView);
                // 展示广告计时
                displayView.getViewBinder().displaySuccess();
                // 上报pv
                BaiduReport.uploadAdPvImp(request, dspRender.getLoadParams());
                // 回调广告展示成功
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onRecycle(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] onRecycle()");
                }
                // After the base handling, a recycle ends the display as a failure; onBind below
                // does the same.
                super.onRecycle(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }

            @Override
            public void onBind(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialFullScreenGenerator", "[BaiduInterstitialFullScreenGenerator] onBind()");
                }
                super.onBind(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }
        }, parent, wrapplerLayout);
    }
}
