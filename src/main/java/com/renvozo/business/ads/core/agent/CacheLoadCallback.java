/*
 * Receives the outcome of the material download that LoadResponseHandler starts for sale types 1
 * and 2, and completes the session. On failure it marks the session failed and reports the
 * download error code. On success it writes the ad ids into the handler's shared AdLoadParams and
 * records prefetch consumption. It then swaps in stored tracking URLs, saves the ad data with its
 * video duration, and only after that tells the session of success. The ids must be set first
 * because the index lookup reads them back from the same params.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.AdIndexInfoDBManager;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.data.net.task.AdsLoadHelper;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.net.HttpURLConnection;

/**
 * MT SDK缓存物料回调
 */
class CacheLoadCallback implements AdsLoadHelper.DownloadCallback {

    /**
     * Reuses the session's tag so callback output lines up with the AdLoadSession logs.
     */
    private static final String TAG = "AdLoadSession";

    final LoadResponseHandler responseHandler;

    final LoadBean loadBean;

    /**
     * Taken just before downloadMaterial is called, and passed to reportMaterial2 with each
     * outcome.
     */
    final long startTime;

    /**
     * Reporting bean chosen by LoadResponseHandler: either the first returned ad's ad_data, or a
     * stub holding only the response's ad_join_id.
     */
    final AdsInfoBean adsInfoBean;

    CacheLoadCallback(LoadResponseHandler responseHandler, LoadBean loadBean, long startTime, AdsInfoBean adsInfoBean) {
        this.responseHandler = responseHandler;
        this.loadBean = loadBean;
        this.startTime = startTime;
        this.adsInfoBean = adsInfoBean;
    }

    @Override
    public void onFailed(int position, AdDataInfosBean dataBean, int imageDownloadFailErrorCode) {
        if (AdLoadSession.debugEnabled) {
            LogUtils.d(TAG, "load1 onCacheFailed 缓存失败, call onLoadFailed" + " positionId = " + position + "\ndataBean : " + dataBean);
        }
        // When dataBean is null, the failure is ignored: the session is not notified and nothing
        // is reported.
        if (dataBean != null) {
            if (AdLoadSession.debugEnabled) {
                LogUtils.d(TAG, "load1 onCacheFailed, call onLoadFailed" + " positionId = " + position);
            }
            responseHandler.adLoadSession.onLoadFailed(responseHandler.adLoadParams);
            // 打点:下载物料失败
            AdAnalytics.reportMaterial2(responseHandler.adLoadParams.getDspName(), position, startTime, responseHandler.adLoadParams.getUploadSaleType(), adsInfoBean, imageDownloadFailErrorCode);
        }
    }

    @Override
    public void onSuccess(int position, AdDataInfosBean dataBean, boolean isSuccessFromCache) {
        if (AdLoadSession.debugEnabled) {
            LogUtils.info(TAG, "load1 onCacheSuccess 缓存成功 " + " \npositionId = " + position + "\nisPrefetch = " + responseHandler.adLoadParams.isPrefetch() + "\nisSuccessFromCache : " + isSuccessFromCache + "\ndataBean : " + dataBean);
        }
        if (dataBean != null) {
            if (AdLoadSession.debugEnabled) {
                LogUtils.info(TAG, "load1 onCacheSuccess dataBean != null 缓存成功 \npositionId = " + position + "\nisPrefetch = " + responseHandler.adLoadParams.isPrefetch() + "\nad_idea_id = " + dataBean.ad_idea_id + "\nisSuccessFromCache : " + isSuccessFromCache + "\ndataBean : " + dataBean);
            }
            // 保存 adId 和 ad_idea_id 到 AdLoadParams
            responseHandler.adLoadParams.setAdId(loadBean.ad_id);
            // Both ids are set before the prefetch save and before getAdIndexInfo, because that
            // lookup reads them back through getAdId and getAdIdeaId.
            responseHandler.adLoadParams.setAdIdeaId(dataBean.ad_idea_id);

            // 若是预拉取，保存消耗信息
            if (responseHandler.adLoadParams.isPrefetch()) {
                // Only prefetches record consumption, and the record is keyed by the response's
                // loadBean.date.
                PrefetchCache.saveMtPrefetchInfo(responseHandler.adLoadParams, loadBean.date);
            }

            //替换真实地址上报
            AdIndexInfoDB adIndexInfoDB = AdIndexInfoDBManager.getAdIndexInfo(position, loadBean.date,
                    responseHandler.adLoadParams.getAdId(), responseHandler.adLoadParams.getAdIdeaId());
            // A stored index row for this position, date and ad ids supplies tracking and click
            // tracking URLs that replace those in ad_data. Without a row, the downloaded URLs are
            // kept.
            if (adIndexInfoDB != null) {
                AdDBManager.replaceTrackingInfo(dataBean.ad_data, adIndexInfoDB.getTrackingUrl(), adIndexInfoDB.getClickTrackingUrl());
            }

            // 保存或者替换素材
            if (dataBean.ad_data != null) {
                // Duration is filled in before insertAdDataInfo so that the stored copy carries
                // it.
                dataBean.ad_data.duration = MaterialCacheUtils.getVideoDuration(dataBean.ad_data);
            }
            AdDBManager.insertAdDataInfo(dataBean);

            // Success is signalled only after the database write, and it is signalled for cache
            // hits as well. Only the report below depends on isSuccessFromCache.
            responseHandler.adLoadSession.onLoadSuccess(responseHandler.adLoadParams, dataBean);
            if (AdLoadSession.debugEnabled) {
                LogUtils.info(TAG, "load1 cacheSuccess " + " onCacheSuccess" + " ,  isSuccessFromCache : " + isSuccessFromCache + " position : " + position + " adLoadParams.getDspName() : " + responseHandler.adLoadParams.getDspName());
            }
            // 若是从本地缓存读取，不用打点；否则需打点
            if (!isSuccessFromCache) {
                // 打点:下载物料成功
                AdAnalytics.reportMaterial2(responseHandler.adLoadParams.getDspName(), position, startTime, responseHandler.adLoadParams.getUploadSaleType(), adsInfoBean, HttpURLConnection.HTTP_OK);
            }
        }
    }
}
