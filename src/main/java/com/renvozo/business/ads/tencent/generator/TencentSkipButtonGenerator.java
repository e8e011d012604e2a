/*
 * Builds a countdown skip button inside an ad container. It pads the view, takes its layout
 * parameters from TencentCountDownView, registers it with the container as the window-attach
 * presenter and then adds it as a child. The request and load parameters given at construction go
 * unchanged into each view it creates.
 */
package com.renvozo.business.ads.tencent.generator;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.tencent.TencentCountDownView;

/**
 * 腾讯广告跳过按钮生成类
 */
public class TencentSkipButtonGenerator {

    private static final boolean debug = LogUtils.isEnabled;

    /**
     * 请求控制器
     */
    private AbsRequest mAdController;

    private final AdLoadParams mLoadParams;

    public TencentSkipButtonGenerator(AbsRequest request, AdLoadParams loadParams) {
        mAdController = request;
        mLoadParams = loadParams;
    }

    /**
     * 生成跳过视图
     */
    public TencentCountDownView generateSkipView(ViewGroup viewGroup) {

        // Padding is converted from density-independent units, 12 across and 6 down, so the button
        // keeps its physical size on any screen density.
        int horizontalPadding = ScreenUtils.dpToPx(viewGroup.getContext(), 12f);
        int verticalPadding = ScreenUtils.dpToPx(viewGroup.getContext(), 6f);


        // The container must be an MtbBaseLayout because it is cast to one below; any other
        // ViewGroup throws ClassCastException before the view is added.
        TencentCountDownView skipView = new TencentCountDownView(viewGroup.getContext(), viewGroup, null, mAdController, mLoadParams);
        skipView.setPadding(horizontalPadding,
                verticalPadding, horizontalPadding, verticalPadding);
        skipView.setLayoutParams(TencentCountDownView.createLayoutParams(viewGroup));

        ((MtbBaseLayout) viewGroup).setWindowAttachPresenter(skipView);

        viewGroup.addView(skipView);
        if (debug) {
            LogUtils.d("TencentSkipButtonGenerator", "generatorSkipView  add skip button complete");
        }
        return skipView;
    }
}
