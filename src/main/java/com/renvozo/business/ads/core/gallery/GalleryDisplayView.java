/*
 * Builds the gallery's view tree from mtb_main_gallery_layout and keeps its logo, text and button
 * children for GalleryPresenter. The constructor places the layout, caches the children, and
 * creates a GalleryDisplayStrategy bound to this view. That strategy is the binder through which
 * failures are reported.
 */
package com.renvozo.business.ads.core.gallery;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.presenter.PresenterArgs;
import com.renvozo.business.ads.core.presenter.ViewBinder;
import com.renvozo.business.ads.core.defaults.DefaultDisplayView;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

public class GalleryDisplayView extends DefaultDisplayView {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private ImageView shareLogo;
    private ImageView adLogo;
    private TextView shareHeadline;
    private TextView shareContent;
    private Button shareButton;

    private ViewBinder callback;

    /**
     * The model must have an ad bean with a base layout, because both are read without checks;
     * GalleryPresenter verifies this first.
     */
    public GalleryDisplayView(PresenterArgs<GalleryData, GalleryControlStrategy> args) {
        if (DEBUG) {
            LogUtils.log("GalleryDisplayView", "[GalleryDisplayView] GalleryDisplayView()");
        }
        GalleryData data = args.getModel();
        MtbBaseLayout layout = data.getAdBean().getBaseLayout();
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        // With parent and wrapper both given, the wrapper is the container and the inflated
        // gallery is added to the parent, keeping its padding; otherwise the inflated, still
        // unattached layout is the container.
        if (args.getParent() != null && args.getWrapperLayout() != null) {
            if (DEBUG) {
                LogUtils.log("GalleryDisplayView", "[GalleryDisplayView] GalleryDisplayView(): has parent");
            }
            container = args.getWrapperLayout();
            ViewGroup galleryLayout = (ViewGroup) inflater.inflate(AdResources.LayoutRes2.mtb_main_gallery_layout, args.getParent(), false);
            args.getParent().addView(galleryLayout);
        } else {
            if (DEBUG) {
                LogUtils.log("GalleryDisplayView", "[GalleryDisplayView] GalleryDisplayView(): has no parent");
            }
            container = (ViewGroup) inflater.inflate(AdResources.LayoutRes2.mtb_main_gallery_layout, layout, false);
        }
        // Lookups run against the container, so in the parent case they succeed only if the parent
        // lies within the wrapper.
        shareLogo = container.findViewById(AdResources.IdRes2.mtb_main_share_logo);
        adLogo = container.findViewById(AdResources.IdRes2.mtb_main_ad_logo);
        shareHeadline = container.findViewById(AdResources.IdRes2.mtb_main_share_headline);
        shareContent = container.findViewById(AdResources.IdRes2.mtb_main_share_content);
        shareButton = container.findViewById(AdResources.IdRes2.mtb_main_btn_share_buy);
        callback = new GalleryDisplayStrategy(data.getAdBean(), this, data.getDspName());
    }

    @Override
    public ImageView getAdLogo() {
        return adLogo;
    }

    @Override
    public ViewBinder getViewBinder() {
        return callback;
    }

    /**
     * The gallery has no separate main image: the share logo serves as it, so the main image URL
     * and getViews key 0 both use it.
     */
    @Override
    public ImageView getMainImage2() {
        return shareLogo;
    }

    public TextView getShareHeadline() {
        return shareHeadline;
    }

    public TextView getShareContent() {
        return shareContent;
    }

    public Button getShareButton() {
        return shareButton;
    }
}
