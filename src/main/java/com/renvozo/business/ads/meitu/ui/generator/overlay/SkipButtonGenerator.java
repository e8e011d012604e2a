/*
 * Creates the countdown skip button for an ad and places it in the ad container. The button
 * receives the container, the ad data, the request config and the load parameters held by this
 * generator. Its padding is set from dp values and its layout params from the container. It is
 * registered as the container's window-attach presenter before it is added as a child.
 */
package com.renvozo.business.ads.meitu.ui.generator.overlay;

import android.view.ViewGroup;

import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.ui.widget.AdCountDownView;

/**
 * 跳过按钮 UI 元素创建
 */
public final class SkipButtonGenerator {

    private static final boolean DEBUG = LogUtils.DEBUG;

    // 广告请求配置
    private KitRequest adController;
    // 广告活动请求参数
    private final AdLoadParams loadParams;

    /**
     * 初始化跳过按钮广告图层
     */
    public SkipButtonGenerator(KitRequest adController, AdLoadParams params) {
        this.adController = adController;
        this.loadParams = params;
    }

    /**
     * 根据 {@link AdsInfoBean} 配置动态创建跳过按钮，并加入到广告容器中
     *
     * @param adsInfoBean 广告数据
     * @param adContainer 广告容器
     * @return 创建的跳过按钮
     */
    public AdCountDownView generateSkipButton(final AdsInfoBean adsInfoBean, final ViewGroup adContainer) {
        if (DEBUG) {
            LogUtils.info("MtbAdSkipButtonSingleGenerator", "[CountDown3][generatorSkipView] start");
        }
        // The button gets 12 dp of padding on the left and right and 6 dp on the top and bottom,
        // converted to pixels for this container's context. adContainer must not be null, because
        // getContext is called on it directly.
        int paddingLeft = ScreenUtils.dpToPx(adContainer.getContext(), 12.0f);
        int padding6dp = ScreenUtils.dpToPx(adContainer.getContext(), 6.0f);

        // 创建跳过按钮对象
        AdCountDownView skipView = new AdCountDownView(((adContainer.getContext())), adContainer, adsInfoBean,
                adController, loadParams);
        //设置跳过按钮的内边距
        skipView.setPadding(paddingLeft, padding6dp, paddingLeft, padding6dp);

        // 动态添加倒计时跳过按钮到广告视图图层的指定位置
        ViewGroup.LayoutParams skipButtonSize = AdCountDownView.createLayoutParams(adContainer);
        skipView.setLayoutParams(skipButtonSize);
        // The container must be an MtbBaseLayout, or this cast throws ClassCastException. The
        // presenter is registered before addView, so it is already in place when the button is
        // added to the container.
        MtbBaseLayout adBaseLayout = (MtbBaseLayout) adContainer;
        adBaseLayout.setWindowAttachPresenter(skipView);
        // Added without extra params, so the layout params set above on skipView decide its
        // position.
        adContainer.addView(skipView);

        if (DEBUG) {
            LogUtils.info("MtbAdSkipButtonSingleGenerator", "[CountDown3][generatorSkipView]  add skip button complete");
        }
        return skipView;
    }
}
