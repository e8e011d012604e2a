/*
 * Renders an interstitial sized to its ad. checkAdInfo resizes the container from the preferred
 * size. setupLayout inflates the interstitial layout to fill that container, wires the close
 * button and attaches paddingFrame. showAdView reports the parsed size through a ShowCallback.
 * Display itself is inherited from BaseAdGenerator2.
 */
package com.renvozo.business.ads.meitu.ui.generator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.business.ads.core.callback.ShowCallback;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.ui.parser.SizeParser;

public final class InterstitialGenerator extends BaseAdGenerator2 {

    private static final boolean DEBUG = LogUtils.DEBUG;

    public InterstitialGenerator(KitRequest kitRequest, DspRender dspRender) {
        super(kitRequest, dspRender);
    }

    @Override
    protected void showAdView(ShowCallback showCallback, String adPosition) {
        // Reports only when both a request and render info exist; an unparseable size is still
        // reported, as -1 by -1. The size is passed height first, then width.
        if (kitRequest != null && adInfoBean.render_info != null) {
            SizeParser sizeParser = SizeParser.create(adInfoBean.render_info.preferred_ad_size);

            showCallback.onReport(adPosition, false, sizeParser.getHeight(),sizeParser.getWidth());
        }
    }

    @Override
    protected boolean checkAdInfo() {
        // Sizes the container's layout params and returns true on every path, so a missing or bad
        // size never stops rendering; it only leaves the container's params untouched.
        String spec = adInfoBean.render_info == null? "": adInfoBean.render_info.preferred_ad_size;
        SizeParser sizeParser = SizeParser.create(spec);

        if (sizeParser.getWidth() > 0) {
            int width = sizeParser.getWidth();
            int height = sizeParser.getHeight();
            float ratio = ((float) height / width);

            // With a max height set, the height is clamped and the width follows the aspect ratio.
            // Example: a 600 by 900 px ad (ratio 1.5) with max height 600 gives height 600 and
            // width (int)(600 / 1.5) = 400. Without a max height, the parsed pixel size is used as
            // is.
            if (adContainer.getMaxHeight() > 1 && ratio > 0) {
                float realHeight = Math.min(height, adContainer.getMaxHeight());
                adContainer.getLayoutParams().width = (int) (realHeight / ratio);
                adContainer.getLayoutParams().height = (int) realHeight;
            } else {
                adContainer.getLayoutParams().width = width;
                adContainer.getLayoutParams().height = height;
            }
            return true;
        }
        return true;
    }

    @Override
    protected void setupLayout() {
        LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        // Inflated against adContainer only to get its layout params, not attached. Both
        // dimensions are then forced to MATCH_PARENT so the view fills the container sized in
        // checkAdInfo.
        contentContainer = (ViewGroup) inflater.inflate(MtbResources.layout.mtb_main_interstital_root_view,
                adContainer, false);
        contentContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        ViewGroup interstitialRootLayout = contentContainer.findViewById(MtbResources.id.mtb_interstitial_root_view);
        interstitialRootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        interstitialRootLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ImageView closeButton = contentContainer
                .findViewById(MtbResources.id.mtb_interstitial_img_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DEBUG)
                    LogUtils.d("AdInterstitialGenerator", "[ABTest] The close image has been clicked!");
                // Looked up on each click; if the container has no close callback, the click only
                // logs.
                ViewCallback closeCallback = adContainer.getMtbCloseCallback();
                if (closeCallback != null) {
                    if (DEBUG)
                        LogUtils.d("AdInterstitialGenerator", "[ABTest] The close callback calls!");
                    closeCallback.onViewReady(view);
                }
            }
        });
        interstitialRootLayout.addView(paddingFrame);
    }

}
