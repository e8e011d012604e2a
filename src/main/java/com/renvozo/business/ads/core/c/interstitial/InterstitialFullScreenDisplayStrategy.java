/*
 * Display strategy for the full-screen interstitial. On display success it adds the ad container
 * to the base layout without clearing it and makes both visible. It then registers a pause
 * callback that reports false through invokeCallback, swaps the border for a borderless white
 * background, and plays a pop-up animation on the ad's root view.
 */
package com.renvozo.business.ads.core.c.interstitial;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.callback.PauseCallback;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;
import com.renvozo.business.ads.core.utils.LogUtils;

public class InterstitialFullScreenDisplayStrategy extends DefaultDisplayStrategy<InterstitialDisplayView> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    public InterstitialFullScreenDisplayStrategy(DspRender dspRender, InterstitialDisplayView displayView, String dspName) {
        super(dspRender, displayView, dspName);

    }

    @Override
    protected void onDisplaySuccess() {
        //设置mtbBaseLayout
        mtbBaseLayout.addView(container);
        container.setVisibility(View.VISIBLE);
        mtbBaseLayout.setVisibility(View.VISIBLE);
        // This success path never calls invokeCallback(true) itself; the only result it sends is
        // false, when the base layout's pause callback fires.
        mtbBaseLayout.setMtbPauseCallback(new PauseCallback() {
            @Override
            public void onPause() {
                if (DEBUG) {
                    LogUtils.d("InterstitialFullScreenDisplayStrategy", "[InterstitialFullScreenDisplayStrategy] onPause()");
                }
                if (DEBUG) {
                    LogUtils.d("InterstitialFullScreenDisplayStrategy", "[ABTest] Close the ad when activity onPaused!");
                }
                invokeCallback(false);
            }
        });

        //设置显示effect效果
        if (DEBUG) {
            LogUtils.d("InterstitialFullScreenDisplayStrategy", "[InterstitialFullScreenDisplayStrategy] showAdView()");
        }

        // 全屏插屏，无描边
        displayView.getStrokeLayout().setBackgroundResource(AdResources.DrawableRes2.mtb_main_bg_interstitial_white_nostroke);

        // The animation runs on rootView, which in the wrapper case is the layout added to the
        // parent rather than the container.
        View interstitialView = displayView.getRootView();
        Animation scaleAnimation = AnimationUtils.loadAnimation(mtbBaseLayout.getContext(), AdResources.AnimRes.mtb_main_interstitial_pop_up);
        interstitialView.startAnimation(scaleAnimation);
    }
}
