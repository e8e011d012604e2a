/*
 * Displays a Baidu native response as an icon through BaiduPresenterHelper.displayIcon, using a
 * strategy whose callbacks report the outcome. Unlike the banner and gallery generators, it does
 * not override onGeneratorSuccess. The bind-success callback itself reports the impression,
 * registers the container with the response and then calls onGeneratorSuccess, with no
 * display-timing call and no skip button. onBind and onRecycle end in onGeneratorFailure, and an
 * image load reports a broken resource. All callbacks stop early once isDestroyed() is true.
 */
package com.renvozo.business.ads.baidu.generator;

import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.baidu.BaiduPresenterHelper;
import com.renvozo.business.ads.baidu.BaiduReport;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.c.icon.IconControlStrategy;
import com.renvozo.business.ads.core.c.icon.IconDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 百度 Icon 广告对外封装
 */
public class IconGenerator extends BaseGenerator<IconDisplayView> {
    private static final boolean debug = LogUtils.isEnabled;

    /**
     * The base constructor stores all four arguments; the debug log then prints each of them
     * through string concatenation.
     */
    public IconGenerator(ConfigInfo.Config config, CpmRequest request, DspRender dspRender, NativeResponse data) {
        super(config, request, dspRender, data);
        if (debug) {
            LogUtils.d("BaiduIconGenerator", "[BaiduIconGenerator] BaiduIconGenerator(): " +
                    "config = " + config + ", request = " + request + ", dspRender = " + dspRender + ", data = " + data);
        }
    }

    @Override
    public void displayView() {
        if (debug) {
            LogUtils.d("BaiduIconGenerator", "[BaiduIconGenerator] displayView(): start");
        }
        BaiduPresenterHelper.displayIcon(data, dspRender, new IconControlStrategy() {
            @Override
            public OnClickListener getClickListener() {
                return IconGenerator.this;
            }

            // The order here is base handling, then the impression report, then the container
            // hand-off, then onGeneratorSuccess; nothing runs for a destroyed generator.
            @Override
            public void onBindSuccess(IconDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                super.onBindSuccess(displayView);
                // 上报pv
                if (debug) {
                    LogUtils.d("BaiduIconGenerator", "[BaiduIconGenerator] onBindSuccess(): upload pv");
                }
                // This is the only impression report for icons. BaiduReport drops it when the load
                // params are null or the page id is empty.
                BaiduReport.uploadAdPvImp(request, dspRender.getLoadParams());
                // 将 view 传递给 sdk 做事件监听
                ViewGroup root = displayView.getContainer();
                data.a(root);
                // 回调广告展示成功
                onGeneratorSuccess(displayView);
            }

            @Override
            public void onLoadImage(IconDisplayView displayView, ImageView imageView, String url) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduIconGenerator", "[BaiduIconGenerator] onLoadImage()");
                }
                // The broken-resource report follows the default image handling on every call,
                // whatever the url.
                super.onLoadImage(displayView, imageView, url);
                // 素材链接异常
                reportBrokenResource();
            }

            @Override
            public void onRecycle(IconDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduIconGenerator", "[BaiduIconGenerator] onRecycle()");
                }
                // Recycling after the base handling ends the display as a failure, the same way
                // onBind does below.
                super.onRecycle(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }

            @Override
            public void onBind(IconDisplayView displayView) {
                if (isDestroyed()) {
                    return;
                }
                if (debug) {
                    LogUtils.d("BaiduIconGenerator", "[BaiduIconGenerator] onBind()");
                }
                super.onBind(displayView);
                // 广告展示失败
                onGeneratorFailure();
            }
        });
    }
}
