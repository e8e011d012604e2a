/*
 * Fills a GalleryDisplayView from GalleryData and wires click handling. bindView5 loads the main
 * image, then sets title, content and button text. On the first failed step it passes the view to
 * the strategy's onRecycle and returns null. The ad logo is set last and never fails the bind.
 * bindController5 attaches the strategy's one click listener to the clickable views.
 */
package com.renvozo.business.ads.core.gallery;

import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.render.base.AbsPresenter;
import com.renvozo.business.ads.core.utils.LogUtils;

public class GalleryPresenter extends AbsPresenter {
    private static final boolean DEBUG = LogUtils.DEBUG;

    // Hands the generic arguments on to the gallery-typed overload.
    @Override
    protected void bindController(ViewContainer view, Presenter callback) {
        bindController5((GalleryDisplayView) view, (GalleryControlStrategy) callback);
    }

    /**
     * Returns at once when the strategy gives no listener, which is the case unless
     * getClickListener is overridden.
     */
    protected void bindController5(GalleryDisplayView view, GalleryControlStrategy callback) {
        if (callback.getClickListener() == null) {
            if (DEBUG) {
                LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindController(): clickListener is null");
            }
            return;
        }

        if (DEBUG) {
            LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindController(): bindController()");
        }
        // Button, share logo (the main image), content, headline and container all share the
        // listener; the ad logo does not.
        view.getShareButton().setOnClickListener(callback.getClickListener());
        view.getMainImage2().setOnClickListener(callback.getClickListener());
        view.getShareContent().setOnClickListener(callback.getClickListener());
        view.getShareHeadline().setOnClickListener(callback.getClickListener());
        view.getContainer().setOnClickListener(callback.getClickListener());
    }

    // Hands the generic arguments on to the gallery-typed overload.
    @Override
    protected ViewContainer bindView(PresenterArgs args) {
        return bindView5(args);
    }

    protected GalleryDisplayView bindView5(PresenterArgs<GalleryData, GalleryControlStrategy> args) {
        if (DEBUG) {
            LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView()");
        }
        GalleryData data = args.getModel();
        // Must run before the view is built, because the GalleryDisplayView constructor reads the
        // ad bean's base layout unchecked.
        if (data.getAdBean() == null || !data.getAdBean().hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView(): has no mtbaselayout");
            }
            return null;
        }
        GalleryControlStrategy callback = args.getCallback();
        GalleryDisplayView itemView = new GalleryDisplayView(args);
        // The main image URL is loaded into the share logo view; a failure reaches the view
        // binder's displayFailure through onRecycle.
        if (!displayImage(itemView, callback, itemView.getMainImage2(), data.getMainImageUrl())) {
            if (DEBUG) {
                LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView(): display icon failure url = " + data.getMainImageUrl());
            }
            callback.onRecycle(itemView);
            return null;
        }
        if (!setText(itemView.getShareHeadline(), data.getTitle())) {
            if (DEBUG) {
                LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView(): set title text failure");
            }
            callback.onRecycle(itemView);
            return null;
        }
        if (!setText(itemView.getShareContent(), data.getContent())) {
            if (DEBUG) {
                LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView(): set content text failure");
            }
            callback.onRecycle(itemView);
            return null;
        }

        // The button is a Button, so it goes through setButtonText rather than setText.
        if (!setButtonText(itemView.getShareButton(), data.getButtonText())) {
            if (DEBUG) {
                LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView(): set button text failure");
            }
            callback.onRecycle(itemView);
            return null;
        }

        setAdLogo(data, itemView);

        // Reached only after every checked step passed; in DefaultControlStrategy this hook does
        // nothing.
        callback.onBindSuccess(itemView);
        if (DEBUG) {
            LogUtils.log("GalleryPresenter", "[GalleryPresenter] bindView() success");
        }
        return itemView;
    }
}
