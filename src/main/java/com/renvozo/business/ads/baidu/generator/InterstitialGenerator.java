/*
 * Shows a Baidu native response as an interstitial through
 * BaiduPresenterHelper.displayInterstitial, driving the result from the strategy's callbacks.
 * onBindSuccess only registers the container with the response. onRelease starts display timing,
 * reports an impression, installs a resume callback on the inherited layout and then calls
 * onGeneratorSuccess. Each time that resume callback reports closed as false, a pre-impression is
 * logged and another impression is sent, so one display can produce several reports. onBind and
 * onRecycle end in onGeneratorFailure, and all callbacks return early once isDestroyed() is true.
 */
package com.renvozo.business.ads.baidu.generator;

import com.renvozo.business.ads.core.data.ImpressionLogger;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.baidu.BaiduPresenterHelper;
import com.renvozo.business.ads.baidu.BaiduReport;
import com.renvozo.business.ads.core.callback.BooleanCallback;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.c.interstitial.InterstitialControlStrategy;
import com.renvozo.business.ads.core.c.interstitial.InterstitialDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 百度 Interstitial 广告对外封装
 */
public class InterstitialGenerator extends BaseGenerator<InterstitialDisplayView> {
    private static final boolean debug = LogUtils.isEnabled;

    public InterstitialGenerator(ConfigInfo.Config config, CpmRequest request, DspRender dspRender, NativeResponse data) {
        super(config, request, dspRender, data);
    }

    @Override
    public void displayView() {
        if (debug) {
            LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] displayView()");
        }
        // Unlike the full-screen variant, no wrapper is inflated and no paused check is made; the
        // helper receives only the response, the render data and the strategy.
        BaiduPresenterHelper.displayInterstitial(data, dspRender, new InterstitialControlStrategy() {
            @Override
            public OnClickListener getClickListener() {
                return InterstitialGenerator.this;
            }

            @Override
            public void onBindSuccess(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onBindSuccess()");
                }
                // Binding alone neither reports nor signals success; onRelease does both.
                super.onBindSuccess(displayView);
                // 将 view 传递给 sdk 做事件监听
                ViewGroup root = displayView.getContainer();
                data.a(root);
            }

            @Override
            public void onLoadImage(InterstitialDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onLoadImage()");
                }
                super.onLoadImage(displayView, imageView, url);
                // 素材链接异常
                reportBrokenResource();
            }

            @Override
            public ViewCallback getCloseListener() {
                // Without a layout there is no close callback, and the strategy receives null.
                if (layout == null) {
                    if (debug) {
                        LogUtils.d("BaiduInterstitialGenerator", "displayView getMtbCloseCallback mtbBaseLayout == null");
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
                    LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onRelease()");
                }
                // The order here is base handling, display timing, the first impression report,
                // installing the resume callback and finally onGeneratorSuccess.
                super.onRelease(displayView);
                // 展示广告计时
                displayView.getViewBinder().displaySuccess();
                // 上报pv
                if (debug) {
                    LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onRelease(): uploadPv");
                }
                // This is the first impression for this display; the resume callback below can add
                // more.
                BaiduReport.uploadAdPvImp(request, dspRender.getLoadParams());
                // mtb 返回时的回调
                layout.setMtbResumeCallback(new BooleanCallback() {
                    // The callback is set on layout without a null check, unlike getCloseListener
                    // above.
                    @Override
                    public void onResult(boolean closed) {
                        if (debug) {
                            LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onReturn(): closed = " + closed);
                        }
                        // Only a resume with closed false counts as another exposure; a true value
                        // ends the callback with nothing but the debug log.
                        if (!closed) {
                            // 手动调用预曝光记录
                            if (debug) {
                                LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onReturn(): logPreImpression and uploadPv");
                            }
                            // The pre-impression log takes the configured position, the network
                            // name "baidu" and false.
                            ImpressionLogger.logPreImpression2(config.getConfigInfo().getPosition(), "baidu", false);
                            // Each non-closed resume sends one more impression, with the same
                            // request and load params as the first.
                            BaiduReport.uploadAdPvImp(request, dspRender.getLoadParams());
                        }
                    }
                });
                // 回调广告展示成功
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onRecycle(InterstitialDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onRecycle()");
                }
                // Recycling after the base handling turns the display into a failure; onBind below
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
                    LogUtils.d("BaiduInterstitialGenerator", "[BaiduInterstitialGenerator] onBind()");
                }
                super.onBind(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }
        });
    }
}
