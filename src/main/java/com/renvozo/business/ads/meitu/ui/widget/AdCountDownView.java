/*
 * Count-down view for the start-page ad, filling in the hooks that CountDownView calls. The
 * count-down length comes from AdsDurationHelper for the ad data. The splash delay is read from
 * SettingsManager under the "meitu" key. A skip is reported through MeituAdsLogger as a
 * "startpage_skip" click together with the ad data and load params.
 */
package com.renvozo.business.ads.meitu.ui.widget;

import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.AdsDurationHelper;
import android.content.Context;
import android.view.ViewGroup;

import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.CountDownView;
import com.renvozo.business.ads.core.view.WindowAttachPresenter;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;

public class AdCountDownView extends CountDownView<AdsInfoBean> implements WindowAttachPresenter {

    private static final boolean DEBUG = LogUtils.DEBUG;

    public AdCountDownView(Context context, ViewGroup outerContainer, AdsInfoBean adData, KitRequest adConf, AdLoadParams loadParams) {
        super(context, outerContainer, adData, adConf, loadParams);
    }

    /**
     * A skip is logged as a click with the fixed name "startpage_skip" and value "2", plus the ad
     * data, the DSP name and the load params.
     */
    @Override
    protected void onSkip() {
        if (DEBUG) {
            LogUtils.print("MeituCountDownView", "Report sdk count downview clicked");
        }
        // adData is cast to KitRequest here, so the base class must be given a KitRequest for the
        // ad configuration.
        MeituAdsLogger.Reporter.logAdClick("startpage_skip", "2", data, (KitRequest) adData, adData.getDspExactName(), loadParams);
    }

    /**
     * The delay depends only on the stored setting for "meitu", not on this ad's data.
     */
    @Override
    public double getSplashDelay() {
        return SettingsManager.getStartUpDelayTime("meitu");
    }

    @Override
    protected int getStartupCountMillsDuration() {
        if (DEBUG) {
            LogUtils.print("MeituCountDownView", "Sdk startup adEntity = " + data.toString());
        }

        // The length is the video duration that AdsDurationHelper derives from data, logged as
        // milliseconds.
        int startupCountMs = AdsDurationHelper.getVideoDuration(data);

        if (DEBUG) {
            LogUtils.print("MeituCountDownView", "Sdk count down view duration = " + startupCountMs + "ms");
        }
        return startupCountMs;
    }

}
