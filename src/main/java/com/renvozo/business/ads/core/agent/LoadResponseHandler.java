/*
 * Handles the result of the first ad request (load1) for one position and routes it by sale type.
 * Both onError and onSuccess report the request through reportLoad2, tagged with the action chosen
 * by getAdActionEnum2. On success it stores the sale type, DSP name and reporting AdsInfoBean in
 * the shared AdLoadParams. Then it either starts a material download whose callback completes the
 * session, serves a local ad for an ask request, hands a third-party priority list to the session,
 * or fails the session. Afterwards, unless the request was a prefetch or sale type 3, it starts
 * the second request through loadAdNoPrefetch.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.net.task.AdsLoadHelper;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.net.HttpURLConnection;

/**
 * 处理 load1 广告请求的返回结果
 */
class LoadResponseHandler implements LoadListener {

    private static final String TAG = "AdLoadSession";

    final int position;

    final AdLoadParams adLoadParams;

    final AdLoadSession adLoadSession;

    /**
     * Request start time, passed to every reportLoad2 call this handler makes.
     */
    final long startTime;

    /**
     * Used only when onError builds a stub AdsInfoBean; on success the response's own ad_join_id
     * is used instead.
     */
    final String adJoinId;

    LoadResponseHandler(AdLoadSession adLoadSession, int position, AdLoadParams adLoadParams, long startTime, String adJoinId) {
        this.adLoadSession = adLoadSession;
        this.position = position;
        this.adLoadParams = adLoadParams;
        this.startTime = startTime;
        this.adJoinId = adJoinId;
    }

    /**
     * 获取广告请求场景
     */
    private MtbAnalyticConstants.MtbReportAdActionEnum getAdActionEnum2() {
        // Picks one of four actions from two flags: whether this is a prefetch, and whether a
        // preferred ad is set (an ask). For example, a prefetch with a preferred ad gives
        // LOAD1PREFETCHANDASK, and a normal request without one gives LOAD1.
        MtbAnalyticConstants.MtbReportAdActionEnum adAction;
        if (adLoadParams.isPrefetch()) {
            // 是否携带优先广告,即询量
            if (adLoadParams.getPreferredAd() == null) {
                adAction = MtbAnalyticConstants.MtbReportAdActionEnum.LOAD1PREFETCH;
            } else {
                adAction = MtbAnalyticConstants.MtbReportAdActionEnum.LOAD1PREFETCHANDASK;
            }
        } else {
            if (adLoadParams.getPreferredAd() != null) {// 若携带优先广告参数,为询量 ASK
                adAction = MtbAnalyticConstants.MtbReportAdActionEnum.LOAD1ASK;
            } else {// 常规请求广告
                adAction = MtbAnalyticConstants.MtbReportAdActionEnum.LOAD1;
            }
        }
        if (AdLoadSession.debugEnabled) {
            LogUtils.info(TAG, "getAdActionEnum() called" + " adAction = [" + adAction.getAdActionName() + "]");
        }
        return adAction;
    }

    @Override
    public void onError(int errorCode, Exception e) {
        if (AdLoadSession.debugEnabled) {
            LogUtils.info(TAG, "load1 onError errorCode=" + errorCode + " positionId = " + position);
        }
        // The session is told of the error before reporting. The report uses a stub AdsInfoBean
        // carrying only this handler's adJoinId, with empty network and sale type strings.
        adLoadSession.onLoadError(adLoadParams, errorCode, e);
        // 请求广告返回上报 status=错误码
        AdsInfoBean adsInfoBean = new AdsInfoBean();
        adsInfoBean.report_info = new ReportInfoBean();
        adsInfoBean.report_info.ad_join_id = adJoinId;
        AdAnalytics.reportLoad2(getAdActionEnum2(), "", position, startTime, "", errorCode, adsInfoBean);
    }

    @Override
    public void onSuccess(LoadBean loadBean) {
        if (AdLoadSession.debugEnabled) {
            LogUtils.d(TAG, "load1 onResponse, current positionId = " + position);
        }
        // 第一次请求广告返回为空
        if (loadBean == null) {
            if (AdLoadSession.debugEnabled) {
                LogUtils.d(TAG, "load1 onResponse, loadBean is null! call onLoadFailed and load2(). positionId = " + position);
            }
            // 通知广告请求的结果是失败
            adLoadSession.onLoadFailed(adLoadParams);
            // 预拉取失败不触发第二次请求
            if (!adLoadParams.isPrefetch()) {
                // A normal request still moves on to the second request. The return below keeps
                // the shared load2 call at the end from running a second time.
                adLoadSession.loadAdNoPrefetch(position);
            }
            return;
        }
        // 从loadBean中提取用于后续对广告打点的AdsInfoBean
        AdsInfoBean adsInfoBean;
        // With at least one ad, that ad's ad_data is reused for reporting. Otherwise a stub
        // carries the response's ad_join_id so the reports still include it.
        if (loadBean.ad_data_infos != null && loadBean.ad_data_infos.size() > 0) {
            // loadBean.ad_data_infos.get(0)是AdDataInfosBean，需要把其中的ad_data取出来
            adsInfoBean = loadBean.ad_data_infos.get(0).ad_data;
        } else {
            adsInfoBean = new AdsInfoBean();
            adsInfoBean.report_info = new ReportInfoBean();
            adsInfoBean.report_info.ad_join_id = loadBean.ad_join_id;
        }
        // Stored before any branch, so the download callbacks and the session read the same
        // reporting bean.
        adLoadParams.setAdsInfoBean(adsInfoBean);// 保存需要打点的AdsInfoBean

        int saleType = loadBean.ad_sale_type;
        if (AdLoadSession.debugEnabled) {
            LogUtils.info(TAG, "load1 onResponse， positionId = " + position + " saleType = " + saleType);
        }
        // Saved on the params because the load2 check at the end reads it back with getSaleType.
        adLoadParams.setSaleType(saleType);
        adLoadParams.setDspName(loadBean.ad_network_id);
        // 判断这个请求拉下来后是否需要继续走广告请求流程
        boolean isPositionMatch = StartupAdClient.getInstance().isPositionMatch(position);
        boolean isSecure = StartupAdClient.getInstance().onSecure();
        // Counts as the startup flow only when the position matches the startup client and
        // onSecure is also true. Either that or a destroyed session changes the reported status
        // from HTTP_OK to -100.
        boolean isStartUpProcess = isPositionMatch && isSecure;
        if (AdLoadSession.debugEnabled) {
            LogUtils.info(TAG, "load1 on response " + "开屏请求到数据，开屏是否已过去 = [" + isStartUpProcess + "], 其他位置请求到数据，view是否消失 = [" + adLoadSession.destroyed + "], position = [" + adLoadSession.positionId + "]");
        }
        // 如果走开屏逻辑或view已消失，则上报-100
        AdAnalytics.reportLoad2(getAdActionEnum2(), loadBean.ad_network_id, position, startTime, adLoadParams.getUploadSaleType(), (isStartUpProcess || adLoadSession.destroyed) ? -100 : HttpURLConnection.HTTP_OK, adsInfoBean);
        // Sale types 1 and 2 share one path, 3 is third-party CPM and 4 is DSP; any other value
        // fails the session.
        switch (saleType) {
            case 1:
            case 2:
                if (!CollectionUtils.isEmptyList(loadBean.ad_data_infos)) {// 不是询量或者超量了，需要开始下载素材
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.info(TAG, "load1 onResponse 不是询量或者超量了 " + " positionId = " + position);
                    }
                    // Data type 1 marks an ad from a fresh download; the local lookup branch below
                    // sets 2.
                    adLoadParams.setDataType(1);
                    // 开始下载素材
                    long startLoadCacheTime = System.currentTimeMillis();
                    // A prefetch records that no ad was returned, so hasAdData is false for
                    // prefetches and true for normal loads.
                    adLoadParams.setHasAdData(!adLoadParams.isPrefetch() ? true : false);// 是否有广告返回，预拉取时为false
                    // The session outcome for this path is reported by CacheLoadCallback, not
                    // here.
                    AdsLoadHelper.downloadMaterial(position, loadBean, 1, new CacheLoadCallback(this, loadBean, startLoadCacheTime, adsInfoBean));
                    break;
                } else if (CollectionUtils.isEmptyList(loadBean.ad_data_infos) && adLoadParams.getPreferredAd() != null) { // 请求携带了 PreferredAd 参数，为询量结果
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.d(TAG, "load1 onResponse, CPM询量结果是 未超量 positionId = " + position);
                    }
                    // 未超量，在本地库里面查找广告
                    AdDataInfosBean adDataInfosBean = adLoadSession.queryLocalAd(adLoadParams, loadBean);
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.info(TAG, "load1 onResponse CPM询量，" + "positionId = " + position + ", adDataInfosBean = " + adDataInfosBean);
                    }
                    // When no local ad matches, the ask yields nothing and the session fails.
                    if (adDataInfosBean == null) {
                        adLoadSession.onLoadFailed(adLoadParams);
                    } else {
                        if (AdLoadSession.debugEnabled) {
                            LogUtils.d(TAG, "load1 onResponse, adDataInfosBean != null ，CPM询量结果是 未超量 positionId = " + position);
                        }
                        // The ids come from the response's ad_id and the local ad's ad_idea_id,
                        // the same pair the download callbacks set.
                        adLoadParams.setDataType(2);
                        adLoadParams.setAdId(loadBean.ad_id);
                        adLoadParams.setAdIdeaId(adDataInfosBean.ad_idea_id);
                        adLoadParams.setHasAdData(!adLoadParams.isPrefetch());// 是否有广告返回
                        // 询量结果未超量且在预拉取状态，保存为预拉取广告
                        if (adLoadParams.isPrefetch()) {
                            if (AdLoadSession.debugEnabled) {
                                LogUtils.info(TAG, "load1 onResponse CPM询量且是预拉取，positionId = " + position + ", ad_idea_id = " + adDataInfosBean.ad_idea_id + ", date = " + loadBean.date);
                            }
                            PrefetchCache.saveMtPrefetchInfo(adLoadParams, loadBean.date);
                        }
                        adLoadSession.onLoadSuccess(adLoadParams, adDataInfosBean);
                    }
                } else {
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.d(TAG, "load1 onResponse, loadBean.ad_data_infos is null, call onLoadFailed, positionId = " + position);
                    }
                    // With no ads and no preferred ad there is nothing to serve, so the session
                    // fails. For a normal request, load2 at the end still runs.
                    adLoadSession.onLoadFailed(adLoadParams);
                }
                break;
            case 3: // 第三方 CPM 处理
                if (AdLoadSession.debugEnabled) {
                    LogUtils.d(TAG, "load1 onResponse, SALE_TYPE_3RD_CPM, positionId = " + position);
                }
                // Both third_cpm_info and a non-empty priority list are required. The list is
                // written to the database before the session requests ads in that order with the
                // response's timeout.
                if (loadBean.third_cpm_info != null && !CollectionUtils.isEmptyList(loadBean.third_cpm_info.priority)) {
                    // 3rd CPM 优先级列表放到数据库
                    AdDBManager.savePriorityToDB(position, loadBean.third_cpm_info.priority);
                    // 根据第三方CPM优先级列表请求广告
                    adLoadSession.request3rdCpmPriority(adLoadParams, loadBean.third_cpm_info.priority, loadBean.third_cpm_info.timeout);
                } else {
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.d(TAG, "load1 SALE_TYPE_3RD_CPM, info is null, call onLoadFailed.");
                    }
                    // 若CPM优先级列表为空, 则返回失败
                    adLoadSession.onLoadFailed(adLoadParams);
                }
                break;
            case 4: // MT_DSP 处理
                if (AdLoadSession.debugEnabled) {
                    LogUtils.d(TAG, "load1 onResponse, SALE_TYPE_MT_DSP, positionId = " + position);
                }
                // When ads are present, the DSP download starts and DspCacheCallback completes the
                // session.
                if (!CollectionUtils.isEmptyList(loadBean.ad_data_infos)) {// 不是询量或者超量了，需要开始下载素材
                    if (AdLoadSession.debugEnabled) {
                        LogUtils.info(TAG, "load1 onResponse 不是询量或者超量了, SALE_TYPE_MT_DSP " + "positionId = [" + position + "]");
                    }
                    adLoadParams.setDataType(1);
                    // 开始下载物料
                    long startLoadCacheTime = System.currentTimeMillis();
                    adLoadParams.setHasAdData(!adLoadParams.isPrefetch() ? true : false);// 是否有广告返回
                    AdsLoadHelper.downloadAdData(position, loadBean, new DspCacheCallback(this, loadBean, startLoadCacheTime, adsInfoBean));
                }
                break;
            default:
                if (AdLoadSession.debugEnabled) {
                    LogUtils.d(TAG, "load1 default, saleType is wrong! call onLoadFailed, positionId = " + position);
                }
                // An unknown sale type fails the session. For normal requests, load2 at the end
                // still runs, because 3 is the only excluded type.
                adLoadSession.onLoadFailed(adLoadParams);
        }

        // Reached after every switch branch. For example, a normal sale type 1 response with ads
        // both starts the material download and starts the second request below.
        if (AdLoadSession.debugEnabled) {
            LogUtils.d(TAG, "load1 on response " + " positionId = " + position + " , isPrefetch() = " + adLoadParams.isPrefetch());
        }
        // 预拉取请求和第三方CPM不走load2请求
        if (!adLoadParams.isPrefetch() && adLoadParams.getSaleType() != 3) {
            // 请求第二次接口，不带历史库存参数
            adLoadSession.loadAdNoPrefetch(position);
        }
    }
}
