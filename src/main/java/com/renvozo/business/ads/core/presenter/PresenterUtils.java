/*
 * Static helpers for presenters. The size and resource helpers resolve through the global context
 * from AdsGlobalConfig, so they work only once that context is available.
 */
package com.renvozo.business.ads.core.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;

/**
 * Utilities for Presenters.
 */
public final class PresenterUtils {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public static final int dp2px(final float dp) {
        // When logging is on, the conversion runs twice, once for the log and once for the result.
        if (DEBUG) LogUtils.d("PresenterUtils", "[PresenterUtils] dp2px(): dp = " + ScreenUtils.dpToPx(AdsGlobalConfig.getContext(),
                dp));
        return ScreenUtils.dpToPx(AdsGlobalConfig.getContext(), dp);
    }

    public static final int getMeasureHeight(final View view) {
        // Both specs are UNSPECIFIED, so the result is the view's own desired height with no
        // parent limit, taken before any layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (DEBUG) LogUtils.d("PresenterUtils", "[PresenterUtils] getMeasureHeight(): " + view.getMeasuredHeight());
        return view.getMeasuredHeight();
    }

    public static final Bitmap decodeResourceBitmap(final int resId) {
        return BitmapFactory.decodeResource(AdsGlobalConfig.getContext().getResources(), resId);
    }

    public static final String getString(final Object message) {
        if (DEBUG) LogUtils.d("PresenterUtils", "[PresenterUtils] getString(): " + message);
        // Null becomes an empty string rather than the text "null".
        return message == null ? "" : message.toString();
    }

}
