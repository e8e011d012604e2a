/*
 * Resizes an ad's background view by one common factor so it fills its base layout, centres it,
 * and attaches the ad's views plus an ad-text layout to the base. bind takes the base layout from
 * the model's ad bean and the view at key 0 from the container. postAdjust turns a GONE base
 * INVISIBLE and posts a runnable on it, and that runnable calls doAdjust once a size is known. The
 * fields bind sets are read again when the runnable runs, so a second bind before then changes
 * which presenter and container get the result. doAdjust ends in the presenter's onRelease; a
 * missing view array, key-0 view or size leads to onBind instead.
 */
package com.renvozo.business.ads.core.adjust.impl;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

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

public class CenterRatioAdLogoAdjust implements PresenterBinder {
    private static final String TAG = "CenterRatioScaleAdjust";
    private static final boolean DEBUG = LogUtils.DEBUG;

    private AdModel mAdData;
    private Presenter mCallback;
    private ViewContainer mAdjustViews;
    private AdsInfoBean mAdsInfo;

    /**
     * Cleared at each postAdjust and set just before doAdjust inside the runnable, so if several
     * runnables are queued before any runs, only the first one resizes and adds views and the rest
     * do nothing.
     */
    private boolean mIsDoneAdjustment = false;

    /**
     * 在layout.post中执行适配操作
     */
    private void postAdjust(MtbBaseLayout mtbBaseLayout, View view) {
        mIsDoneAdjustment = false;
        // A GONE view is skipped by layout and keeps a zero size, while an INVISIBLE one is still
        // measured and laid out, so the base gets real dimensions without being shown too early.
        if (mtbBaseLayout.getVisibility() == View.GONE) {
            if (DEBUG) {
                LogUtils.w(TAG, "[centerRatioScaleImageView] base is GONE, set INVISIBLE.");
            }
            mtbBaseLayout.setVisibility(View.INVISIBLE);
        }

        // The runnable goes on the UI thread's queue and runs after the current pass, which gives
        // layout a chance to assign the base its width and height first.
        mtbBaseLayout.post(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.d(TAG, "[centerRatioScaleImageView] post Runnable, baseLayout getHeight:"
                            + mtbBaseLayout.getHeight() + ",  getWidth:" + mtbBaseLayout.getWidth());
                }
                // 尚未测量出宽高时，改用LayoutParams的宽高判断
                if (mtbBaseLayout.getHeight() == 0 && mtbBaseLayout.getWidth() == 0) {
                    // Declared sizes are only a fallback test: the base counts as sizeless only
                    // when both are exactly zero. MATCH_PARENT and WRAP_CONTENT are negative, so
                    // they pass this test.
                    int paramsHeight = mtbBaseLayout.getLayoutParams().height;
                    int paramsWidth = mtbBaseLayout.getLayoutParams().width;
                    if (DEBUG) {
                        LogUtils.e(TAG, "[centerRatioScaleImageView] post Runnable, use params :"
                                + "\nparams height : " + paramsHeight + "\nparams width  : " + paramsWidth);
                    }
                    if (paramsHeight == 0 && paramsWidth == 0) {
                        if (DEBUG) {
                            LogUtils.e(TAG, "[centerRatioScaleImageView] params width height is 0, call onGeneratorFail().");
                        }
                        // mAdsInfo may still be null here if bind found no data infos; after
                        // reporting, the presenter is told through onBind and the runnable stops.
                        AdAnalytics.reportWidthHeightNotObtain(mAdsInfo);
                        onAdjustFail();
                        return;
                    } else {
                        if (DEBUG) {
                            LogUtils.d(TAG, "[centerRatioScaleImageView] run post, mIsDoneAdjustment : "
                                    + mIsDoneAdjustment);
                        }
                        if (!mIsDoneAdjustment) {
                            mIsDoneAdjustment = true;
                            doAdjust(mtbBaseLayout, view);
                        }
                    }
                } else {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[centerRatioScaleImageView] run post, mIsDoneAdjustment : "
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
     * Failure path: only calls onBind and leaves visibility alone, so a base that postAdjust
     * switched from GONE stays INVISIBLE.
     */
    private void onAdjustFail() {
        mCallback.onBind(mAdjustViews);
    }

    private void doAdjust(MtbBaseLayout mtbBaseLayout, View view) {
        // The cast needs FrameLayout params on the view, or it throws ClassCastException. Their
        // width and height are used as pixel sizes, so they must be positive explicit values for
        // the ratios below to make sense.
        FrameLayout.LayoutParams backgroundLp = (FrameLayout.LayoutParams) view.getLayoutParams();

        int baseWidth = mtbBaseLayout.getWidth();
        int baseHeight = mtbBaseLayout.getHeight();
        int backgroundWidth = backgroundLp.width;
        int backgroundHeight = backgroundLp.height;
        float scaleHeight = (float) baseHeight / backgroundHeight;
        float scaleWidth = (float) baseWidth / backgroundWidth;
        // The larger ratio makes the view at least as large as the base on both axes. Example:
        // base 1080x1920 and view 720x1080 give scaleWidth 1.5 and scaleHeight about 1.778, so the
        // view becomes 1280x1920.
        float scale = scaleHeight > scaleWidth ? scaleHeight : scaleWidth;

        if (DEBUG) {
            LogUtils.i(TAG, "[adjustCenterRatioScaleCallback] background 适配开始" + "\nbaseHeight         : "
                    + baseHeight + "\nbackgroundHeight   : " + backgroundHeight + "\nscale              : " + scale);
        }

        backgroundLp.height = Math.round(backgroundLp.height * scale);

        backgroundLp.width = Math.round(backgroundLp.width * scale);

        // 缩放后与base尺寸一致时改为MATCH_PARENT
        if (baseHeight == backgroundLp.height) {
            // When rounding lands exactly on the base size, MATCH_PARENT replaces the pixel value;
            // in the example the height 1920 becomes MATCH_PARENT while the width stays 1280.
            backgroundLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        if (baseWidth == backgroundLp.width) {
            backgroundLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        // CENTER splits the overflow evenly, so the 1280 px view in the example extends 100 px
        // past each side of the base.
        backgroundLp.gravity = Gravity.CENTER;
        view.setLayoutParams(backgroundLp);

        // The wrapper lets the container go into the base as one child; addView throws
        // IllegalStateException if the container already has a parent.
        FrameLayout secondContainer = new FrameLayout(mtbBaseLayout.getContext());
        secondContainer.addView(mAdjustViews.getContainer());
        // Both children are appended after any the base already holds, with the ad-text layout
        // last so it is drawn above the ad.
        mtbBaseLayout.addView(secondContainer);

        // 添加广告文字标识布局
        mtbBaseLayout.addView(new AdTextLayoutGenerator().generateAdTextLayout(mtbBaseLayout, mtbBaseLayout));

        // Shown only after the views are attached, which also undoes the INVISIBLE set in
        // postAdjust.
        mtbBaseLayout.setVisibility(View.VISIBLE);

        // 渲染成功回调
        onAdjustSuccess();

        if (DEBUG) {
            LogUtils.e(TAG, "[adjustCenterRatioScaleCallback] onAdjustSuccess，回调success");
        }
    }

    private void onAdjustSuccess() {
        mCallback.onRelease(mAdjustViews);
    }

    @Override
    public void bind(AdModel data, ViewContainer views, Presenter callback) {
        this.mAdData = data;
        this.mAdjustViews = views;
        this.mCallback = callback;
        DspRender adData = mAdData.getAdBean();
        if (adData != null && adData.getDataInfos() != null) {
            mAdsInfo = adData.getDataInfos().ad_data;
        }

        // Without a base layout there is nothing to size against, and bind returns without calling
        // either presenter method.
        if (!adData.hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.e(TAG, "[adjust] CenterRatioScaleAdjust do not have MtbBaseLayout !");
            }
            return;
        }

        SparseArray<View> sparseArray = views.getViews();
        if (sparseArray == null) {
            if (DEBUG) {
                LogUtils.e(TAG, "[adjust] CenterRatioScaleAdjust getRawAdjustView is null !");
            }
            callback.onBind(views);
            return;
        }
        View adjustView = sparseArray.get(0);
        if (adjustView != null) {
            postAdjust(adData.getBaseLayout(), adjustView);
        } else {
            if (DEBUG) {
                LogUtils.e(TAG, "[adjust] sparseArray get view is null !");
            }
            callback.onBind(views);
        }
    }
}
