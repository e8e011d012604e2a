/*
 * Renders a startup ad over its container. displayAd adds paddingFrame, then asks the skip-button
 * helper for a countdown view and, for video containers only, hands that view to the voice-view
 * helper. setupLayout is empty, and isDisplayable only defers to the superclass.
 */
package com.renvozo.business.ads.meitu.ui.generator;

import android.view.View;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.VideoBaseLayout;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.ui.generator.overlay.PlayerVoiceViewGenerator;
import com.renvozo.business.ads.meitu.ui.generator.overlay.SkipButtonGenerator;
import com.renvozo.business.ads.meitu.ui.widget.AdCountDownView;

public final class StartupLayoutGenerator extends BaseAdGenerator2 {

    private static final boolean DEBUG = LogUtils.DEBUG;

    private SkipButtonGenerator displayer;
    private PlayerVoiceViewGenerator countDownHelper;

    public StartupLayoutGenerator(KitRequest meituRequest, DspRender dspRender) {
        super(meituRequest, dspRender);
        // Both helpers are built once from the render's load params and reused on every displayAd
        // call.
        displayer = new SkipButtonGenerator(meituRequest, dspRender.getLoadParams());
        countDownHelper = new PlayerVoiceViewGenerator(dspRender.getLoadParams());
    }

    @Override
    protected void setupLayout() {

    }

    @Override
    protected boolean isDisplayable() {
        boolean displayble = super.isDisplayable();
        return displayble;
    }

    @Override
    protected void displayAd() {
        if (DEBUG) LogUtils.d("AdStartupLayoutGenerator", "[CountDown3]AdStartupLayoutGenerator displayAdView");

        // 设置paddingFrameLayout为可见状态
        if (paddingFrame != null) {
            // Unlike the full-screen form, the container is not cleared, so paddingFrame is added
            // on top of whatever it already holds.
            paddingFrame.setVisibility(View.VISIBLE);
        }

        // 将mPaddingFrame添加到adContainer中
        adContainer.addView(paddingFrame);

        // 开屏自定义按钮入口
        AdCountDownView meituCountDownView = displayer.generateSkipButton(adInfoBean, adContainer);

        // 监听Player的播放事件
        if (adContainer instanceof VideoBaseLayout) {
            if (DEBUG)
                LogUtils.d("AdStartupLayoutGenerator", "[CountDown3]AdStartupLayoutGenerator mMtbBaseLayout instanceof VideoBaseLayout");
            // Only video containers get the voice view, and it receives the countdown view made
            // just above, so the skip button must be generated first.
            countDownHelper.generatePlayerVoiceViewWithButton(adContainer, meituCountDownView);
        }
    }

    @Override
    protected boolean tryDisplay() {
        boolean displayable = isDisplayable();
        if (!displayable) {
            return true;
        }

        displayAd();
        return false;
    }
}
