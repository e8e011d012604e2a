/*
 * Splash-screen countdown button for Tencent ads. Its length comes from the splash duration in
 * SettingsManager, and skipping only writes a debug log.
 */
package com.renvozo.business.ads.tencent;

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
 * 腾讯广告的开屏倒计时按钮.
 */
public class TencentCountDownView extends CountDownView<Object> {

    private static final boolean DEBUG = LogUtils.isEnabled;

    public TencentCountDownView(Context context, ViewGroup containerView, Object splashView, AbsRequest request, AdLoadParams loadParams) {
        super(context, containerView, splashView, request, loadParams);
    }

    public TencentCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSkip() {
        if (DEBUG) {
            LogUtils.debug("", "Report baidu count downview clicked");
        }
    }

    @Override
    protected int getStartupCountMillsDuration() {
        // The long setting is narrowed to int, so a value beyond the int range wraps. No other
        // conversion is applied before it is returned as the duration.
        long contDownSecond = SettingsManager.getSplashDuration();
        if (DEBUG) {
            LogUtils.debug("", "Splash delay for dfp splashDuration = " + contDownSecond);
        }
        return (int) contDownSecond;
    }
}
