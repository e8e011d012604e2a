/*
 * Builds the skip countdown for the startup ad slot and places it in the given container. The
 * generators create one after a successful display on that slot and call createSkipView once,
 * passing their layout.
 */
package com.renvozo.business.ads.admob.ui;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * Admob 跳过按钮生成器
 *
 */
public class AdmobSkipButtonGenerator {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * The request and the load params are handed unchanged to the countdown view created in
     * createSkipView.
     */
    private final AdLoadParams params;
    private AbsRequest adRequest;

    public AdmobSkipButtonGenerator(AbsRequest adRequest, AdLoadParams params) {
        this.adRequest = adRequest;
        this.params = params;
    }

    /**
     * 创建跳过按钮
     *
     * @param relativeLayout 首屏的布局
     * @return 返回倒计时显示View
     */
    public AdmobCountDownView createSkipView(ViewGroup relativeLayout) {
        // 新建跳过按钮
        int paddingHorizontal = ScreenUtils.dpToPx(relativeLayout.getContext(), 12.0f);
        int paddingVertical = ScreenUtils.dpToPx(relativeLayout.getContext(), 6.0f);
        // The countdown is created with a null position id; the context, parent, request and load
        // params come from the caller.
        AdmobCountDownView countDownView = new AdmobCountDownView(
                relativeLayout.getContext(), relativeLayout, null, adRequest, params);
        countDownView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Padding is 12 dp left and right and 6 dp top and bottom, converted by
        // ScreenUtils.dpToPx. Next the container is cast to MtbBaseLayout, which throws
        // ClassCastException for any other ViewGroup, and the countdown is set as its
        // window-attach presenter before being added as a child.
        countDownView.setLayoutParams(AdmobCountDownView.createLayoutParams(relativeLayout));

        ((MtbBaseLayout) relativeLayout).setWindowAttachPresenter(countDownView);
        relativeLayout.addView(countDownView);
        if (DEBUG) {
            LogUtils.d("AdmobSkipButtonGenerator", "generatorSkipView  add skip button complete");
        }
        return countDownView;
    }
}
