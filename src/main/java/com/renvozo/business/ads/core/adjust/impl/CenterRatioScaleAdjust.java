/*
 * Stretches an ad's view by one factor until it fills its base layout on both axes, centres it,
 * and passes the wrapped ad views to AdsAnimatorAgent to be shown. bind reads the base layout and
 * the view at key 0, postAdjust makes a GONE base INVISIBLE and posts a runnable on it, and the
 * runnable calls doAdjust once the base has a measured or declared size. State set in bind, such
 * as the presenter and container, is read later from that runnable. A finished adjustment reports
 * through onRelease, while a missing view array, key-0 view or size reports through onBind.
 */
package com.renvozo.business.ads.core.adjust.impl;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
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
import com.renvozo.business.ads.core.view.MtbBaseLayout;

public class CenterRatioScaleAdjust implements PresenterBinder {
    private static final boolean DEBUG = LogUtils.DEBUG;

    private AdModel mAdData;
    private Presenter mCallback;
    private ViewContainer mAdjustViews;
    private AdsInfoBean mAdsInfo;

    /**
     * Reset in postAdjust and set right before doAdjust in the runnable, so when two binds queue
     * two runnables before either runs, only the first adds the wrapper and the second skips it.
     */
    private boolean mIsDoneAdjustment = false;

    /**
     * 在layout.post中执行适配操作
     */
    private void postAdjust(MtbBaseLayout mtbBaseLayout, View view) {
        mIsDoneAdjustment = false;
        // Layout ignores GONE views and gives them no size, but still measures INVISIBLE ones, so
        // the base can be sized while hidden.
        if (mtbBaseLayout.getVisibility() == View.GONE) {
            if (DEBUG) {
                LogUtils.w("CenterRatioScaleAdjust", "[centerRatioScaleImageView] base is GONE, set INVISIBLE.");
            }
            mtbBaseLayout.setVisibility(View.INVISIBLE);
        }

        // Posting defers the check to a later UI-thread turn, after layout has had a chance to
        // measure the base.
        mtbBaseLayout.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.d("CenterRatioScaleAdjust", "[centerRatioScaleImageView] post Runnable, baseLayout getHeight:"
                            + mtbBaseLayout.getHeight() + ",  getWidth:" + mtbBaseLayout.getWidth());
                }
                // 尚未测量出宽高时，改用LayoutParams的宽高判断
                if (mtbBaseLayout.getHeight() == 0 && mtbBaseLayout.getWidth() == 0) {
                    // The declared size is only used to tell whether any size exists at all; only
                    // both values being exactly zero counts as failure, and negative constants
                    // such as MATCH_PARENT pass.
                    int paramsHeight = mtbBaseLayout.getLayoutParams().height;
                    int paramsWidth = mtbBaseLayout.getLayoutParams().width;
                    if (DEBUG) {
                        LogUtils.e("CenterRatioScaleAdjust", "[centerRatioScaleImageView] post Runnable, use params :"
                                + "\nparams height : " + paramsHeight + "\nparams width  : " + paramsWidth);
                    }
                    if (paramsHeight == 0 && paramsWidth == 0) {
                        if (DEBUG) {
                            LogUtils.e("CenterRatioScaleAdjust",
                                    "[centerRatioScaleImageView] params width height is 0, call onGeneratorFail().");
                        }
                        // mAdsInfo can be null when bind found no data infos; the runnable returns
                        // after onAdjustFail so no views are added.
                        AdAnalytics.reportWidthHeightNotObtain(mAdsInfo);
                        onAdjustFail();
                        return;
                    } else {
                        if (DEBUG) {
                            LogUtils.d("CenterRatioScaleAdjust", "[centerRatioScaleImageView] run post, mIsDoneAdjustment : "
                                    + mIsDoneAdjustment);
                        }
                        if (!mIsDoneAdjustment) {
                            mIsDoneAdjustment = true;
                            doAdjust(mtbBaseLayout, view);
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d("CenterRatioScaleAdjust", "[centerRatioScaleImageView] run post, mIsDoneAdjustment : "
                                + mIsDoneAdjustment);
                    }
                    if (!mIsDoneAdjustment) {
                        mIsDoneAdjustment = true;
                        doAdjust(mtbBaseLayout, view);
                    }
                }
            }
        });
    }

    /**
     * Failure path: hands the views back through onBind and does not restore visibility, so the
     * base may stay INVISIBLE.
     */
    private void onAdjustFail() {
        mCallback.onBind(mAdjustViews);
    }

    private void doAdjust(MtbBaseLayout mtbBaseLayout, View view) {
        // Throws ClassCastException unless the view carries FrameLayout params; their width and
        // height are used as pixel sizes and must be positive explicit values.
        FrameLayout.LayoutParams backgroundLp = (FrameLayout.LayoutParams) view.getLayoutParams();

        int baseWidth = mtbBaseLayout.getWidth();
        int baseHeight = mtbBaseLayout.getHeight();
        int backgroundWidth = backgroundLp.width;
        int backgroundHeight = backgroundLp.height;
        float scaleHeight = (float) baseHeight / backgroundHeight;
        float scaleWidth = (float) baseWidth / backgroundWidth;
        // Picking the larger ratio leaves no gap on either axis. Example: base 720x1280 and view
        // 600x600 give scaleWidth 1.2 and scaleHeight about 2.133, so the view grows to 1280x1280.
        float scale = scaleHeight > scaleWidth ? scaleHeight : scaleWidth;

        if (DEBUG) {
            LogUtils.i("CenterRatioScaleAdjust", "[adjustCenterRatioScaleCallback] background 适配开始" + "\nbaseHeight         : "
                    + baseHeight + "\nbackgroundHeight   : " + backgroundHeight + "\nscale              : " + scale);
        }

        backgroundLp.height = Math.round(backgroundLp.height * scale);

        backgroundLp.width = Math.round(backgroundLp.width * scale);

        // 缩放后与base尺寸一致时改为MATCH_PARENT
        if (baseHeight == backgroundLp.height) {
            // An axis whose scaled size equals the base exactly becomes MATCH_PARENT; in the
            // example the height 1280 does, and the width stays 1280 px, wider than the 720 px
            // base.
            backgroundLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (baseWidth == backgroundLp.width) {
            backgroundLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        // With CENTER the 560 px of extra width in the example is split into 280 px on each side.
        backgroundLp.gravity = Gravity.CENTER;
        view.setLayoutParams(backgroundLp);

        // The wrapper puts the ad container into one FrameLayout; the container must have no
        // parent yet, or addView throws IllegalStateException.
        FrameLayout secondContainer = new FrameLayout(mtbBaseLayout.getContext());
        secondContainer.addView(mAdjustViews.getContainer());

        // Visibility is restored before the views are handed over, reversing the INVISIBLE set in
        // postAdjust.
        mtbBaseLayout.setVisibility(View.VISIBLE);

        // This class never adds the wrapper to the base itself; placing it is left to this call,
        // which also gets the ad bean.
        AdsAnimatorAgent.addAdViewAndPlayAnimator(mtbBaseLayout, secondContainer, mAdData.getAdBean());

        // 渲染成功回调
        onAdjustSuccess();

        if (DEBUG) {
            LogUtils.e("CenterRatioScaleAdjust", "[adjustCenterRatioScaleCallback] onAdjustSuccess，回调success");
        }
    }

    private void onAdjustSuccess() {
        mCallback.onRelease(mAdjustViews);
    }

    @Override
    public void bind(AdModel data, ViewContainer views, Presenter callback) {
        if (DEBUG) {
            LogUtils.d("CenterRatioScaleAdjust", "[CenterRatioScaleAdjust] adjust()");
        }
        this.mAdData = data;
        this.mAdjustViews = views;
        this.mCallback = callback;
        DspRender adData = mAdData.getAdBean();
        if (adData != null && adData.getDataInfos() != null) {
            mAdsInfo = adData.getDataInfos().ad_data;
        }

        // No base layout means no target size, and bind returns without calling onBind or
        // onRelease.
        if (!adData.hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.e("CenterRatioScaleAdjust", "[adjust] CenterRatioScaleAdjust do not have MtbBaseLayout !");
            }
            return;
        }

        SparseArray<View> sparseArray = views.getViews();
        if (sparseArray == null) {
            if (DEBUG) {
                LogUtils.e("CenterRatioScaleAdjust", "[adjust] CenterRatioScaleAdjust getRawAdjustView is null !");
            }
            callback.onBind(views);
            return;
        }
        // Only the view at key 0 is resized; a missing view there is reported through onBind.
        View adjustView = sparseArray.get(0);
        if (adjustView != null) {
            postAdjust(adData.getBaseLayout(), adjustView);
        } else {
            if (DEBUG) {
                LogUtils.e("CenterRatioScaleAdjust", "[adjust] sparseArray get view is null !");
            }
            callback.onBind(views);
        }
    }
}
