/*
 * A splash-screen countdown view for ads rendered through the dfp path. It logs a skip as a click
 * report through DfpAnalytics and takes its countdown length from the settings' splash duration.
 */
package com.renvozo.business.ads.dfp.widget;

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
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.data.analytics.DfpAnalytics;

/**
 * dfp渲染的开屏自定义view
 */
public class DfpCountDownView extends CountDownView<Object> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public DfpCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DfpCountDownView(Context context, ViewGroup adContainer, AbsRequest request, AdLoadParams loadParams) {
        // The third superclass argument is passed as null for every view built this way.
        super(context, adContainer, null, request, loadParams);
    }

    @Override
    protected void onSkip() {
        // A skip is reported with the "startpage_skip" label and "2". adData must hold a
        // DfpRequest here, or the cast throws ClassCastException.
        DfpAnalytics.logAdClickFromReport("startpage_skip", "2", (DfpRequest) adData, adData.getDspExactName());
    }

    @Override
    protected int getStartupCountMillsDuration() {
        long splashDelay = SettingsManager.getSplashDuration();
        if (DEBUG) {
            LogUtils.debug("DfpCountDownView", "Splash delay for dfp splashDuration = " + splashDelay);
        }
        // The long setting is narrowed to int milliseconds, so it has to fit in int range.
        return (int) splashDelay;
    }

}
