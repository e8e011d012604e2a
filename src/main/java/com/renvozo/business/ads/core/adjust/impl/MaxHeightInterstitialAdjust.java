/*
 * Fits the first adapter view of an interstitial into the base layout's maximum height, leaving
 * room for the ad-tag view at key 1, and sets the width from that height by a fixed ratio. The
 * presenter gets onRelease after resizing, or onBind when views or a usable maximum height are
 * missing.
 */
package com.renvozo.business.ads.core.adjust.impl;

import android.util.SparseArray;
import android.view.View;

import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterBinder;
import com.renvozo.business.ads.core.presenter.PresenterUtils;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

/**
 * 对xml布局进行补充属性的调整
 */
public class MaxHeightInterstitialAdjust implements PresenterBinder {

    private static final boolean DEBUG = LogUtils.DEBUG;

    @Override
    public void bind(AdModel adModel, ViewContainer container, Presenter callback) {
        if (DEBUG) {
            LogUtils.d("MaxHeightInterstitialAdjust", "[MaxHeightInterstitialAdjust] adjust()");
        }

        if (!adModel.getAdBean().hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.d("MaxHeightInterstitialAdjust", "[MaxHeightInterstitialAdjust] adjust(): has no mtbbaselayout");
            }
            // With no base layout there is nothing to size against, and neither presenter method
            // is called.
            return;
        }

        MtbBaseLayout baseLayout = adModel.getAdBean().getBaseLayout();

        if (DEBUG) {
            LogUtils.d("MaxHeightInterstitialAdjust", "[ABTest] maxHeight = " + baseLayout.getMaxHeight());
        }
        SparseArray<View> sparseArray = container.getViews();
        if (sparseArray == null) {
            if (DEBUG) {
                LogUtils.d("MaxHeightInterstitialAdjust", "[MaxHeightInterstitialAdjust] adjust(): has no adapter views");
            }
            callback.onBind(container);
            return;
        }
        View imageLayout = sparseArray.get(0);
        View adTagLayout = sparseArray.get(1);

        // Both the image view and the ad-tag view are needed, and a maximum height of 1 or less
        // counts as unset, so onBind is called.
        if (baseLayout.getMaxHeight() > 1 && imageLayout != null && adTagLayout != null) {
            float maxHeight = baseLayout.getMaxHeight();
            if (DEBUG) {
                LogUtils.d("MaxHeightInterstitialAdjust", "[MaxHeightInterstitialAdjust] adjust(): maxHeight = " + maxHeight);
            }

            // 可用高度减去广告标识布局高度和2dp
            int realHeight = (int) (maxHeight - PresenterUtils.getMeasureHeight(adTagLayout)) - ScreenUtils.dpToPx(baseLayout.getContext(), 2.0f);
            // Example: maxHeight 1600, a measured tag height of 60 and 2 dp converting to 6 px
            // give realHeight (int)(1600 - 60) - 6 = 1534.
            imageLayout.getLayoutParams().height = realHeight;
            // The width follows the height; with 1534 it is (int)(1534 / 1.3319149) = 1151.
            imageLayout.getLayoutParams().width = (int) (realHeight / 1.3319149f);
            // 更新宽高
            imageLayout.setLayoutParams(imageLayout.getLayoutParams());
            // onRelease is called before the debug log, so the log shows the sizes as set here.
            callback.onRelease(container);
            if (DEBUG) {
                LogUtils.d("MaxHeightInterstitialAdjust", "[ABTest] realWidth = " + imageLayout.getLayoutParams().width + ", ImageView height = " + imageLayout.getLayoutParams().height);
            }
        } else {
            if (DEBUG) {
                LogUtils.d("MaxHeightInterstitialAdjust", "[MaxHeightInterstitialAdjust] adjust(): has no adapter views");
            }
            callback.onBind(container);
        }
    }
}
