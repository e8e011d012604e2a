/*
 * Groups static entry points for ad reporting and loading. Reporter forwards each event to
 * AnalyticsReporter; logImpression first reads page and load fields from the KitRequest and
 * AdLoadParams and logs them when debugging is on. Loader.load builds a NativePageTask and calls
 * requestAsync on it. The only state is the debug flag.
 */
package com.renvozo.business.ads.meitu.report;

import com.renvozo.business.ads.core.data.StartupPageIdHelper;
import android.net.Uri;

import com.renvozo.business.ads.analytics.avro.AdAnalyticsParams;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.listener.ResponseListener;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.nativepage.NativePageTask;
import com.renvozo.business.ads.meitu.report.track.AnalyticsReporter;

import java.util.Map;

public final class MeituAdsLogger {
    /**
     * Read once from LogUtils.DEBUG when the class initialises and never reassigned here.
     */
    private static boolean sDebug = LogUtils.DEBUG;

    public static final class Reporter {
        /**
         * 广告位 曝光上报
         */
        public static void logImpression(KitRequest kitRequest, AdsInfoBean bean, AdLoadParams loadParams) {
            // Every value passed on comes from these two objects, so if either is null nothing is
            // reported and only a debug line is written. bean is not checked here, but
            // logMeituImpression2 reads its report_info field.
            if (kitRequest != null && loadParams != null) {
                String pageId = kitRequest.getPageId();
                String pageType = kitRequest.getPageType();
                String uploadSaleType = loadParams.getUploadSaleType();
                String adLoadType = loadParams.getAdLoadType();
                String adNetworkId = loadParams.getDspName();
                // logMeituImpression2 replaces this with -1 unless the page id is exactly
                // "startup_page_id".
                int launchType = StartupPageIdHelper.getPageIdByKey(kitRequest.getPageId());
                if (sDebug) {
                    LogUtils.error("KitDataManager", "[logMeituImpression] 上报impression, pageId : "
                            + pageId + ", pageType : " + pageType + ", saleType : "
                            + uploadSaleType + ", adLoadType : " + adLoadType + ", adNetworkId : "
                            + adNetworkId + ", dataType : " + kitRequest.getDataType()
                            + ", position : " + kitRequest.getAdType());
                }
                // adId and adIdeaId come from loadParams, not from the bean.
                AnalyticsReporter.logMeituImpression2(bean, pageType, pageId, uploadSaleType, adLoadType, launchType, adNetworkId, loadParams.getAdId(), loadParams.getAdIdeaId());
            } else {
                if (sDebug) {
                    LogUtils.error("KitDataManager", "meitu log kitRequest or loadParams is null ! can't log adpv and impression !");
                }
            }
        }

        /**
         * Arguments go through unchanged, so the caller supplies the analytics params and launch
         * type, which logImpression would otherwise derive.
         */
        public static void logNativePageImpression(String pageType, String pageId, AdAnalyticsParams adInfoEntity, String saleType, String adLoadType, int launchType, String dspName) {
            AnalyticsReporter.logNativePageImpression2(pageType, pageId, adInfoEntity, saleType, adLoadType, launchType, dspName);
        }

        /**
         * Same as logAdClickWithParams with null event params. logAdClick2 overwrites dsp with
         * loadParams.getDspName(), so dsp only shows up in the debug log.
         */
        public static void logAdClick(String eventClickId, String eventClickType, AdsInfoBean bean, KitRequest kitRequest, String dsp, AdLoadParams loadParams) {
            AnalyticsReporter.logAdClick2(eventClickId, eventClickType, bean, kitRequest, null, dsp, loadParams);
        }

        public static void logAdClickWithParams(String eventClickId, String eventClickType, AdsInfoBean bean, KitRequest kitRequest, Map eventParams, String dsp, AdLoadParams loadParams) {
            AnalyticsReporter.logAdClick2(eventClickId, eventClickType, bean, kitRequest, eventParams, dsp, loadParams);
        }

        /**
         * AnalyticsReporter joins the position, idea and event ids with underscores and uses the
         * result as the page id.
         */
        public static void logH5Impression(String positionId, String ideaId, String eventId, String dspName) {
            AnalyticsReporter.logH5Impression(positionId, ideaId, eventId, dspName);
        }

        /**
         * 播放器上报
         */
        public static void logPlayerClick(Uri uri, AdsInfoBean bean, KitRequest kitRequest, AdLoadParams loadParams) {
            // The event id and type are read from the uri's event_id and event_type query
            // parameters.
            AnalyticsReporter.logPlayerClick(uri, bean, kitRequest, loadParams);
        }
    }

    public static final class Loader {


        /**
         * 处理广告加载
         */
        public static void load(KitRequest request, String pageId, ResponseListener<LoadBean> callback) {
            // Each call creates a new NativePageTask, and the callback is handed to that task
            // instead of being called here.
            new NativePageTask(request, pageId, callback).requestAsync();
        }
    }


}
