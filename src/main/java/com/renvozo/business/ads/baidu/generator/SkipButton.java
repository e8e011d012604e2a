/*
 * Creates the countdown skip view for a Baidu ad, then pads it and lays it out against the ad
 * container. It registers the view as the container's window-attach presenter and adds it as a
 * child, keeping the request and load params to hand to the view.
 */
package com.renvozo.business.ads.baidu.generator;

import android.view.ViewGroup;

import com.renvozo.business.ads.baidu.BaiduCountDownView;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 生成广告的跳过按钮
 */
public class SkipButton {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private CpmRequest request;
    private final AdLoadParams loadParams;

    public SkipButton(CpmRequest request, AdLoadParams loadParams) {
        this.request = request;
        this.loadParams = loadParams;
    }

    public BaiduCountDownView createSkipView(ViewGroup adContainer) {
        // Padding is 12dp left and right and 6dp top and bottom, converted to pixels with the
        // container's context.
        int leftPadding = ScreenUtils.dpToPx(adContainer.getContext(), 12.0F);
        int topPadding = ScreenUtils.dpToPx(adContainer.getContext(), 6.0F);
        BaiduCountDownView skipContainer = new BaiduCountDownView(adContainer.getContext(), adContainer,
                null, request, loadParams);
        skipContainer.setPadding(leftPadding, topPadding, leftPadding, topPadding);
        ViewGroup.LayoutParams layoutParams = BaiduCountDownView.createLayoutParams(adContainer);
        skipContainer.setLayoutParams(layoutParams);
        ((MtbBaseLayout) adContainer).setWindowAttachPresenter(skipContainer);
        // The cast above needs adContainer to be an MtbBaseLayout; any other ViewGroup throws
        // ClassCastException before the view is added.
        adContainer.addView(skipContainer);
        if (DEBUG) {
            LogUtils.debug("BaiduSkipButtonGenerator", "generatorSkipView  add skip button complete");
        }
        return skipContainer;
    }

}
