/*
 * Turns BannerData into a filled BannerDisplayView and wires click handling onto it. bindView4
 * builds the view, loads the main image and icon, sets the ad logo and three texts. On the first
 * failed step it hands the view to the strategy's onRecycle and returns null, and only a full pass
 * reaches onBindSuccess. bindController4 then attaches the strategy's single click listener to the
 * clickable parts.
 */
package com.renvozo.business.ads.core.banner;

import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.render.base.AbsPresenter;
import com.renvozo.business.ads.core.utils.LogUtils;

public class BannerPresenter extends AbsPresenter {
    private static final boolean DEBUG = LogUtils.DEBUG;

    // Hands the generic arguments on to the banner-typed overload.
    @Override
    protected void bindController(ViewContainer view, Presenter callback) {
        bindController4((BannerDisplayView) view, (BannerControlStrategy) callback);
    }

    /**
     * DefaultControlStrategy.getClickListener returns null, so unless the strategy overrides it
     * nothing is bound and the method returns at once.
     */
    protected void bindController4(BannerDisplayView view, BannerControlStrategy callback) {
        if (callback.getClickListener() == null) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindController(): clickListener is null");
            }
            return;
        }
        // The same listener goes to the main image, buy button, share logo, content and whole
        // container; the headline and ad logo get none.
        view.getMainImage2().setOnClickListener(callback.getClickListener());
        view.getShareBuyButton().setOnClickListener(callback.getClickListener());
        view.getShareBuyButton().setOnClickListener(callback.getClickListener());
        view.getShareLogo().setOnClickListener(callback.getClickListener());
        view.getShareContent().setOnClickListener(callback.getClickListener());
        view.getContainer().setOnClickListener(callback.getClickListener());
        if (DEBUG) {
            LogUtils.log("BannerPresenter", "[BannerPresenter] bindController()");
        }
    }

    // Hands the generic arguments on to the banner-typed overload.
    @Override
    protected ViewContainer bindView(PresenterArgs args) {
        return bindView4(args);
    }

    protected BannerDisplayView bindView4(PresenterArgs<BannerData, BannerControlStrategy> args) {
        if (DEBUG) {
            LogUtils.log("BannerPresenter", "[BannerPresenter] bindView()");
        }
        BannerData data = args.getModel();
        // Checked before the view is built because the BannerDisplayView constructor reads the ad
        // bean's base layout without a null check.
        if (data.getAdBean() == null || !data.getAdBean().hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): has no mtbbaselayout");
            }
            return null;
        }
        BannerControlStrategy callback = args.getCallback();
        BannerDisplayView itemView = new BannerDisplayView(args);
        // The main image URL loads into the share image and the icon URL into the share logo. Each
        // failure goes to onRecycle, which in DefaultControlStrategy reaches the view binder's
        // displayFailure.
        if (!displayImage(itemView, callback, itemView.getMainImage2(), data.getMainImageUrl())) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): display main image failur, url = " + data.getMainImageUrl());
            }
            callback.onRecycle(itemView);
            return null;
        }

        if (!displayImage(itemView, callback, itemView.getShareLogo(), data.getIconUrl())) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): display icon failure, url = " + data.getIconUrl());
            }
            callback.onRecycle(itemView);
            return null;
        }

        // The outcome of setAdLogo never stops the bind, unlike the checked steps around it.
        setAdLogo(data, itemView);

        // Texts are set in the order button, content, title. A false result from setText fails the
        // bind at that step, after both images were already passed to displayImage.
        if (!setText(itemView.getShareBuyButton(), data.getButtonText())) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): set button text failure");
            }
            callback.onRecycle(itemView);
            return null;
        }

        if (!setText(itemView.getShareContent(), data.getContent())) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): set content text failure");
            }
            callback.onRecycle(itemView);
            return null;
        }

        if (!setText(itemView.getShareHeadline(), data.getTitle())) {
            if (DEBUG) {
                LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): set title failure");
            }
            callback.onRecycle(itemView);
            return null;
        }

        callback.onBindSuccess(itemView);
        if (DEBUG) {
            LogUtils.log("BannerPresenter", "[BannerPresenter] bindView(): success");
        }
        return itemView;
    }
}
