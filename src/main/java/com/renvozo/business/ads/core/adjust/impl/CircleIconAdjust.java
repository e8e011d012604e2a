/*
 * Scales an icon view to the height of its base layout, keeping the icon's width-to-height ratio,
 * then places it in the base, optionally with an ad-text layout. bind picks the base layout and
 * the view at key 0, and postAdjust turns a GONE base INVISIBLE and posts a runnable on it. That
 * runnable calls doAdjust once the base has a measured or declared size. doAdjust resizes through
 * adjustIcon and then either hands a wrapper to AdsAnimatorAgent or replaces the base's children
 * with it, depending on isNeedRenderNew. The presenter gets onRelease after a resize, and onBind
 * through onGeneratorFail2 when no usable view or height exists.
 */
package com.renvozo.business.ads.core.adjust.impl;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.renvozo.business.ads.core.animation.AdsAnimatorAgent;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterBinder;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.AdTextLayoutGenerator;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

public class CircleIconAdjust implements PresenterBinder {

    private static final String TAG = "CircleIconAdjust";
    private static final boolean DEBUG = LogUtils.DEBUG;

    private AdModel mAdData;
    private Presenter mCallback;
    private ViewContainer mAdjustViews;
    private AdsInfoBean mAdsInfo;

    /**
     * Reset by postAdjust and set before doAdjust inside the runnable, so of several runnables
     * queued before any runs, only the first resizes and attaches the icon.
     */
    private boolean mIsDoneAdjustment = false;

    private void postAdjust(MtbBaseLayout mtbBaseLayout, View view) {
        mIsDoneAdjustment = false;
        // INVISIBLE views still take part in layout and receive a size, GONE views do not, so the
        // base is hidden this way while it waits to be measured.
        if (mtbBaseLayout.getVisibility() == View.GONE) {
            if (DEBUG) {
                LogUtils.w(TAG, "[adjustmentDfpIconView] base is GONE, set INVISIBLE.");
            }
            mtbBaseLayout.setVisibility(View.INVISIBLE);
        }
        // Runs on a later UI-thread turn, after layout has usually measured the base.
        mtbBaseLayout.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.d(TAG, "[adjustmentDfpIconView] post Runnable, baseLayout getHeight:" + mtbBaseLayout.getHeight() + ",  getWidth:" + mtbBaseLayout.getWidth());
                }
                // 尚未测量出宽高时，改用LayoutParams的宽高判断
                if (mtbBaseLayout.getHeight() == 0 && mtbBaseLayout.getWidth() == 0) {
                    // The declared sizes only decide whether to go on; failure needs both to be
                    // exactly zero, so a declared width alone is enough to reach doAdjust even
                    // though adjustIcon relies on height only.
                    int paramsHeight = mtbBaseLayout.getLayoutParams().height;
                    int paramsWidth = mtbBaseLayout.getLayoutParams().width;
                    if (DEBUG) {
                        LogUtils.e(TAG, "[adjustmentDfpIconView] post Runnable, use params :" + "\nparams height : " + paramsHeight + "\nparams width  : " + paramsWidth);
                    }
                    if (paramsHeight == 0 && paramsWidth == 0) {
                        if (DEBUG) {
                            LogUtils.e(TAG, "[adjustmentDfpIconView] params width height is 0, call onGeneratorFail().");
                        }
                        // mAdsInfo stays null if bind saw no data infos; onGeneratorFail2 reports
                        // to the presenter and the runnable stops without adding views.
                        AdAnalytics.reportWidthHeightNotObtain(mAdsInfo);
                        onGeneratorFail2();
                        return;
                    } else {
                        if (DEBUG) {
                            LogUtils.d(TAG, "[adjustmentDfpIconView] run post, isDoneAdjustment : " + mIsDoneAdjustment);
                        }
                        if (!mIsDoneAdjustment) {
                            mIsDoneAdjustment = true;
                            doAdjust(mtbBaseLayout, view);
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[adjustmentDfpIconView] run post, isDoneAdjustment : " + mIsDoneAdjustment);
                    }

                    if (!mIsDoneAdjustment) {
                        mIsDoneAdjustment = true;
                        doAdjust(mtbBaseLayout, view);
                    }
                }
            }
        });

    }

    private void doAdjust(MtbBaseLayout mtbBaseLayout, View view) {
        Context context = mtbBaseLayout.getContext();

        // adjustIcon returns false when the base has no positive height to scale to.
        boolean isAdjustmentSuccess = adjustIcon(mtbBaseLayout, view);
        if (DEBUG) {
            LogUtils.w(TAG, "[adjustmentCallback] isAdjustmentSuccess : " + isAdjustmentSuccess);
        }
        if (isAdjustmentSuccess) {
            // The wrapper holds the ad container and, when enabled, the ad-text layout, so both
            // move into the base as one child.
            FrameLayout secondContainer = new FrameLayout(context);
            secondContainer.addView(mAdjustViews.getContainer());
            if (mtbBaseLayout.isDfpIconShowAdLogo()) {
                if (DEBUG) {
                    LogUtils.i(TAG, "[DfpIconGenerator][adjustmentCallback] mtbBaseLayout.isDfpIconShowAdLogo()");
                }
                // The text layout is added after the container, so it is drawn on top of the icon.
                secondContainer.addView(new AdTextLayoutGenerator().generateAdTextLayout(mtbBaseLayout, secondContainer));
            }

            // Made visible before attaching, undoing the INVISIBLE from postAdjust on the success
            // path.
            mtbBaseLayout.setVisibility(View.VISIBLE);
            if (DEBUG) {
                LogUtils.w(TAG, "[DfpIconGenerator][adjustmentCallback] mtbBaseLayout.isNeedRenderNew : " + mtbBaseLayout.isNeedRenderNew());
            }
            if (mtbBaseLayout.isNeedRenderNew()) {
                AdsAnimatorAgent.addAdViewAndPlayAnimator(mtbBaseLayout, secondContainer, mAdData.getAdBean());
            } else {
                // The base is emptied first, so after this branch the wrapper is its only child.
                mtbBaseLayout.removeAllViews();
                ViewParent parent = secondContainer.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeAllViews();
                }
                mtbBaseLayout.addView(secondContainer);
            }
            // Reported through onRelease on both branches once the icon has been resized.
            mCallback.onRelease(mAdjustViews);
        } else {
            onGeneratorFail2();
        }
    }

    /**
     * 适配操作
     */
    private boolean adjustIcon(MtbBaseLayout mtbBaseLayout, View view) {
        ViewGroup.LayoutParams iconViewLp = view.getLayoutParams();

        int baseHeight = mtbBaseLayout.getHeight();
        // A zero measured height falls back to the declared height; any measured height above zero
        // is used as is.
        if (baseHeight == 0) {
            if (mtbBaseLayout.getLayoutParams() != null) {
                baseHeight = mtbBaseLayout.getLayoutParams().height;
                if (DEBUG) {
                    LogUtils.w(TAG, "[adjustmentCallback] icon baseHeight == 0, use params height : "
                            + baseHeight);
                }
                if (DEBUG) {
                    LogUtils.w(TAG, "[adjustmentCallback] icon mtbBaseLayout == 0, params width : "
                            + mtbBaseLayout.getLayoutParams().width);
                }
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so a base declared with
                // either, or with 0, makes the adjustment fail.
                if (baseHeight <= 0) {
                    return false;
                }
            } else {
                if (DEBUG) {
                    LogUtils.e(TAG, "[adjustmentCallback] icon params is null!! call onGeneratorFail().");
                }
                onGeneratorFail2();
            }
        }
        int iconHeight = iconViewLp.height;
        // Only heights are compared; the width follows by the same factor. Example: base height
        // 300 and icon 100x120 give scale 3, so the icon becomes 300x360, whatever the base width
        // is.
        float scale = (float) baseHeight / iconHeight;

        if (DEBUG) {
            LogUtils.i(TAG, "[adjustmentCallback] icon 适配开始"
                    + "\nbaseHeight : " + baseHeight
                    + "\nbaseWidth : " + mtbBaseLayout.getWidth()
                    + "\niconHeight : " + iconHeight + "\niconWidth : " + iconViewLp.width + "\nscale      : " + scale);
        }

        iconViewLp.height = Math.round(iconViewLp.height * scale);
        iconViewLp.width = Math.round(iconViewLp.width * scale);
        view.setLayoutParams(iconViewLp);
        return true;
    }

    /**
     * Public failure callback: returns the container through the presenter's onBind.
     */
    public void onGeneratorFail2() {

        mCallback.onBind(mAdjustViews);
    }

    @Override
    public void bind(AdModel data, ViewContainer views, Presenter callback) {
        this.mAdData = data;
        this.mAdjustViews = views;
        this.mCallback = callback;
        DspRender adData = data.getAdBean();
        if (adData != null && adData.getDataInfos() != null) {
            mAdsInfo = adData.getDataInfos().ad_data;
        }

        // Unlike a missing view, a missing bean or base layout ends bind without any presenter
        // call.
        if (adData == null || !adData.hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.d(TAG, "[CircleIconAdjust] adjust(): has no mtbbaselayout");
            }
            return;
        }

        SparseArray<View> sparseArray = views.getViews();
        if (sparseArray == null) {
            if (DEBUG) {
                LogUtils.d(TAG, "[CircleIconAdjust] adjust(): has no adapter views");
            }
            callback.onBind(views);
            return;
        }
        // Only key 0 is adjusted; a null view there goes straight to onBind.
        View adjustView = sparseArray.get(0);
        if (adjustView != null) {
            postAdjust(adData.getBaseLayout(), adjustView);
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[CircleIconAdjust] adjust(): has no adapter views");
            }
            callback.onBind(views);
        }
    }
}
