/*
 * Shows a Baidu native response as a banner by handing BaiduPresenterHelper.displayBanner a
 * strategy whose callbacks drive the outcome. A successful bind starts display timing and calls
 * onGeneratorSuccess. That method registers the container with the response, reports an impression
 * through BaiduReport and, on the splash position, adds a skip button. onBind and onRecycle both
 * end in onGeneratorFailure, and an image load reports a broken resource. The success path and
 * every callback return early once isDestroyed() is true; config, request, dspRender, data and
 * layout come from BaseGenerator.
 */
package com.renvozo.business.ads.baidu.generator;

import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.baidu.BaiduPresenterHelper;
import com.renvozo.business.ads.baidu.BaiduReport;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.banner.BannerControlStrategy;
import com.renvozo.business.ads.core.banner.BannerDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 百度 Banner 广告对外封装
 */
public class BannerGenerator extends BaseGenerator<BannerDisplayView> {
    private static final boolean debug = LogUtils.isEnabled;

    public BannerGenerator(ConfigInfo.Config config, CpmRequest request, DspRender dspRender, NativeResponse data) {
        super(config, request, dspRender, data);
    }

    /**
     * The order is base success handling, then the container hand-off, the impression report and
     * the optional skip button; a destroyed generator reports nothing.
     */
    @Override
    public void onGeneratorSuccess(BannerDisplayView displayView) {
        if (isDestroyed()) {
            return;
        }
        if (debug) {
            LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onGeneratorSuccess(): ");
        }
        super.onGeneratorSuccess(displayView);

        // 将 view 传递给 sdk 做事件监听
        ViewGroup root = displayView.getContainer();
        data.a(root);
        // 开始上报
        if (debug) {
            LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onGeneratorSuccess(): uploadPv");
        }
        // Each call sends one impression report; BaiduReport drops it when the load params are
        // null or the request has no page id.
        BaiduReport.uploadAdPvImp(request, dspRender.getLoadParams());
        // 开屏广告位生成跳过按钮
        if (config.getConfigInfo().getPosition() == StartupAdClient.getInstance().getPositionId()) {
            if (debug) {
                LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onGeneratorSuccess(): splash ad generate skip button");
            }
            // Reached only when the configured position equals the startup client's position id.
            // The skip view is built into the inherited layout, using the same request and load
            // params as the report.
            new SkipButton(request, dspRender.getLoadParams())
                    .createSkipView(layout);
        }
    }

    @Override
    public void displayView() {
        if (debug) {
            LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] displayView(): displayBanner");
        }
        // Returning this generator as the click listener sends ad clicks to its own
        // OnClickListener implementation.
        BaiduPresenterHelper.displayBanner(data, dspRender, new BannerControlStrategy() {
            @Override
            public OnClickListener getClickListener() {
                return BannerGenerator.this;
            }

            @Override
            public void onBindSuccess(BannerDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onBindSuccess()");
                }
                // The steps run in a fixed order: base handling, then the view binder's
                // displaySuccess, then onGeneratorSuccess, which is where the impression gets
                // reported.
                super.onBindSuccess(displayView);
                // 展示广告计时
                displayView.getViewBinder().displaySuccess();
                // 回调广告展示成功
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onLoadImage(BannerDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onLoadImage()");
                }
                // reportBrokenResource follows the default handling every time this callback
                // fires, whatever the url.
                super.onLoadImage(displayView, imageView, url);
                // 素材链接异常
                reportBrokenResource();
            }

            @Override
            public void onRecycle(BannerDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onRecycle()");
                }
                // onRecycle and onBind end the same way: after the base handling, either one turns
                // this display attempt into a failure.
                super.onRecycle(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }

            @Override
            public void onBind(BannerDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduBannerGenerator", "[BaiduBannerGenerator] onBind()");
                }
                super.onBind(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }
        });
    }
}
