/*
 * Binds an interstitial ad. bindView builds the view, loads the main image and share logo, sets
 * the ad mark, button text and title, and then reports onBindSuccess; any checked step that fails
 * recycles the view and returns null. bindController routes clicks on the content views to the
 * control strategy's click listener and clicks on the close button to its close listener.
 */
package com.renvozo.business.ads.core.c.interstitial;

import android.view.View;

import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.render.base.AbsPresenter;
import com.renvozo.business.ads.core.utils.LogUtils;

public class InterstitialPresenter extends AbsPresenter<InterstitialData, InterstitialControlStrategy, InterstitialDisplayView> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    @Override
    protected void bindController(InterstitialDisplayView displayView, final InterstitialControlStrategy control) {
        if (DEBUG) {
            LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindController()");
        }
        // Without a click listener the content stays unclickable, but the close button below is
        // still wired.
        if (control.getClickListener() != null) {
            if (DEBUG) {
                LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindController(): clickListener is not null");
            }
            displayView.getMainImage2().setOnClickListener(control.getClickListener());
            displayView.getShareBuyLayout().setOnClickListener(control.getClickListener());
            displayView.getBuyText().setOnClickListener(control.getClickListener());
            displayView.getShareLogo().setOnClickListener(control.getClickListener());
            displayView.getTitleText().setOnClickListener(control.getClickListener());
            // rootView takes the same listener, so taps on parts of the ad that no child handles
            // also count as ad clicks.
            displayView.getRootView().setOnClickListener(control.getClickListener());
        }

        displayView.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close listener is fetched at click time, not at bind time; the base control
                // strategy returns null, so the click is ignored.
                if (control.getCloseListener() != null) {
                    if (DEBUG) {
                        LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] onClick(): click close button");
                    }
                    control.getCloseListener().onViewReady(v);
                }
            }
        });
    }

    @Override
    protected InterstitialDisplayView bindView(PresenterArgs<InterstitialData, InterstitialControlStrategy> presenterArgs) {
        if (DEBUG) {
            LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView()");
        }
        InterstitialDisplayView view = null;

        final InterstitialData interstitialData = presenterArgs.getModel();
        // A missing model, render bean or base layout yields null before any view exists, so
        // nothing is recycled.
        if (interstitialData == null || interstitialData.getAdBean() == null || !interstitialData.getAdBean().hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView(): has no mtbbaseLayout");
            }
            return view;
        }
        final InterstitialControlStrategy interstitialControlStrategy = presenterArgs.getCallback();
        view = new InterstitialDisplayView(presenterArgs);
        // Steps run in order and stop at the first failure (main image, share logo, button text,
        // title), and each failure recycles the partly built view through the control strategy.
        if (!displayImage(view, interstitialControlStrategy, view.getMainImage2(), interstitialData.getMainImageUrl())) {
            if (DEBUG) {
                LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView(): display main image failure ");
            }
            interstitialControlStrategy.onRecycle(view);
            return null;
        }
        if (!displayImage(view, interstitialControlStrategy, view.getShareLogo(), interstitialData.getIconUrl())) {
            if (DEBUG) {
                LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView(): display icon image failure");
            }
            interstitialControlStrategy.onRecycle(view);
            return null;
        }

        // The result of setting the ad mark is not checked, so this step cannot fail the bind.
        setAdLogo(interstitialData, view);

        if (!setText(view.getBuyText(), interstitialData.getButtonText())) {
            if (DEBUG) {
                LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView(): set button text failure");
            }
            interstitialControlStrategy.onRecycle(view);
            return null;
        }

        if (!setText(view.getTitleText(), interstitialData.getTitle())) {
            if (DEBUG) {
                LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView(): set title text failure");
            }
            interstitialControlStrategy.onRecycle(view);
            return null;
        }
        if (DEBUG) {
            LogUtils.d("InterstitialPresenter", "[InterstitialPresenter] bindView(): success");
        }
        // Success is reported synchronously here, once every checked step has passed.
        interstitialControlStrategy.onBindSuccess(view);

        return view;

    }
}
