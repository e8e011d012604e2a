/*
 * Fits an ad's main image into its base layout so that it covers the whole area, center-crop
 * style, and then shows it once the layout has a size. bind stores the model, view container and
 * presenter, then passes the first stored view to adjustIconView. adjustIconView posts a runnable
 * so sizes are read after layout, and the runnable calls adjustCallback unless the flag says it
 * already ran. adjustCallback rescales the image's layout params, wraps the container in a new
 * FrameLayout, installs it in the base layout and reports onRelease. Every failure path reports
 * onBind through notifyFailure.
 */
package com.renvozo.business.ads.core.adjust.impl;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.animation.AdsAnimatorAgent;
import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterBinder;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.AdTextLayoutGenerator;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

public class SquareIconAdjuster implements PresenterBinder {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Set false at the start of each adjustIconView and true just before adjustCallback runs, so a
     * posted runnable that finds it true skips the adjustment.
     */
    private boolean isAdjustmentDone = false;
    private AdModel dspData;
    private ViewContainer displayView;
    private Presenter callback;
    /**
     * Ad data taken from the render bean in bind and passed to the analytics report when no usable
     * size is found; stays null when the bean or its data infos are missing.
     */
    private AdsInfoBean adsInfo;

    /**
     * 选择使用的layoutParams
     *
     * @param mtbBaseLayout 广告View的容器
     * @param imageView     广告主图的View
     */
    private static ViewGroup.LayoutParams chooseLayoutParams(ViewGroup mtbBaseLayout, ImageView imageView) {
        // Prefers the image view's own params and falls back to the container's; returns null when
        // either argument is null or neither view has params.
        ViewGroup.LayoutParams layoutParams = null;
        if (mtbBaseLayout != null && imageView != null) {
            layoutParams = imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = mtbBaseLayout.getLayoutParams();
            }
        }
        return layoutParams;
    }

    private void adjustIconView(MtbBaseLayout layout, View view) {
        isAdjustmentDone = false;
        // A GONE view is skipped by layout and keeps zero width and height, so it is switched to
        // INVISIBLE, which still takes part in layout while hidden, before any size is read.
        if (layout.getVisibility() == View.GONE) {
            if (DEBUG) {
                LogUtils.warn("SquareIconAdjust", "[adjustmentIconView] base is GONE, set INVISIBLE.");
            }
            layout.setVisibility(View.INVISIBLE);
        }

        // Posting defers the size check until the UI thread's pending layout pass has had a chance
        // to run.
        layout.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.debug("SquareIconAdjust", "[adjustmentIconView] post Runnable"
                            + ", baseLayout getHeight:" + layout.getHeight()
                            + ",  getWidth:" + layout.getWidth());
                }
                // A measured size in either dimension counts as laid out; the adjustment then runs
                // and the runnable ends here.
                if (layout.getHeight() != 0 || layout.getWidth() != 0) {
                    if (DEBUG) {
                        LogUtils.debug("SquareIconAdjust", "[adjustmentIconView] run post, isDoneAdjustment : " + isAdjustmentDone);
                    }
                    if (!isAdjustmentDone) {
                        isAdjustmentDone = true;
                        adjustCallback(layout, (ImageView) view);
                    }
                    return;
                }
                // Without a measured size, the declared layout params are checked instead; only
                // both being exactly 0 counts as failure, so negative values such as MATCH_PARENT
                // or WRAP_CONTENT let the adjustment go ahead.
                int height = layout.getLayoutParams().height;
                int width = layout.getLayoutParams().width;
                if (DEBUG) {
                    LogUtils.error("SquareIconAdjust", "[adjustmentIconView] post Runnable, use params :"
                            + "\nparams height : " + height
                            + "\nparams width  : " + width);
                }
                if (height == 0 && width == 0) {
                    if (DEBUG) {
                        LogUtils.error("SquareIconAdjust", "[adjustmentIconView] params width height is 0, call onGeneratorFail().");
                    }
                    // The failure goes to analytics with the stored ad data before the presenter
                    // is told.
                    AdAnalytics.reportWidthHeightNotObtain(adsInfo);
                    notifyFailure();
                    return;
                }
                if (DEBUG) {
                    LogUtils.debug("SquareIconAdjust", "[adjustmentIconView] run post, isDoneAdjustment : " + isAdjustmentDone);
                }
                if (!isAdjustmentDone) {
                    isAdjustmentDone = true;
                    adjustCallback(layout, (ImageView) view);
                }
            }
        });
    }

    private void adjustCallback(MtbBaseLayout mtbBaseLayout, ImageView iconImageView) {
        Context context = mtbBaseLayout.getContext();
        // The image params are resized before the wrapper is built; a false result skips every
        // view change and goes to notifyFailure.
        boolean isAdjustmentSuccess = adjustToCenterCrop(mtbBaseLayout, iconImageView);
        if (DEBUG) {
            LogUtils.warn("SquareIconAdjust", "[adjustmentCallback] SquareIconAdjust isAdjustmentSuccess : " + isAdjustmentSuccess);
        }
        if (isAdjustmentSuccess) {
            // A fresh FrameLayout holds the display container and, when enabled, an ad-text
            // overlay added after it so it draws on top.
            FrameLayout wrapperView = new FrameLayout(context);
            wrapperView.addView(displayView.getContainer());

            if (mtbBaseLayout.isDfpIconShowAdLogo()) {
                if (DEBUG) {
                    LogUtils.info("SquareIconAdjust", "[SquareIconAdjust][adjustmentCallback] mtbBaseLayout.isDfpIconShowAdLogo()");
                }
                AdTextLayoutGenerator adTextLayoutGenerator = new AdTextLayoutGenerator();
                // The generator gets both the base layout and the wrapper, and its returned view
                // is added to the wrapper.
                View adTextLayout = adTextLayoutGenerator.generateAdTextLayout(mtbBaseLayout, wrapperView);
                wrapperView.addView(adTextLayout);
            }
            // Reverses the INVISIBLE state set in adjustIconView now that content is in place.
            mtbBaseLayout.setVisibility(View.VISIBLE);
            if (DEBUG) {
                LogUtils.warn("SquareIconAdjust", "[SquareIconAdjust][adjustmentCallback] mtbBaseLayout.isNeedRenderNew : "
                        + mtbBaseLayout.isNeedRenderNew());
            }
            // When a new render is needed, the animator agent adds the wrapper; otherwise the base
            // layout's old children are cleared and the wrapper is added directly.
            if (mtbBaseLayout.isNeedRenderNew()) {
                AdsAnimatorAgent.addAdViewAndPlayAnimator(mtbBaseLayout, wrapperView, dspData.getAdBean());
            } else {
                mtbBaseLayout.removeAllViews();
                // Android throws IllegalStateException when adding a view that already has a
                // parent, so any parent is emptied first.
                ViewParent parent = wrapperView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeAllViews();
                }
                mtbBaseLayout.addView(wrapperView);
            }
            // Success is reported with onRelease, the only call to it in this class.
            callback.onRelease(displayView);
        } else {
            notifyFailure();
        }
    }

    private boolean adjustToCenterCrop(MtbBaseLayout mtbBaseLayout, ImageView iconImageView) {
        if (iconImageView == null || mtbBaseLayout == null) {
            if (DEBUG) {
                LogUtils.error("SquareIconAdjust", "adjustmentForCenterCrop iconImageView or mtbBaseLayout is null! return !");
            }
            return false;
        }

        // The container's current measured size is the target that the image params are scaled to
        // cover.
        int outHeight = mtbBaseLayout.getHeight();
        int outWidth = mtbBaseLayout.getWidth();
        if (DEBUG) {
            LogUtils.debug("SquareIconAdjust", "adjustment style 4: outWidth:" + outWidth + " outHeight:" + outHeight);
        }
        FrameLayout.LayoutParams componentParams = new FrameLayout.LayoutParams(chooseLayoutParams((ViewGroup) mtbBaseLayout, iconImageView));
        float scaleWidth = (float) outWidth / (float) componentParams.width;
        float scaleHeight = (float) outHeight / (float) componentParams.height;
        // Taking the larger ratio makes the image cover the container in both directions. Example:
        // a 300x200 container and 100x100 params give ratios 3 and 2, so the scale is 3 and the
        // image becomes 300x300. The width then matches and turns into MATCH_PARENT, while the
        // height of 300 stays and overflows 50 above and below.
        float scale = scaleHeight > scaleWidth ? scaleHeight : scaleWidth;
        if (DEBUG) {
            LogUtils.debug("SquareIconAdjust", "elementContent pre adjustment scale : " + scale
                    + ", width : " + componentParams.width + ", height : " + componentParams.height);
        }
        // Math.round keeps sizes integral; a size that lands exactly on the container's becomes
        // MATCH_PARENT just below.
        componentParams.height = Math.round(componentParams.height * scale);
        componentParams.width = Math.round(componentParams.width * scale);

        if (DEBUG) {
            LogUtils.debug("SquareIconAdjust", "elementContent scaled width:" + componentParams.width + " height:" + componentParams.height);
        }
        // 适应了宽高的不应该被缩放
        if (outHeight == componentParams.height) {
            componentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (outWidth == componentParams.width) {
            componentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // CENTER splits any overflow evenly on both sides, which gives the center-crop result.
        componentParams.gravity = Gravity.CENTER;
        iconImageView.setLayoutParams(componentParams);
        return true;
    }

    /**
     * Needs bind to have run first, since it uses the stored callback; failure is reported through
     * onBind.
     */
    public void notifyFailure() {
        callback.onBind(displayView);
    }

    @Override
    public void bind(AdModel dspData, ViewContainer displayView, Presenter callback) {
        this.dspData = dspData;
        this.displayView = displayView;
        this.callback = callback;

        // adsInfo is filled whenever data is present, even if bind stops at the next check.
        DspRender adBean = dspData.getAdBean();
        if (adBean != null && adBean.getDataInfos() != null) {
            adsInfo = adBean.getDataInfos().ad_data;
        }

        // Without a base layout there is nothing to adjust, and bind returns without calling
        // either callback method.
        if (adBean == null || !adBean.hasBaseLayout()) {
            return;
        }

        SparseArray<View> views = displayView.getViews();
        if (views == null) {
            callback.onBind(displayView);
            return;
        }

        // Only the view stored under key 0 is adjusted, and it must be an ImageView because
        // adjustIconView casts it.
        View view = views.get(0);
        if (view != null) {
            MtbBaseLayout layout = adBean.getBaseLayout();
            adjustIconView(layout, view);
        } else {
            callback.onBind(displayView);
        }
    }
}
