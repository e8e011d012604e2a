/*
 * Default display callback. On success it clears the base layout, shows the ad container and
 * reports success. It then adds the container to the base layout through AdsAnimatorAgent, either
 * at once or, for an adaptive layout, when the layout's relayout callback fires. On failure it
 * only reports failure and leaves the layout untouched.
 */
package com.renvozo.business.ads.core.defaults;

import android.view.View;

import com.renvozo.business.ads.core.animation.AdsAnimatorAgent;
import com.renvozo.business.ads.core.callback.ClickCallback;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.render.base.AbsDisplayStrategy;
import com.renvozo.business.ads.core.utils.LogUtils;

/**
 * 默认显示第三方广告成功的回调。
 */
public class DefaultDisplayStrategy<V extends ViewContainer> extends AbsDisplayStrategy<V> {
    private static final boolean DEBUG = LogUtils.DEBUG;

    public DefaultDisplayStrategy(DspRender adBean, V container, String dspName) {
        super(adBean, container, dspName);
    }

    @Override
    protected void onDisplaySuccess() {
        if (DEBUG) {
            LogUtils.log("DefaultDisplayStrategy", "[DefaultDisplayStrategy] showAdView()");
        }
        // Clearing first means the success callback fires while the base layout is empty, before
        // the ad is added.
        mtbBaseLayout.removeAllViews();
        container.setVisibility(View.VISIBLE);
        invokeCallback(true);
        if (mtbBaseLayout.isAdaptive()) {
            if (DEBUG) {
                LogUtils.log("DefaultDisplayStrategy", "[DefaultDisplayStrategy] showAdView(): mtbBaseLayout.isAdaptive() = " + mtbBaseLayout.isAdaptive());
            }
            // For adaptive layouts the add is deferred to the relayout callback, so nothing is
            // added here until the base layout invokes it.
            mtbBaseLayout.setMtbRelayoutCallback(new ClickCallback() {
                @Override
                public void onClick() {
                    if (DEBUG) {
                        LogUtils.log("DefaultDisplayStrategy", "[DefaultDisplayStrategy] onRelayout()");
                    }
                    AdsAnimatorAgent.addAdViewAndPlayAnimator(mtbBaseLayout, container, adData);
                }
            });
        } else {
            if (DEBUG) {
                LogUtils.log("DefaultDisplayStrategy", "[DefaultDisplayStrategy] showAdView()");
            }
            AdsAnimatorAgent.addAdViewAndPlayAnimator(mtbBaseLayout, container, adData);
        }
    }

    @Override
    protected void onDisplayFailure() {
        if (DEBUG) {
            LogUtils.log("DefaultDisplayStrategy", "[DefaultDisplayStrategy] hideAdView()");
        }
        invokeCallback(false);
    }
}
