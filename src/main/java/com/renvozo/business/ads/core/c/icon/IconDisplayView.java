/*
 * Builds the view tree for an icon ad from PresenterArgs. It inflates the icon layout, finds the
 * image view inside the container, and creates an IconDisplayStrategy bound to this view, which
 * getViewBinder then exposes. IconPresenter constructs it and uses getMainImage2 both as the
 * target of the image load and as the click target.
 */
package com.renvozo.business.ads.core.c.icon;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.defaults.DefaultDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 仅仅显示adView
 *
 */
public class IconDisplayView extends DefaultDisplayView {
    private static final boolean DEBUG = LogUtils.isEnabled;


    /**
     * 广告图片
     */
    private ImageView iconView;

    private ViewBinder displayStrategy;


    public IconDisplayView(PresenterArgs<IconData, IconControlStrategy> args) {
        if (DEBUG) {
            LogUtils.d("IconDisplayView", "[IconDisplayView] IconDisplayView()");
        }
        final IconData model = args.getModel();
        MtbBaseLayout mtbBaseLayout = model.getAdBean().getBaseLayout();
        LayoutInflater inflater = LayoutInflater.from(mtbBaseLayout.getContext());
        // 获取指定的wrapper layout，如果有则直接使用，否则创建一个
        if (args.getWrapperLayout() != null && args.getParent() != null) {
            if (DEBUG) {
                LogUtils.d("IconDisplayView", "[IconDisplayView] IconDisplayView(): has parent");
            }
            // With both a wrapper and a parent, the wrapper becomes the container and the freshly
            // inflated layout is added to the parent instead; inflating with attachToRoot false
            // and then calling addView attaches it exactly once.
            container = args.getWrapperLayout();
            FrameLayout adLayout =
                    (FrameLayout) inflater.inflate(AdResources.LayoutRes2.mtb_main_icon_layout, args.getParent(), false);
            args.getParent().addView(adLayout);
        } else {
            if (DEBUG) {
                LogUtils.d("IconDisplayView", "[IconDisplayView] IconDisplayView(): has no parent");
            }
            // Without both, the inflated layout itself becomes the container; mtbBaseLayout is
            // passed only so the root gets matching layout params, and it is not attached to it.
            container = (FrameLayout) inflater.inflate(AdResources.LayoutRes2.mtb_main_icon_layout, mtbBaseLayout, false);
        }

        iconView = container.findViewById(AdResources.IdRes2.mtb_main_image_icon);

        // The model's render bean and DSP name go to the strategy along with this view, whose
        // container is already assigned at this point.
        displayStrategy = new IconDisplayStrategy(model.getAdBean(), this, model.getDspName());
    }

    @Override
    public ViewBinder getViewBinder() {
        return displayStrategy;
    }


    @Override
    public ImageView getMainImage2() {
        return iconView;
    }
}
