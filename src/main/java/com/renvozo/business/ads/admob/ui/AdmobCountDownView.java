/*
 * A countdown view for the Admob startup slot. It inherits all timing and drawing from
 * CountDownView and overrides only the skip hook, which only logs, and the duration, which comes
 * from the splash-duration setting.
 */
package com.renvozo.business.ads.admob.ui;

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

/**
 * admob 开屏跳转View
 *
 */
public class AdmobCountDownView extends CountDownView<Object> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public AdmobCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmobCountDownView(Context context, ViewGroup group, Object positionId, AbsRequest request, AdLoadParams params) {
        super(context, group, positionId, request, params);
    }

    /**
     * Only writes a debug log; nothing else happens here when the countdown is skipped.
     */
    @Override
    protected void onSkip() {
        if (DEBUG) {
            LogUtils.d("", "Report baidu count downview clicked");
        }
    }

    @Override
    protected int getStartupCountMillsDuration() {
        // Read from SettingsManager on each call. The long value is narrowed to int milliseconds,
        // so anything above Integer.MAX_VALUE would wrap.
        long splashDuration = SettingsManager.getSplashDuration();
        if (DEBUG) {
            LogUtils.d("", "Splash delay for dfp splashDuration = " + splashDuration);
        }
        return (int) splashDuration;
    }
}
