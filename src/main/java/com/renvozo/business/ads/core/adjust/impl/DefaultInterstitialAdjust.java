/*
 * Sets the first adapter view of an interstitial to a fixed share of the screen width, with its
 * height at a fixed multiple of that width, then reports through onRelease. A missing view array
 * or key-0 view reports through onBind instead.
 */
package com.renvozo.business.ads.core.adjust.impl;

import android.util.SparseArray;
import android.view.View;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.presenter.AdModel;
import com.renvozo.business.ads.core.presenter.Presenter;
import com.renvozo.business.ads.core.presenter.PresenterBinder;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.c.interstitial.InterstitialData;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

/**
 * 对xml布局进行补充属性的调整
 * 
 */
public class DefaultInterstitialAdjust implements PresenterBinder {

    private static final boolean DEBUG = LogUtils.DEBUG;

    @Override
    public void bind(AdModel adModel, ViewContainer container, Presenter callback) {

        if (DEBUG) {
            LogUtils.d("DefaultInterstitialAdjust", "[DefaultInterstitialAdjust] adjust()");
        }
        boolean isFullScreen = false;

        if (adModel instanceof InterstitialData) {
            InterstitialData data = (InterstitialData) adModel;
            isFullScreen = "ui_type_interstitial_full_screen".equals(data.getUiType());
        }
        if (DEBUG) {
            LogUtils.d("DefaultInterstitialAdjust", "adjustViews isFullScreen = " + isFullScreen);
        }

        // Example: a 1080 px screen gives realWidth (int)(1080 × 0.734375) = 793, and the height
        // below becomes (int)(793 × 1.3319149) = 1056.
        int screenWidth = ScreenUtils.getScreenWidth(AdsGlobalConfig.getContext());
        float image_width = 0.734375f;

        int realWidth = (int) (screenWidth * image_width);
        // Without a base layout, bind returns before touching any view and calls neither presenter
        // method.
        if (!adModel.getAdBean().hasBaseLayout()) {
            if (DEBUG) {
                LogUtils.d("DefaultInterstitialAdjust", "[DefaultInterstitialAdjust] adjust(): has no mtbbaselayout");
            }
            return;
        }
        SparseArray<View> sparseArray = container.getViews();
        if (sparseArray == null) {
            if (DEBUG) {
                LogUtils.d("DefaultInterstitialAdjust", "[DefaultInterstitialAdjust] adjust(): has no adapter views");
            }
            callback.onBind(container);
            return;
        }

        View imageLayout = sparseArray.get(0);
        if (imageLayout != null) {
            // The layout params are changed in place, so the view must already have non-null
            // params or this throws NullPointerException.
            imageLayout.getLayoutParams().width = realWidth;
            imageLayout.getLayoutParams().height = (int) (realWidth * 1.3319149f);
            if (DEBUG) {
                LogUtils.d("DefaultInterstitialAdjust", "[ABTest] screenWidth = " + screenWidth + ", realWidth = " + realWidth + ", ImageView height = "
                        + 1.3319149f * realWidth);
            }
            // 更新宽高
            imageLayout.setLayoutParams(imageLayout.getLayoutParams());
            // setLayoutParams above asks for a new layout pass with the changed size before the
            // presenter is told.
            callback.onRelease(container);
        } else {
            if (DEBUG) {
                LogUtils.d("DefaultInterstitialAdjust", "[DefaultInterstitialAdjust] adjust(): has no adapter views");
            }
            callback.onBind(container);
        }
    }
}
