/*
 * Display strategy for the windowed interstitial. On display success it removes everything in the
 * base layout, adds the ad container and makes it visible. It then sizes the bordered background
 * from the main image and the banner, and reports true through invokeCallback.
 */
package com.renvozo.business.ads.core.c.interstitial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.presenter.PresenterUtils;
import com.renvozo.business.ads.core.defaults.DefaultDisplayStrategy;
import com.renvozo.business.ads.core.utils.LogUtils;

public class InterstitialDisplayStrategy extends DefaultDisplayStrategy<InterstitialDisplayView> {
    private static final boolean DEBUG = LogUtils.isEnabled;

    public InterstitialDisplayStrategy(DspRender dspRender, InterstitialDisplayView interstitialDisplayView, String dspName) {
        super(dspRender, interstitialDisplayView, dspName);
    }

    @Override
    protected void onDisplaySuccess() {
        if (DEBUG) {
            LogUtils.d("InterstitialDisplayStrategy", "[InterstitialDisplayStrategy] showAdView()");
        }
        mtbBaseLayout.removeAllViews();
        mtbBaseLayout.addView(container);
        container.setVisibility(View.VISIBLE);
        ImageView imageView = displayView.getMainImage2();
        // preferHeight is the image height plus the banner's measured height, so a 600 px image
        // with an 80 px banner gives 680.
        preferHeight = imageView.getLayoutParams().height + PresenterUtils.getMeasureHeight(displayView.getBannerView());
        // Despite its name, miniHeight holds the image width and becomes the stroke layout's
        // width, so the border spans the image width and the image-plus-banner height.
        miniHeight = imageView.getLayoutParams().width;
        View mInterstitialStrokeLayout = displayView.getStrokeLayout();
        ViewGroup.LayoutParams layoutParams = mInterstitialStrokeLayout.getLayoutParams();
        layoutParams.width = miniHeight;
        layoutParams.height = preferHeight;
        if (DEBUG) {
            LogUtils.d("InterstitialDisplayStrategy", "[InterstitialDisplayStrategy] showAdView(): preferHeight = " + preferHeight + ", " + "minHeight = " + miniHeight + ", dspName = " + dspName);
        }
        // Success is reported last, after the container is attached and both sizes are written.
        invokeCallback(true);
    }
}
