/*
 * Renders an interstitial that fills its container. setupLayout builds a half-transparent padded
 * frame, inflates the interstitial layout into it sized from the ad's preferred size, wires the
 * close button to the container's close callback and attaches paddingFrame. displayAd then puts
 * that frame into the container and plays a pop-up animation. tryDisplay runs displayAd only after
 * isDisplayable agrees, so a refused ad leaves the container's existing children in place.
 * displayAd adds the contentContainer that setupLayout built, so setupLayout must have run first.
 */
package com.renvozo.business.ads.meitu.ui.generator;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.callback.ViewCallback;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.ui.parser.SizeParser;

public final class FullScreenInterstitialGenerator extends BaseAdGenerator2 {

    private static final boolean DEBUG = LogUtils.DEBUG;

    public FullScreenInterstitialGenerator(KitRequest kitRequest, DspRender dspRender) {
        super(kitRequest, dspRender);
    }

    @Override
    protected void setupLayout() {
        Context context = adContainer.getContext();
        // The outer frame fills the container. Its 10dp padding on each side keeps the inflated
        // view off the edges, and the half-transparent background shows around it.
        contentContainer = new FrameLayout(context);
        contentContainer.setBackgroundColor(context.getResources()
                .getColor(MtbResources.color.mtb_gdt_half_transparent_background));
        int padding = ScreenUtils.dpToPx(context, 10f);
        contentContainer.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        contentContainer.setLayoutParams(containerLp);

        LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        // Inflated with contentContainer as the parent but not attached, so the resource's own
        // root params are replaced by applySizeParams before addView.
        ViewGroup interstitialRootView = (ViewGroup) inflater
                .inflate(MtbResources.layout.mtb_main_interstital_root_view, contentContainer, false);
        applySizeParams(interstitialRootView, adInfoBean);
        contentContainer.addView(interstitialRootView);

        ViewGroup roundCornerLayout = contentContainer.findViewById(MtbResources.id.mtb_interstitial_round_corner);
        // The round-corner wrapper is hidden in this full-screen form, and GONE also drops it from
        // layout so it takes no space.
        roundCornerLayout.setVisibility(View.GONE);

        ViewGroup interstitialRootLayout = contentContainer.findViewById(MtbResources.id.mtb_interstitial_root_view);
        // The inner root is stretched to fill the sized root view, so its content follows the size
        // chosen in applySizeParams.
        interstitialRootLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        interstitialRootLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ImageView closeButton = contentContainer
                .findViewById(MtbResources.id.mtb_interstitial_img_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DEBUG)
                    LogUtils.d("AdFullScreenInterstitia", "[ABTest] The close image has been clicked!");
                // The callback is read at click time rather than at setup, so one set on the
                // container later still fires; with none set, the click only logs.
                ViewCallback closeCallback = adContainer.getMtbCloseCallback();
                if (closeCallback != null) {
                    if (DEBUG)
                        LogUtils.d("AdFullScreenInterstitia", "[ABTest] The close callback calls!");
                    closeCallback.onViewReady(view);
                }
            }
        });
        // paddingFrame is expected to be built before setupLayout runs, since it is added here.
        interstitialRootLayout.addView(paddingFrame);
    }

    /**
     * Sizes the inflated root. With no usable preferred size it fills the padded frame; otherwise
     * its width is a fixed share of the screen width and its height keeps the ad's aspect ratio.
     * Example: "300x400" gives a ratio of about 1.333; on a 1080 px wide screen the width is
     * (int)(1080 × 0.734375) = 793 and the height is (int)(1.333 × 793) = 1057.
     */
    private void applySizeParams(ViewGroup interstitialRootView, AdsInfoBean adInfoBean) {
        ViewGroup.LayoutParams interstitialRootLayoutParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        // A missing render_info becomes an empty spec, which SizeParser leaves at -1 by -1, so the
        // check below falls through to MATCH_PARENT.
        String spec = adInfoBean.render_info == null? "": adInfoBean.render_info.preferred_ad_size;
        SizeParser sizeParser = SizeParser.create(spec);

        int width = sizeParser.getWidth();
        int height = sizeParser.getHeight();

        if (width > 0 && height > 0) {
            float ratio = ((float) height / width);  // 原始图片宽高比
            float screenRatio = 0.734375f;  // 设置屏幕占比
            // The width comes from the whole screen width through the global context, not from the
            // container's size.
            int constrainedWithPX = (int) (ScreenUtils.getScreenWidth(AdsGlobalConfig.getContext())
                    * screenRatio);
            interstitialRootLayoutParam.width = constrainedWithPX;
            interstitialRootLayoutParam.height = (int) (ratio * constrainedWithPX);
        }

        interstitialRootView.setLayoutParams(interstitialRootLayoutParam);
    }

    @Override
    protected void displayAd() {
        // 将contentContainer添加到adContainer中
        adContainer.removeAllViews();
        // removeAllViews above clears anything already shown, so this frame becomes the
        // container's only child; it is then forced visible in case it was hidden.
        adContainer.addView(contentContainer);
        contentContainer.setVisibility(View.VISIBLE);

        ViewGroup interstitialRootLayout = contentContainer
                .findViewById(MtbResources.id.mtb_main_interstitial_layout_root_view);
        // The animation is loaded from the container's context and started on the view found
        // inside contentContainer, so it plays each time displayAd runs.
        final Animation anim = AnimationUtils
                .loadAnimation(adContainer.getContext(), MtbResources.anim.mtb_main_interstitial_pop_up);
        interstitialRootLayout.startAnimation(anim);
    }

    @Override
    protected boolean tryDisplay() {
        // Like the base class, this checks first and displays only if displayable, so nothing is
        // attached otherwise.
        boolean displayable = isDisplayable();
        if (!displayable) {
            return true;
        }

        displayAd();
        return false;
    }
}
