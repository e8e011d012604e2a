/*
 * Creates the DfpCountDownView skip button for a DFP splash screen. The button is padded 12dp
 * horizontally and 6dp vertically and gets layout params from CountDownView for the base layout.
 * It is then registered as the base layout's window-attach presenter; the request and load params
 * are passed straight through to the view.
 */
package com.renvozo.business.ads.dfp.generator;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.CountDownView;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.dfp.widget.DfpCountDownView;

/**
 * Dfp开屏时, 生成跳过按钮，以及相应的事件处理
 */
public class DfpSkipButtonGenerator {
    private static final boolean isDebug = LogUtils.isEnabled;
    private AbsRequest adItem;
    private final AdLoadParams loadParams;

    public DfpSkipButtonGenerator(AbsRequest adItem, AdLoadParams loadParams) {
        this.adItem = adItem;
        this.loadParams = loadParams;
    }

    /**
     * Create skip view for splash.
     */
    public CountDownView createSkipView(ViewGroup baseLayout) {
        // The dp values are scaled by screen density; at density 2.0 they give 24px horizontally
        // and 12px vertically.
        int viewPadding_h = ScreenUtils.dpToPx(baseLayout.getContext(), 12.0F);
        int viewPadding_v = ScreenUtils.dpToPx(baseLayout.getContext(), 6.0F);
        CountDownView mtbSkipView = new DfpCountDownView(baseLayout.getContext(), baseLayout, adItem, loadParams);
        mtbSkipView.setPadding(viewPadding_h, viewPadding_v, viewPadding_h, viewPadding_v);
        // The cast that follows requires baseLayout to be an MtbBaseLayout; any other ViewGroup
        // throws ClassCastException. The view is not added to baseLayout here; the caller does
        // that.
        mtbSkipView.setLayoutParams(CountDownView.createLayoutParams(baseLayout));
        ((MtbBaseLayout)baseLayout).setWindowAttachPresenter(mtbSkipView);
        if (isDebug) {
            LogUtils.debug("DfpSkipButtonGenerator", "generatorSkipView  add skip button complete");
        }
        return mtbSkipView;
    }
}
