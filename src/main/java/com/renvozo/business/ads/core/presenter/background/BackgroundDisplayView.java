/*
 * Builds the view holder for a background ad: it picks its container from the presenter arguments
 * and exposes the main image and a view binder. The constructor reads the base layout from the
 * model's render bean and inflates the icon layout against it. It also creates the display args
 * that getViewBinder returns.
 */
package com.renvozo.business.ads.core.presenter.background;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.resource.LayoutIds;
import com.renvozo.business.ads.core.resource.ViewIds;
import com.renvozo.business.ads.core.defaults.DefaultDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

public class BackgroundDisplayView extends DefaultDisplayView {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private ViewBinder<BackgroundDisplayView> dataHolder;

    public BackgroundDisplayView(PresenterArgs<BackgroundBaseArgs, BackgroundViewFactory> presenterArgs) {
        if (DEBUG) LogUtils.debug("BackgroundDisplayView", "[BackgroundDisplayView] BackgroundDisplayView()");
        BackgroundBaseArgs dspData = presenterArgs.getModel();
        MtbBaseLayout mtbBaseLayout = dspData.getAdBean().getBaseLayout();
        LayoutInflater inflater = LayoutInflater.from(mtbBaseLayout.getContext());

        // With no wrapper or no parent, a detached icon layout becomes the container; attachToRoot
        // false means the base layout only supplies layout params.
        if (presenterArgs.getWrapperLayout() == null || presenterArgs.getParent() == null) {
            if (DEBUG) LogUtils.debug("BackgroundDisplayView", "[BackgroundDisplayView] BackgroundDisplayView(): has no parent");
            container = (FrameLayout) inflater.inflate(LayoutIds.mtb_main_icon_layout, mtbBaseLayout, false);
        } else {
            if (DEBUG) LogUtils.debug("BackgroundDisplayView", "[BackgroundDisplayView] BackgroundDisplayView(): has parent");
            // Otherwise the supplied wrapper becomes the container, and a new icon layout is
            // inflated and added to the parent.
            container = presenterArgs.getWrapperLayout();
            FrameLayout layout = (FrameLayout) inflater.inflate(LayoutIds.mtb_main_icon_layout, presenterArgs.getParent(), false);
            presenterArgs.getParent().addView(layout);
        }

        // The model's DSP name serves as the tag.
        this.dataHolder = new BackgroundDisplayArgs(dspData.getAdBean(), this, dspData.getDspName());
    }

    @Override
    public ViewBinder<BackgroundDisplayView> getViewBinder() {
        return dataHolder;
    }

    @Override
    public ImageView getMainImage2() {
        // Looked up in the current container on every call.
        return (ImageView) this.container.findViewById(ViewIds.mtb_main_image_icon);
    }
}
