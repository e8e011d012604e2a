/*
 * Startup countdown view for Baidu ads whose length comes from the splash duration setting and
 * whose skip handler only logs.
 */
package com.renvozo.business.ads.baidu;

import com.renvozo.business.ads.core.data.SettingsManager;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.CountDownView;

public class BaiduCountDownView extends CountDownView<Object> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public BaiduCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduCountDownView(Context context, ViewGroup parent, Object cpmData, AbsRequest request, AdLoadParams loadParams) {
        super(context, parent, cpmData, request, loadParams);
    }

    @Override
    protected void onSkip() {
        if (DEBUG) {
            LogUtils.d("", "Report baidu count downview clicked");
        }
    }

    @Override
    protected int getStartupCountMillsDuration() {
        long splashDuration = SettingsManager.getSplashDuration();
        if (DEBUG) {
            LogUtils.d("", "Splash delay for dfp splashDuration = " + splashDuration);
        }
        // Narrows the long setting to int, so values above Integer.MAX_VALUE milliseconds would
        // wrap.
        return (int) splashDuration;
    }
}
