/*
 * Receives the outcome of the DSP ad data download that LoadResponseHandler starts for sale type
 * 4. On failure it marks the session failed and reports the error code. On success it writes the
 * ad ids into the shared AdLoadParams and sets the video duration. It then copies the tracking URL
 * and the click tracking URL of the first ad_idea_id_infos entry into the ad data and its render
 * elements. Finally it saves prefetch consumption under today's date and tells the session of
 * success. Unlike CacheLoadCallback, it makes no database insert of the ad data.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.data.net.task.AdsLoadHelper;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

import java.net.HttpURLConnection;

class DspCacheCallback implements AdsLoadHelper.DownloadCallback {

    /**
     * Reuses the session's tag so DSP callback logs interleave with the AdLoadSession logs.
     */
    private static final String TAG = "AdLoadSession";

    final LoadResponseHandler responseHandler;

    final LoadBean loadBean;

    /**
     * Taken just before downloadAdData is called, and handed to reportMaterial2 with the outcome.
     */
    final long startTime;

    final AdsInfoBean adsInfoBean;

    DspCacheCallback(LoadResponseHandler responseHandler, LoadBean loadBean, long startTime, AdsInfoBean adsInfoBean) {
        this.responseHandler = responseHandler;
        this.loadBean = loadBean;
        this.startTime = startTime;
        this.adsInfoBean = adsInfoBean;
    }

    @Override
    public void onFailed(int position, AdDataInfosBean dataBean, int imageDownloadFailErrorCode) {
        // A failure with a null dataBean is dropped without notifying the session or reporting.
        if (dataBean != null) {
            if (AdLoadSession.debugEnabled) {
                LogUtils.d(TAG, "load1 cacheFail, call onLoadFailed" + " positionId = " + position);
            }
            responseHandler.adLoadSession.onLoadFailed(responseHandler.adLoadParams);
            // 打点:下载物料失败
            AdAnalytics.reportMaterial2(responseHandler.adLoadParams.getDspName(), position, startTime, responseHandler.adLoadParams.getUploadSaleType(), adsInfoBean, imageDownloadFailErrorCode);
        }
    }

    @Override
    public void onSuccess(int position, AdDataInfosBean dataBean, boolean isSuccessFromCache) {
        if (dataBean != null) {
            if (AdLoadSession.debugEnabled) {
                LogUtils.info(TAG, "load1 cacheSuccess " + " positionId = " + position + " isPrefetch = " + responseHandler.adLoadParams.isPrefetch() + ", ad_idea_id = " + dataBean.ad_idea_id + " , isSuccessFromCache : " + isSuccessFromCache);
            }
            // 保存 adId 和 ad_idea_id 到 AdLoadParams
            responseHandler.adLoadParams.setAdId(loadBean.ad_id);
            responseHandler.adLoadParams.setAdIdeaId(dataBean.ad_idea_id);
            // Duration and tracking_url are only set when ad_data exists. The render element block
            // below checks ad_data again before it reads render_info.
            if (dataBean.ad_data != null) {
                dataBean.ad_data.duration = MaterialCacheUtils.getVideoDuration(dataBean.ad_data);
                if (AdLoadSession.debugEnabled) {
                    LogUtils.info(TAG, "load1 onResponse, SALE_TYPE_MT_DSP, dataBean.ad_data.duration = [" + dataBean.ad_data.duration + "]");
                }

                // 在完成物料下载后，用于替换上报链接
                if (!CollectionUtils.isEmptyList(loadBean.ad_idea_id_infos)) {
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.info(TAG, "load1 downloadMaterial onCacheSuccess 替换用到的AdDataInfosBean的tracking_url & click_tracking_url");
                    }
                    // Only the first idea entry is used. For example, with two entries, the second
                    // one's tracking_url is never copied.
                    dataBean.ad_data.tracking_url = loadBean.ad_idea_id_infos.get(0).tracking_url;
                }
            }

            // This check confirms that ad_idea_id_infos is non-empty, since both the log and
            // the loop call get(0) on it.
            if (dataBean.ad_data != null && dataBean.ad_data.render_info != null && !CollectionUtils.isEmptyList(dataBean.ad_data.render_info.elements)
                    && !CollectionUtils.isEmptyList(loadBean.ad_idea_id_infos)) {
                if (AdLoadSession.debugEnabled) {
                    LogUtils.info(TAG, "load1 onResponse, SALE_TYPE_MT_DSP, elements size = [" + dataBean.ad_data.render_info.elements.size() + "], click_tracking_url = [" + loadBean.ad_idea_id_infos.get(0).click_tracking_url.toString() + "]");
                }
                // Each non-null element receives the same click_tracking_url value from the first
                // idea entry. Null elements are skipped, and the loop does not run when there are
                // no elements.
                for (RenderInfoBean.ElementsBean elementsBean : dataBean.ad_data.render_info.elements) {
                    if (elementsBean != null) {
                        elementsBean.click_tracking_url = loadBean.ad_idea_id_infos.get(0).click_tracking_url;
                    }
                }
            }

            // 若是预拉取，保存消耗信息
            if (responseHandler.adLoadParams.isPrefetch()) {
                // Prefetch consumption here is keyed by today's date rather than by loadBean.date
                // as in CacheLoadCallback, and the downloaded dataBean is passed along too.
                PrefetchCache.saveMtDspPrefetchInfo(responseHandler.adLoadParams, TimeUtils.todayDate(), dataBean);
            }
            // The session hears of success whether the data came from cache or not. Only the
            // material report below is skipped for cache hits.
            responseHandler.adLoadSession.onLoadSuccess(responseHandler.adLoadParams, dataBean);
            // 若是从本地缓存读取，不用打点；否则需打点
            if (!isSuccessFromCache) {
                if (AdLoadSession.debugEnabled) {
                    LogUtils.info(TAG, "load1 onResponse 准备上报material， position : " + position + " , dspName : " + responseHandler.adLoadParams.getDspName());
                }
                // 打点:下载物料成功
                AdAnalytics.reportMaterial2(responseHandler.adLoadParams.getDspName(), position, startTime, responseHandler.adLoadParams.getUploadSaleType(), adsInfoBean, HttpURLConnection.HTTP_OK);
            }
        }
    }
}
