/*
 * Runs one ad-loading session for a single ad position. run() loads the DSP config, then
 * refreshAd2 picks one of these sources: a result cached by an earlier prefetch, a stored
 * schedule, today's first-show ad, or a plain load1 request. load1 responses go to
 * LoadResponseHandler, and most display or failure paths end in loadNetAd (load2), which fetches
 * the next ad, downloads its material and writes the schedule that a later refreshAd2 reads from
 * AdScheduleCache. Callbacks reach AdAgent on the main thread, and the destroyed flag plus the
 * thread's interrupt flag suppress them once the session is torn down. The shared LoadOption is
 * copied into every AdLoadParams by createLoadParams.
 */
package com.renvozo.business.ads.core.agent;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.cpm.CpmAgent;
import com.renvozo.business.ads.core.cpm.CpmAgentManager;
import com.renvozo.business.ads.core.cpm.CpmPrefetchManager;
import com.renvozo.business.ads.core.cpm.NextCpmAgent;
import com.renvozo.business.ads.core.cpm.cache.MemCache;
import com.renvozo.business.ads.core.cpm.callback.EmptyCpmListener;
import com.renvozo.business.ads.core.cpm.callback.ICpmListener;
import com.renvozo.business.ads.core.cpm.config.DspScheduleInfo;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.AdDataDBManager;
import com.renvozo.business.ads.core.data.AdIndexInfoDBManager;
import com.renvozo.business.ads.core.data.AdPriorityDBManager;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdDataDB;
import com.renvozo.business.ads.core.data.bean.AdIndexInfoDB;
import com.renvozo.business.ads.core.data.bean.AdPriorityDB;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.bean.ReportInfoBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.data.ImpressionLogger;
import com.renvozo.business.ads.core.data.SettingsManager;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.data.net.task.AdsLoadHelper;
import com.renvozo.business.ads.core.data.net.task.CommonParams;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.RandomUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 拉取广告的会话，按广告位刷新并加载广告
 */
public class AdLoadSession implements Runnable {
    /**
     * Read once when the class loads; every log call here is guarded by it, so the log strings are
     * not even built when logging is off.
     */
    static final boolean debugEnabled = LogUtils.isEnabled;
    /**
     * Also used as the prefix of the AsyncPool key in loadNetAd, together with the position id.
     */
    private static final String TAG = "AdLoadSession";

    /**广告位id*/
    int positionId = -1;
    /**是否被destroy了，destroy后，部分callback不再回调*/
    volatile boolean destroyed;
    /**
     * Written only by request3rdCpmPriority on its non-prefetch path when the config was not
     * ready. onLoadCpmSuccess hands it to the callback and then clears it, and destroyCpm2
     * destroys whatever is still held.
     */
    private CpmAgent cpmRequest;
    /**广告回调*/
    private AdAgent sessionCallback;
    /**
     * Holds the most recent load1 task; each loadPrimaryAd call overwrites it, and nothing in this
     * class cancels it through this field.
     */
    private LoadTask loadTask;
    /**
     * Options shared across the whole session; run() may overwrite its prefetch flag, so params
     * built by createLoadParams after that point carry the new value while earlier ones keep the
     * old value.
     */
    private LoadOption loadOption;

    /**
     * Only stores the arguments; because the class is a Runnable, loading starts only when run()
     * is called.
     */
    public AdLoadSession(int positionId, LoadOption loadOption, AdAgent sessionCallback) {
        this.positionId = positionId;
        this.loadOption = loadOption;
        this.sessionCallback = sessionCallback;
    }

    /**
     * 从广告列表中随机找到一个可展示的广告数据
     *
     * @param positionId    广告位id
     * @param adList        广告id,ideaId对照表
     * @return 广告数据
     */
    private CachedAdHolder prepareCachedAd(int positionId, List<AdIndexInfoDB> adList) {
        // Filters the given index rows to eligible ones, picks one at random and loads its
        // creative data. The returned holder may carry a null index row, null data or both, so
        // callers must check hasCachedAd before touching its fields.
        if (!CollectionUtils.isEmptyList(adList)) {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt dbAdIndexInfoList size = " + adList.size() + ". positionId = " + positionId);
        } else {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt dbAdIndexInfoList is null. positionId = " + positionId);
        }

        // Whatever this returns, a null or empty result makes pickRandomAdInfo return null, which
        // leaves both fields of the holder null.
        List<AdIndexInfoDB> eIndexIdList = AdDBManager.getEligibleAdInfoList(adList);
        if (!CollectionUtils.isEmptyList(eIndexIdList)) {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt adIndexInfoList size = " + eIndexIdList.size() + ". positionId = " + positionId);
        } else {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt adIndexInfoList is null. positionId = " + positionId);
        }
        //随机一个
        AdIndexInfoDB adIndexInfo = pickRandomAdInfo(eIndexIdList);
        AdDataInfosBean adData = null;
        // The creative is looked up by idea id only when a row was picked; otherwise adData stays
        // null and hasCachedAd will be false.
        if (adIndexInfo != null) {
            //找到素材
            adData = AdDBManager.getS2sData(adIndexInfo.getAdIdeaId());
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt adIndexInfo is not null. positionId = " + positionId + "\nadData = " + adData + "\nadData.ad_data = " + (adData == null ? "" : adData.ad_data));
        }
        // A holder is always returned, never null, so callers can call hasCachedAd on it directly.
        return new CachedAdHolder(adIndexInfo, adData);
    }

    /**
     * 从可用广告列表中，随机挑取一个广告
     *
     * @param list 可用广告列表
     * @return 随机广告
     */
    private AdIndexInfoDB pickRandomAdInfo(List<AdIndexInfoDB> list) {
        AdIndexInfoDB adIndexInfo;
        // Null and empty lists both yield null; otherwise the random int is used directly as a
        // list index, so for a 3-element list it selects element 0, 1 or 2.
        if (CollectionUtils.isEmptyList(list)) {
            adIndexInfo = null;
            if (debugEnabled) LogUtils.i(TAG, "randomAdInfo adIndexInfoList == empty");
        } else {
            // 随机挑选广告
            int random = RandomUtils.nextRandomInt(list.size());
            adIndexInfo = list.get(random);
            if (debugEnabled) LogUtils.i(TAG, "randomAdInfo random = " + random);
        }
        return adIndexInfo;
    }

    /**
     * 查询本地是否有推荐的广告信息
     *
     * @param adLoadParams 推荐的广告的参数
     * @param loadBean     广告的信息
     * @return 返回AdDataInfosBean 如果本数据没有，则返回null
     */
    AdDataInfosBean queryLocalAd(AdLoadParams adLoadParams, final LoadBean loadBean) {
        // Turns the preferred ad named in a load1 response into local data in two stages: first
        // the exact preferred creative from the ad-data table, then the first sibling creative
        // with stored data under the same position, date and ad id. Returns null when neither
        // stage finds stored data.
        AdDataInfosBean adDataInfosBean = null;
        if (debugEnabled) LogUtils.i(TAG, "load1 onResponse 询量 positionId= " + adLoadParams.getPositionId() + " adId" + adLoadParams.getAdId() + " getAdIdeaId" + adLoadParams.getAdIdeaId() + " loadBean.date " + loadBean.date);
        AdLoadParams.PreferredAd preferredAd = adLoadParams.getPreferredAd();


        // Stage one: the exact creative by its idea id. A row whose JSON does not resolve to a
        // bean falls through to stage two rather than returning.
        AdDataDB adDataDB = AdDataDBManager.getAdData(preferredAd.getIdeaId());
        if (debugEnabled) LogUtils.i(TAG, "load1 onResponse 询量， queryLocalAd adDataDB = " + adDataDB);
        if (adDataDB != null) {
            AdsInfoBean adsInfoBean = JsonResolver.<AdsInfoBean>fromJson2(adDataDB.getAdData(), AdsInfoBean.class);
            if (adsInfoBean != null) {
                // Both local hits set data type 2 on the params before returning, so the report
                // shows the ad came from local storage.
                adLoadParams.setDataType(2);
                // The index row is looked up with the params' own ad and idea ids; if it exists
                // its tracking URLs replace those in the stored creative, otherwise the stored
                // URLs are kept unchanged.
                AdIndexInfoDB info = AdIndexInfoDBManager.getAdIndexInfo(adLoadParams.getPositionId(), loadBean.date, adLoadParams.getAdId(), adLoadParams.getAdIdeaId());
                if (info != null) {
                    AdDBManager.replaceTrackingInfo(adsInfoBean, info.getTrackingUrl(), info.getClickTrackingUrl());
                } else {
                    if (debugEnabled) LogUtils.i(TAG, "load1 onResponse 询量 queryLocalAd adIndexInfo === null");
                }
                adDataInfosBean = new AdDataInfosBean();
                adDataInfosBean.ad_data = adsInfoBean;
                adDataInfosBean.ad_idea_id = preferredAd.getIdeaId();
                if (debugEnabled) LogUtils.d(TAG, "load1 onResponse 询量，最后使用的是 ad_idea_id = " + preferredAd.getIdeaId() + "adId " + preferredAd.getAdId() + " adDataInfosBean = " + adDataInfosBean);
                return adDataInfosBean;
            }
        }
        // Stage two lists candidate rows using this session's positionId field, the response date
        // and the preferred ad id.
        List<AdIndexInfoDB> adList = AdIndexInfoDBManager.getAdIndexInfoByPositionDateAndAdId(positionId, loadBean.date, preferredAd.getAdId());
        // A null list ends the search at once; an empty list simply skips the loop and reaches the
        // final null return.
        if (adList == null) {
            if (debugEnabled) LogUtils.i(TAG, "load1 onResponse adList is null");
            return null;
        }

        // Rows are tried in list order and the first one whose creative has stored data wins; for
        // example rows [A without data, B, C] return B, with B's tracking URLs.
        for (AdIndexInfoDB info : adList) {
            if (debugEnabled) LogUtils.d(TAG, "load1 onResponse 询量广告为空，随机从ad_id取一个展示，queryLocalAd info = " + info);
            if (info != null) {
                AdDataDB adDataDB1 = AdDataDBManager.getAdData(info.getAdIdeaId());
                // Null rows and rows without stored creative data are skipped, so the loop can
                // finish with nothing found.
                if (adDataDB1 == null || adDataDB1.getAdData() == null) continue;
                adLoadParams.setDataType(2);
                AdsInfoBean adsInfoBean1 = JsonResolver.<AdsInfoBean>fromJson2(adDataDB1.getAdData(), AdsInfoBean.class);
                AdDBManager.replaceTrackingInfo(adsInfoBean1, info.getTrackingUrl(), info.getClickTrackingUrl());
                adDataInfosBean = new AdDataInfosBean();
                adDataInfosBean.ad_data = adsInfoBean1;
                adDataInfosBean.ad_idea_id = info.getAdIdeaId();
                if (debugEnabled) LogUtils.d(TAG, "load1 onResponse 询量，最后使用的是 ad_idea_id = " + info.getAdIdeaId());
                return adDataInfosBean;
            }
        }

        // Reached when neither the preferred creative nor any sibling under its ad id has stored
        // data; the caller gets null.
        if (debugEnabled) LogUtils.i(TAG, "load1 onResponse 询量 queryLocalAd return null");
        return null;
    }

    /**
     * 获取优先级列表中第一个第三方CPM广告源
     *
     * @param priorityList 优先级列表
     * @return 第三方CPM广告源
     */
    private String pickSpecialDsp(String[] priorityList) {
        // Scans the whole priority list and returns the first entry CpmHelper classifies as a CPM
        // source; for example [x, cpmA, cpmB] yields cpmA when x is not one. A null or empty
        // array, or no CPM entry at all, yields null.
        String cpmPosition = null;
        if (!CollectionUtils.isEmptyArray(priorityList)) {
            for (String priority : priorityList) {
                if (CpmHelper.isCpmDsp(priority)) {
                    cpmPosition = priority;
                    break;
                }
            }
        }
        return cpmPosition;
    }

    /**
     * 获取加载广告参数
     */
    private static Map<String, String> buildLoadParams(AdLoadParams adLoadParams) {
        // Builds the request parameter map used by both load1 (loadPrimaryAd) and load2
        // (loadNetAd); it is static so loadNetAd can use it without a session instance.
        int positionId = adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "getLoadParam positionId = " + positionId);
        Map<String, String> params = new HashMap<>();
        // 广告位id
        params.put("position", String.valueOf(positionId));

        // Preferred ad and creative ids are sent only when a PreferredAd was set, as
        // refreshMtCpmSchedule does after a complete local hit.
        if (adLoadParams.getPreferredAd() != null) {
            String adId = String.valueOf(adLoadParams.getPreferredAd().getAdId());
            String preferredCreativeId = String.valueOf(adLoadParams.getPreferredAd().getIdeaId());
            if (debugEnabled) LogUtils.i(TAG, "getLoadParam 询量 preferred_ad_id = " + adId + " preferredCreativeId = " + preferredCreativeId + " positionId = " + positionId);
            // preferred ad id
            params.put("preferred_ad_id", adId);
            // preferred creative id
            params.put("preferred_creative_id", preferredCreativeId);
        }
        // 访问类型:首次加载为1；再次加载为2
        params.put("load_type", String.valueOf(adLoadParams.getLoadStep()));
        // The uuid must be set on the params before this call; loadPrimaryAd and loadNetAd both
        // set a fresh one just before building.
        params.put("ad_join_id", adLoadParams.getUUId());
        // load_sale_type is added only for load step 1 and only for a positive sale type, so load2
        // requests and load1 requests without a sale type omit the key.
        if (adLoadParams.getLoadStep() == 1) {
            if (adLoadParams.getSaleType() > 0) {
                params.put("load_sale_type", String.valueOf(adLoadParams.getSaleType()));
            }
        }
        // Common parameters are merged last into the same map.
        CommonParams.fillCommonParams(params);

        return params;
    }

    /**
     * load2，拉取广告并下载素材
     *
     * @param positionId  广告位id
     * @param isPrefetch 是否是prefetch
     */
    public static void loadNetAd(int positionId, boolean isPrefetch) {
        // load2: sends a request on AsyncPool, reports the result, downloads material for sale
        // types 1 and 2, and stores the returned schedule so the next refreshAd2 for this position
        // can act on it. Sessions call it through loadAdNoPrefetch (prefetch false) and
        // startPrefetch (prefetch true).
        if (debugEnabled) LogUtils.i(TAG, "load2 positionId = " + positionId + " isPrefetch = " + isPrefetch);
        // Load step 2 and wait-load are fixed for load2; only the prefetch flag varies between
        // callers.
        final AdLoadParams adLoadParams = new AdLoadParams();
        adLoadParams.setPositionId(positionId) // 广告位id
                .setLoadStep(2) // 访问step
                .setIsWaitLoad(true)
                .setPrefetch(isPrefetch);
        // One uuid per load2 call; it goes into the request's ad_join_id and into the error report
        // in onError.
        final String uuid = UUID.randomUUID().toString();
        adLoadParams.setUUId(uuid);
        final Map<String, String> headParams = buildLoadParams(adLoadParams);
        // Taken before the task is queued, so the reported duration includes any time spent
        // waiting in AsyncPool.
        final long startTime = System.currentTimeMillis();
        // The pool key joins TAG, the position id and the DSP name the params hold at this moment;
        // setDspName is only called later, in onSuccess.
        AsyncPool.execute(TAG + positionId + adLoadParams.getDspName(), new Runnable() {
            @Override
            public void run() {
                LoadTask task = new LoadTask(headParams, new LoadListener() {
                    @Override
                    public void onSuccess(LoadBean loadBean) {
                        // A null bean ends processing with no report and no schedule change.
                        AdsInfoBean adsInfoBean;
                        // 填充数据
                        if (loadBean == null) {
                            if (debugEnabled) LogUtils.i(TAG, "load2 onResponse = " + positionId + ", loadBean is null");
                            return;
                        } else {
                            // Only the first returned ad is reported. With no ads, a placeholder
                            // bean carrying just the server's ad_join_id is reported instead, so
                            // the report still has a join id.
                            if (loadBean.ad_data_infos != null && loadBean.ad_data_infos.size() > 0) {
                                adsInfoBean = loadBean.ad_data_infos.get(0).ad_data;
                            } else{
                                adsInfoBean = new AdsInfoBean();
                                adsInfoBean.report_info = new ReportInfoBean();
                                adsInfoBean.report_info.ad_join_id = loadBean.ad_join_id;
                            }
                        }
                        adLoadParams.setAdsInfoBean(adsInfoBean);
                        // The sale type is stored on the params before reporting, since
                        // getUploadSaleType reads from the params; it then selects the branch
                        // below.
                        int saleType = loadBean.ad_sale_type;
                        if (debugEnabled) LogUtils.i(TAG, "load2 onResponse = " + positionId + ", saleType = " + saleType);
                        adLoadParams.setDspName(loadBean.ad_network_id);
                        adLoadParams.setSaleType(saleType);
                        //上报打点
                        AdAnalytics.reportLoad2(MtbAnalyticConstants.MtbReportAdActionEnum.LOAD2,
                                loadBean.ad_network_id, positionId, startTime,
                                adLoadParams.getUploadSaleType(), 200, adsInfoBean);

                        //下载素材
                        switch (saleType) {
                            // Sale types 1 and 2 (logged as MT CPT/CPM) start a material download
                            // with load step 2. The schedule update below runs as soon as
                            // downloadMaterial returns and does not depend on the download
                            // outcome.
                            case 1:
                            case 2:
                                AdsLoadHelper.downloadMaterial(positionId, loadBean,
                                        2, new AdsLoadHelper.DownloadCallback() {

                                            @Override
                                            public void onFailed(int position, AdDataInfosBean adInfos, int cacheResType) {
                                                if (adInfos != null) {
                                                    if (debugEnabled)
                                                        LogUtils.i(TAG, "load2 onCacheFailed , position = " + position+""
                                                                + ", isPrefetch = " + adLoadParams.isPrefetch()+""
                                                                + ", ad_idea_id = " + adInfos.ad_idea_id);
                                                }
                                            }

                                            @Override
                                            public void onSuccess(int position, AdDataInfosBean adInfos, boolean hasAdCache) {
                                                // Only a successful download stores the ad in the
                                                // DB, with its video duration filled in first.
                                                if (adInfos != null) {
                                                    // 下载素材成功，存广告到数据库
                                                    if (debugEnabled)
                                                        LogUtils.i(TAG, "load2 onCacheSuccess , position = " + position+""
                                                                + ", isPrefetch = " + adLoadParams.isPrefetch()+""
                                                                + ", ad_idea_id = " + adInfos.ad_idea_id);
                                                    // 保存视频时长
                                                    if (adInfos.ad_data != null) {
                                                        // Duration is computed from the cached material,
                                                        // which is why it is set here after the download and
                                                        // not earlier.
                                                        adInfos.ad_data.duration = MaterialCacheUtils.getVideoDuration(adInfos.ad_data);
                                                    }
                                                    AdDBManager.insertAdDataInfo(adInfos);
                                                }
                                            }
                                        });
                                if (debugEnabled) LogUtils.i(TAG, "load2 SALE_TYPE_MT_CPT/CPM , 准备更新schedule , position : " + positionId+""
                                        + ", saleType = " + saleType);
                                // The schedule comes from the same loadBean and is written whether
                                // or not the download succeeds.
                                AdScheduleCache.updateSchedule(positionId, loadBean);
                                break;
                            // 第三方cpm广告，需要更新优先级以及更新schedule
                            case 3: {
                                // Third-party CPM: when a priority list is present it is saved to
                                // the DB, where onLoadError later reads it through
                                // getPriorityFromDB, and a NextCpmAgent is started. Without a list
                                // only the schedule is updated.
                                if (loadBean.third_cpm_info != null&& loadBean.third_cpm_info.priority != null) {
                                    if (debugEnabled) {
                                        LogUtils.i(TAG, "load2 onResponse SALE_TYPE_3RD_CPM , positionId : " + positionId +", saleType = " + saleType);
                                    }
                                    // 更新广告位-优先级配置
                                    AdDBManager.savePriorityToDB(positionId, loadBean.third_cpm_info.priority);
                                    // Posted to the front of the main-thread queue so it runs
                                    // ahead of other pending work. createNextAgent may return
                                    // null, in which case nothing is loaded.
                                    ScreenUtils.postAtFrontOfQueue(new Runnable() {
                                        @Override
                                        public void run() {
                                            NextCpmAgent agent = NextCpmAgent.createNextAgent(positionId, loadBean.third_cpm_info.timeout, loadBean.third_cpm_info.priority);
                                            if (agent != null) {
                                                agent.loadNext(positionId, null);
                                            }
                                        }
                                    });
                                }
                                if (debugEnabled) LogUtils.i(TAG, "load2 SALE_TYPE_3RD_CPM , 准备更新schedule , position : " + positionId+""
                                        + ", saleType = " + saleType);
                                // The schedule is updated for sale type 3 whether or not a
                                // priority list arrived.
                                AdScheduleCache.updateSchedule(positionId, loadBean);
                                break;
                            }
                            // 媒体dsp广告，更新schedule
                            case 4:
                                if (debugEnabled) LogUtils.i(TAG, "load2 SALE_TYPE_MT_DSP , 准备更新schedule , position : " + positionId +""
                                        + ", saleType = " + saleType);
                                // Media DSP (sale type 4) only updates the schedule; nothing is
                                // downloaded here.
                                AdScheduleCache.updateSchedule(positionId, loadBean);
                                break;
                            // Any other value, for example 0 or 5, deletes the schedule through
                            // onLoad2Error. The success report with code 200 has already been sent
                            // above.
                            default:
                                onLoad2Error(adLoadParams, 0, null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, Exception cause) {
                        if (debugEnabled) LogUtils.i(TAG, "load2 onError = " + positionId + " errorCode = " + errorCode);
                        onLoad2Error(adLoadParams, errorCode, cause);
                        // The placeholder bean exists only to carry the join id into the report.
                        ReportInfoBean reportInfo = new ReportInfoBean();
                        reportInfo.ad_join_id = uuid;
                        AdsInfoBean adsInfoBean = new AdsInfoBean();
                        adsInfoBean.report_info = reportInfo;

                        //上报打点
                        AdAnalytics.reportLoad2(MtbAnalyticConstants.MtbReportAdActionEnum.LOAD2,
                                "", positionId, startTime, "", errorCode,adsInfoBean);
                    }
                });
                task.request();

            }
        });
    }

    /**
     * 切入cpm的缓存命中成功流程
     */
    private void notifyCpmCacheHit(final AdLoadParams adLoadParams, final int positionId, final String dspName, final ICpmListener cpmListener) {
        // Hands a cached CPM to the callback's loadWithCpmListener on the main thread, and the
        // listener decides what happens after rendering. If the session is destroyed or the thread
        // interrupted, the callback is skipped and, for non-prefetch loads, load2 starts directly
        // so a schedule is still fetched for the next refresh.
        if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onCpmCacheHitSuccess, positionId = " + adLoadParams.getPositionId() + ", thread name = " + Thread.currentThread().getName());
        if (!destroyed && !Thread.currentThread().isInterrupted()) {
            ScreenUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The callback field is read on the main thread, after destroy may already
                    // have set it to null, so it is checked again here.
                    if(sessionCallback != null) {
                        sessionCallback.loadWithCpmListener(adLoadParams, positionId, dspName, cpmListener);
                    }
                }
            });
        } else {
            if (debugEnabled)
                LogUtils.i(TAG, "[AdSessionPool] onCpmCacheHitSuccess interrupted thread name=" + Thread.currentThread().getName() + " mIsDestroyed = " + destroyed);
            // 中断
            if (!adLoadParams.isPrefetch()) {
                // Prefetch sessions skip load2 here, so an interrupted prefetch ends without any
                // follow-up request.
                loadAdNoPrefetch(positionId);
            }
        }
    }


    /**
     * 展示本地缓存的美图CPT广告
     */
    private void displayMtCpt(AdLoadParams adLoadParams, CachedAdHolder cachedAd, String date) {
        // Callers call this only after hasCachedAd() returned true, so adData, its ad_data and the
        // index row are non-null here.
        AdDataInfosBean adData = cachedAd.adDataInfos;

        if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt adData.ad_idea_id = [" + adData.ad_idea_id + "], positionId = [" + adLoadParams.getPositionId() + "], adLoadParams = [" + adLoadParams + "]");
        // 填充数据
        int dataType;
        // Data type comes from two flags: substitute and supply gives 5, substitute alone 3,
        // supply alone 4, neither 2. For example, a hit in the wider position-and-date search of
        // refreshMtCptSchedule on a non-supply load gets 3.
        if (adLoadParams.isMtCptSubstitute()) {
            //本来是mt_cpt的广告，但是没匹配到
           if (adLoadParams.isSupplyQuantity()) {
               dataType = 5;
           } else {
               dataType = 3;
           }
        } else {
            if (adLoadParams.isSupplyQuantity()) {
                dataType = 4;
            } else {
                dataType = 2;
            }
        }
        // Ad id and DSP name come from the index row, and the idea id from the creative, before
        // anything is reported or saved.
        adLoadParams.setDataType(dataType);
        adLoadParams.setAdId(cachedAd.adIndexInfo.getAdId());
        adLoadParams.setAdIdeaId(adData.ad_idea_id);
        adLoadParams.setDspName(cachedAd.adIndexInfo.getAdNetworkId());
        // A prefetch session records its choice with the schedule date, so a later non-prefetch
        // refreshAd2 can show it through handlePrefetchData2.
        if (adLoadParams.isPrefetch()) {
            PrefetchCache.saveMtPrefetchInfo(adLoadParams, date);
        }

        // Tracking URLs from the index row replace those inside the cached creative before it is
        // handed to the callback.
        AdDBManager.replaceTrackingInfo(adData.ad_data, cachedAd.adIndexInfo.getTrackingUrl(), cachedAd.adIndexInfo.getClickTrackingUrl());
        // Setting this makes onLoadSuccess log a pre-impression for the ad.
        adLoadParams.setHasAdData(true);

        adLoadParams.setAdsInfoBean(adData.ad_data);
        onLoadSuccess(adLoadParams, adData);

        // A non-prefetch display immediately starts load2 so a schedule exists for the next
        // refresh; prefetch sessions skip this.
        if (!adLoadParams.isPrefetch()) {
            loadAdNoPrefetch(adLoadParams.getPositionId());
        }
    }

    /**
     * 通用的加载成功后的处理方式
     *
     * @param adData 广告数据
     */
    void onLoadSuccess(final AdLoadParams adLoadParams, final AdDataInfosBean adData) {
        if (debugEnabled) {
            LogUtils.i(TAG, "[AdSessionPool] onLoadSuccess, positionId = [" + adLoadParams.getPositionId() + "], thread name = [" + Thread.currentThread().getName() + "], hasAdData = [" + adLoadParams.isHasAdData() + "");
        }
        // After destroy nothing happens at all. Otherwise the pre-impression is logged whenever ad
        // data is attached, even if the thread turns out to be interrupted and the callback is
        // skipped.
        if (!destroyed) {
            if (adLoadParams.isHasAdData()) {
                // 展示拿到的广告
                ImpressionLogger.logAdPreImpression2(adLoadParams);
            }
            if (!Thread.currentThread().isInterrupted()) {
                // The idea id is copied from the data on this thread before posting, so the
                // main-thread callback sees it on the params.
                adLoadParams.setAdIdeaId(adData.ad_idea_id);
                ScreenUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(sessionCallback != null) {
                            sessionCallback.handleDataInfos(adLoadParams, adData);
                        }
                    }
                });
            } else {
                if (debugEnabled)
                    LogUtils.i(TAG, "[AdSessionPool] onLoadSuccess interrupted thread name=" + Thread.currentThread().getName());
            }
        } else {
            if (debugEnabled)
                LogUtils.i(TAG, "[AdSessionPool] onLoadSuccess mIsDestroyed thread name=" + Thread.currentThread().getName());
        }
    }

    /**
     * 展示prefetch的三方 cpm 广告
     *
     * @param adLoadParams 广告请求的参数
     * @param specialDsp   3rd CPM标识
     */
    private void displayPrefetch3rdCpm(final AdLoadParams adLoadParams, String specialDsp) {
        // Shows a third-party CPM that a prefetch cached. Both render outcomes remove the prefetch
        // agent for this position and, for non-prefetch loads, start load2.
        final int positionId=adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "refreshAd displayPrefetch3rdCpm, positionId = " + positionId+ ", priority = " + specialDsp);
        ICpmListener cpmListener = new EmptyCpmListener() {
            @Override
            public void onCpmRenderFailure() {
                // Render failure is reported through onCpmRenderFailed, which calls the callback's
                // prefetch method on the main thread.
                if (debugEnabled) LogUtils.i(TAG, "displayPrefetch3rdCpm onCpmRenderFailure()");
                CpmPrefetchManager.getInstance().removeAgent(positionId);
                onCpmRenderFailed(adLoadParams);
                if (!adLoadParams.isPrefetch()) {
                    loadAdNoPrefetch(positionId);
                }
            }

            @Override
            public void onCpmRenderSuccess(DspScheduleInfo.DspSchedule dspSchedule) {
                if (debugEnabled) LogUtils.i(TAG, "displayPrefetch3rdCpm onCpmRenderSuccess()");
                // On success, today's first show is recorded for this position with
                // FirstShowChecker, which refreshAd2 consults on its next run.
                CpmPrefetchManager.getInstance().removeAgent(positionId);
                // 每日首展
                FirstShowChecker.markFirstShow(adLoadParams.getPositionId(), TimeUtils.todayDate());
                if (!adLoadParams.isPrefetch()) {
                    loadAdNoPrefetch(positionId);
                }
            }
        };
        // The DSP name passed on is the one stored in the prefetch record.
        notifyCpmCacheHit(adLoadParams, positionId, specialDsp, cpmListener);

    }
    /**
     * 请求第三方CPM广告
     *
     * @param adLoadParams  广告参数
     * @param priorityList  优先级列表
     * @param mTimeOut      超时时间
     */
    void request3rdCpmPriority(final AdLoadParams adLoadParams, final List<String> priorityList, final double mTimeOut) {
        // Picks one of three request paths on the main-thread queue: a non-prefetch session
        // without a ready config creates its own CpmAgent; a non-prefetch session with a ready
        // config uses the shared CpmAgentManager; a prefetch session starts a background prefetch
        // unless one is already running or has already succeeded for the position.
        final int positionId = adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "request3rdCpmPriority priority size=" + priorityList.size() + " positionId = " + positionId);
        // A destroyed session starts no request and sends no callback. The flag is checked only
        // here, before posting, and not again inside the runnable.
        if (destroyed) {
            if (debugEnabled) LogUtils.i(TAG, "request3rdCpmPriority isRunning() position = [" + adLoadParams.getPositionId() + "]");
            return;
        } else {
            ScreenUtils.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (!adLoadParams.isPrefetch()) { //1.不是prefetch
                        if (!loadOption.isConfigReady()) { // 1.1不是开屏广告
                            if (debugEnabled) {
                                LogUtils.i(TAG, "request3rdCpmPriority 不是prefetch 不是开屏广告 positionId = " + positionId);
                            }
                            // The agent is kept in cpmRequest so destroyCpm2 can destroy it and
                            // onLoadCpmSuccess can hand it to the callback.
                            cpmRequest = CpmAgent.createCpmAgent(positionId, mTimeOut, priorityList, false, null, new EmptyCpmListener() {
                                @Override
                                public void onCpmNetFailure(long clientUserTime) {
                                    if (debugEnabled)
                                        LogUtils.i(TAG, "request3rdCpmPriority 不是prefetch 不是开屏广告 onCpmNetFailure positionId = [" + positionId + "], clientUserTime = [" + clientUserTime + "]");
                                    // Network failure sends cancel through onLoadFailed, then
                                    // still starts load2 so the next refresh has a schedule.
                                    onLoadFailed(adLoadParams);
                                    loadAdNoPrefetch(positionId);
                                }

                                @Override
                                public void onCpmNetSuccess(DspScheduleInfo.DspSchedule dspSchedule) {
                                    if (debugEnabled)
                                        LogUtils.i(TAG, "request3rdCpmPriority 不是prefetch 不是开屏广告 onCpmNetSuccess positionId = " + positionId);
                                    // Network success marks data type 1 and passes on the DSP name
                                    // chosen by the schedule's config.
                                    adLoadParams.setDataType(1);
                                    onLoadCpmSuccess(adLoadParams, dspSchedule.getConfig().getDspName());
                                }
                            });
                            if (cpmRequest != null) {
                                cpmRequest.startLoad();
                            }
                        } else { // 1.2是开屏广告
                            if (debugEnabled) {
                                LogUtils.i(TAG, "request3rdCpmPriority 不是prefetch 是开屏广告  positionId = " + positionId);
                            }
                            // With a ready config the shared manager owns the agent, so cpmRequest
                            // stays unset and onLoadCpmSuccess passes null to the callback.
                            CpmAgentManager.getInstance().startLoad(positionId, mTimeOut, priorityList, new EmptyCpmListener() {
                                @Override
                                public void onCpmNetFailure(long clientUserTime) {
                                    if (debugEnabled) {
                                        LogUtils.i(TAG, "request3rdCpmPriority 不是prefetch 是开屏广告 onCpmNetFailure positionId = [" + positionId + "], clientUserTime = [" + clientUserTime + "]");
                                    }
                                    // Same failure handling as the session-owned path: cancel,
                                    // then load2.
                                    onLoadFailed(adLoadParams);
                                    loadAdNoPrefetch(positionId);
                                }

                                @Override
                                public void onCpmNetSuccess(DspScheduleInfo.DspSchedule dspSchedule) {
                                    if (debugEnabled) {
                                        LogUtils.i(TAG, "request3rdCpmPriority 不是prefetch 是开屏广告 onCpmNetSuccess positionId = " + positionId);
                                    }
                                    adLoadParams.setDataType(1);
                                    onLoadCpmSuccess(adLoadParams, dspSchedule.getConfig().getDspName());
                                }
                            });
                        }
                    } else { // 2.是prefetch
                        if (debugEnabled) {
                            LogUtils.i(TAG, "request3rdCpmPriority 是prefetch positionId = " + positionId);
                        }
                        CpmPrefetchManager prefetchManager = CpmPrefetchManager.getInstance();
                        // When a prefetch is already running or has already succeeded for this
                        // position, nothing is started and no callback is sent.
                        if (!prefetchManager.isRunning(positionId) && !prefetchManager.isSuccess(positionId)) { // 2.1当前后台prefetch没有在跑
                            //配置cpm的超时时间，及优先级列表
                            CpmPrefetchManager.getInstance().startPrefetch(positionId, mTimeOut, priorityList, new EmptyCpmListener() {
                                @Override
                                public void onCpmNetFailure(long clientUserTime) {
                                    // Failure only runs the base listener and logs, so nothing is
                                    // cached and no load2 follows.
                                    super.onCpmNetFailure(clientUserTime);
                                    if (debugEnabled)
                                        LogUtils.i(TAG, "onCpmNetFailure() called with: clientUserTime = [" + clientUserTime + "], positionId = [" + positionId + "]");
                                }

                                @Override
                                public void onCpmNetSuccess(DspScheduleInfo.DspSchedule dspSchedule) { // 3.网络请求成功，缓存配置信息
                                    if (debugEnabled)
                                        LogUtils.i(TAG, "request3rdCpmPriority 是prefetch onCpmNetSuccess positionId = " + positionId);
                                    // A schedule without a config or without a DSP name is
                                    // ignored, so nothing is saved to PrefetchCache.
                                    if (dspSchedule == null || dspSchedule.getConfig() == null || TextUtils.isEmpty(dspSchedule.getConfig().getDspName())) {
                                        return;
                                    }
                                    if (debugEnabled) LogUtils.i(TAG, "onCpmNetSuccess schedule " + dspSchedule);
                                    // Saves the config DSP and timeout so a later non-prefetch
                                    // refreshAd2 can find them in PrefetchCache.
                                    PrefetchCache.saveCpmPrefetchInfo(adLoadParams, dspSchedule.getConfig().getConfigDsp(), mTimeOut);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 按广告排期刷新一个广告
     *
     * @param adSchedule 广告排期
     */
    private void refreshAdBySchedule(AdSchedule adSchedule) {
        // Dispatches on the schedule's sale type: 1 and 2 look in the local DB first, 3 may show a
        // cached third-party CPM, 4 goes straight to load1, and any other value falls back to
        // loadDefault.
        int positionId = adSchedule.getPositionId();
        int saleType = adSchedule.getSaleType();
        if (debugEnabled) LogUtils.i(TAG, "refreshAdBySchedule . positionId = " + positionId+""
                + ", saleType = " + saleType +""
                + ", adSchedule = " + adSchedule);
        switch (saleType) {
            case 1:
                refreshMtCptSchedule(adSchedule);//查找对应的广告素材，如果没有，那就走load1
                break;
            case 2:
                refreshMtCpmSchedule(adSchedule);
                break;
            case 3: {
                // Built with load step 1 and sale type 3, so load1 sends load_sale_type 3.
                AdLoadParams adLoadParams = createLoadParams(positionId).setLoadStep(1);
                adLoadParams.setSaleType(3);

                String[] priorityArr = AdPriorityDBManager.getPriorityArray(adLoadParams.getPositionId());
                if (debugEnabled) {
                    LogUtils.i(TAG, "refreshAdBySchedule SALE_TYPE_3RD_CPM. positionId = " + positionId + ", priorityArr[0] : " + (!CollectionUtils.isEmptyArray(priorityArr) ? priorityArr[0]:"null"));
                }

                // The cache shortcut is only for non-prefetch sessions; a prefetch session always
                // falls through to load1.
                if (!adLoadParams.isPrefetch()) {// 后台prefetch进来的不走这个分支
                    if (!CollectionUtils.isEmptyArray(priorityArr)) { //看看是否有三方的dsp广告的缓存
                        String specialDsp = priorityArr[0];
                        // Only the first priority entry is tried, unlike onLoadError, which scans
                        // the whole list. For example, with [x, cpmA] the cache is used here only
                        // if x itself is a CPM source.
                        if (!TextUtils.isEmpty(specialDsp)) { //只查看优先级列表的第一名
                            // 先判断是否为Cpm渠道
                            if (CpmHelper.isCpmDsp(specialDsp)) {
                                // isCacheExpired2 returning false means the cached ad is usable;
                                // data type 2 is set, or 4 for a supply load.
                                if (!MemCache.getInstance().isCacheExpired2(positionId, specialDsp)) {//cpm缓存有效
                                    int dataType=2;
                                    if (adLoadParams.isSupplyQuantity()) {
                                        dataType=4;
                                    }
                                    adLoadParams.setDataType(dataType);
                                    // Both render outcomes only start load2; no failure or
                                    // prefetch callback is sent from here, unlike in
                                    // displayPrefetch3rdCpm.
                                    ICpmListener cpmListener = new EmptyCpmListener() {
                                        @Override
                                        public void onCpmRenderFailure() {
                                            if (debugEnabled) LogUtils.i(TAG, "refreshAdBySchedule SALE_TYPE_3RD_CPM. have cache,回调展示失败，onCpmRenderFailure，并准备开始load2 positionId : " + positionId+""
                                                    + ", dspName : " + specialDsp);
                                            loadAdNoPrefetch(positionId);
                                        }
                                        @Override
                                        public void onCpmRenderSuccess(DspScheduleInfo.DspSchedule dspSchedule) {
                                            if (debugEnabled) LogUtils.i(TAG, "refreshAdBySchedule SALE_TYPE_3RD_CPM. have cache,回调展示成功，并准备开始load2 positionId : " + positionId+""
                                                    + ", dspName : " + specialDsp);
                                            loadAdNoPrefetch(positionId);
                                        }
                                    };
                                    notifyCpmCacheHit(adLoadParams,positionId, specialDsp, cpmListener);
                                    // Returning here skips load1 for this refresh.
                                    return;
                                } else {
                                    if (debugEnabled) LogUtils.i(TAG, "refreshAdBySchedule SALE_TYPE_3RD_CPM. 无缓存 , positionId : " + positionId + ", dspName : " + specialDsp);
                                }
                            } else {
                                if (debugEnabled) LogUtils.i(TAG, "refreshAdBySchedule SALE_TYPE_3RD_CPM. 不是特殊广告源 , positionId : " + positionId + ", dspName : " + specialDsp);
                            }
                        }
                    }
                }

                // Reached with an empty priority list, a first entry that is not a CPM source, an
                // expired cache, or a prefetch session.
                if (debugEnabled) LogUtils.i(TAG, "refreshAdBySchedule SALE_TYPE_3RD_CPM. 最近优先级列表为空，准备load1 , positionId : " + positionId);
                loadPrimaryAd(adLoadParams);
                break;
            }
            // Sale type 4 sends load1 with load_sale_type 4 and checks no local cache.
            case 4: {
                AdLoadParams adLoadParams = createLoadParams(positionId).setLoadStep(1);
                adLoadParams.setSaleType(4);
                loadPrimaryAd(adLoadParams);
            }
            break;
            default:
                // Unknown sale types are treated like having no schedule.
                loadDefault(positionId);
                break;
        }
    }


    /**
     * 展示prefetch阶段缓存的广告
     *
     * @param prefetchInfo 预缓存信息
     */
    private void displayPrefetch(@NonNull PrefetchInfo prefetchInfo) {
        // Shows what an earlier prefetch cached, after handlePrefetchData2 has deleted the record.
        // The stored params are reused, but their prefetch and wait flags are overwritten from
        // this session's options.
        AdLoadParams adLoadParams = prefetchInfo.getAdLoadParams();
        int positionId = adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "refreshAd displayPrefetch position : " + positionId + " , adid = "+prefetchInfo.getAdId() + " ideaid = " + prefetchInfo.getAdIdeaId() + " saleType = " +prefetchInfo.getSaleType());
        adLoadParams.setPrefetch(loadOption.isPrefetch());
        adLoadParams.setIsWaitLoad(loadOption.isWaitLoad());
        int saleType = prefetchInfo.getSaleType();
        // Every prefetch display is marked data type 6 before branching on sale type.
        adLoadParams.setDataType(6);
        adLoadParams.setAdId(prefetchInfo.getAdId());
        // A sale type outside 1 to 4 matches no case, so nothing is shown or loaded here.
        switch (saleType) {
            case 1:
            case 2:
                // Sale types 1 and 2 reload the creative from the DB using the idea id stored in
                // the prefetch record.
                AdDataInfosBean adDataInfosBean = AdDBManager.getS2sData(prefetchInfo.getAdIdeaId());
                if (debugEnabled) LogUtils.i(TAG, "refreshAd displayPrefetch prefetchInfo, position : " + positionId + " , adData = " + adDataInfosBean);
                if (adDataInfosBean != null) {
                    AdIndexInfoDB adIndexInfo = AdIndexInfoDBManager.getAdIndexInfo(adLoadParams.getPositionId(), prefetchInfo.getDate(), adLoadParams.getAdId(), adLoadParams.getAdIdeaId());
                    // hasAdData makes onLoadSuccess log a pre-impression.
                    adLoadParams.setHasAdData(true);
                    if (debugEnabled) LogUtils.i(TAG, "refreshAd displayPrefetch prefetchInfo, position : " + positionId + ", isPrefetch : " + adLoadParams.isPrefetch() + " , adIndexInfo = " + adIndexInfo);
                    if (adIndexInfo != null) {
                        AdDBManager.replaceTrackingInfo(adDataInfosBean.ad_data, adIndexInfo.getTrackingUrl(), adIndexInfo.getClickTrackingUrl());
                    }
                    onLoadSuccess(adLoadParams, adDataInfosBean);
                } else {
                    // With no stored creative, prefetch is cleared and the preferred ad dropped,
                    // so load1 runs as a normal load; break skips the extra load2 call below.
                    adLoadParams.setPrefetch(false);
                    adLoadParams.setPreferredAd(null);
                    loadPrimaryAd(adLoadParams);//没有缓存，重新走load1
                    break;
                }
                // After a successful prefetch display, load2 refreshes the schedule for
                // non-prefetch sessions.
                if (!adLoadParams.isPrefetch()) {
                    loadAdNoPrefetch(adLoadParams.getPositionId());
                }
                break;
            case 3:
                if (debugEnabled) LogUtils.i(TAG, "refreshAd displayPrefetch，position : " + positionId + " , dspName = " + prefetchInfo.getDspName());
                // Returns at once; load2 is started from the render listener instead.
                displayPrefetch3rdCpm(adLoadParams, prefetchInfo.getDspName());
                return;
            case 4:
                // Sale type 4 reads the media DSP data kept in PrefetchCache instead of the DB.
                AdDataInfosBean dspAdDataInfoBean = PrefetchCache.getMtDspCache(positionId);
                if (debugEnabled) LogUtils.i(TAG, "refreshAd displayPrefetch dspAdDataInfoBean = [" + dspAdDataInfoBean + "]");
                if (dspAdDataInfoBean != null) {
                    adLoadParams.setHasAdData(true);
                    onLoadSuccess(adLoadParams, dspAdDataInfoBean);
                } else {
                    // Same fallback as sale types 1 and 2: a normal load1 without the extra load2.
                    adLoadParams.setPrefetch(false);
                    adLoadParams.setPreferredAd(null);
                    loadPrimaryAd(adLoadParams);
                    break;
                }
                if (!adLoadParams.isPrefetch()) {
                    loadAdNoPrefetch(adLoadParams.getPositionId());
                }
                break;
        }
    }

    private boolean isPrefetchExpired(int positionId, PrefetchInfo prefetchInfo) {
        // A record older than five minutes counts as expired. For example, a lastTime 6 minutes
        // ago gives 360000 ms > 300000 ms, so true; exactly 5 minutes is not expired because the
        // test is strict.
        if (debugEnabled) LogUtils.i(TAG, "isPrefetchExpired, 第二次 prefetch, prefetchInfo.lastTime = [" + prefetchInfo.getLastTime() + "], position = [" + positionId + "]");
        if (System.currentTimeMillis() - prefetchInfo.getLastTime() > TimeUnit.MINUTES.toMillis(5L)) {
            if (debugEnabled) LogUtils.i(TAG, "isPrefetchExpired, 本次 Prefetch 过期");
            // 上次 prefetch 超过 5 分钟
            return true;
        } else {
            if (debugEnabled) LogUtils.i(TAG, "isPrefetchExpired, 本次 Prefetch 未过期");
            return false;
        }
    }

    /**
     * load1的广告请求
     *
     * @param adLoadParams 广告参数
     */
    private void loadPrimaryAd(AdLoadParams adLoadParams) {
        // load1: notifies the callback that a load started, then either fails at once or sends the
        // request, whose response LoadResponseHandler processes.
        int positionId = adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "load1 positionId = " + positionId);
        if (debugEnabled) LogUtils.i(TAG, "load1 sale_type = [" + adLoadParams.getSaleType() + "]");
        //通知开始加载
        notifyStartLoad(adLoadParams);
        // A non-prefetch session that does not wait for load1 fails immediately with cancel, then
        // still starts load2 so a schedule is fetched.
        if (!adLoadParams.isPrefetch() && !loadOption.isWaitLoad()) {
            if (debugEnabled) LogUtils.i(TAG, "load1 positionId = " + positionId + " 0s 超时 不load");
            onLoadFailed(adLoadParams);
            loadAdNoPrefetch(positionId);
        } else {
            // The uuid is stored on the params before buildLoadParams reads it into ad_join_id.
            String uuId = UUID.randomUUID().toString();
            adLoadParams.setUUId(uuId);
            // The handler gets this session, the params, the start time and the same uuid; only
            // the newest task stays referenced.
            loadTask = new LoadTask(buildLoadParams(adLoadParams), new LoadResponseHandler(this, positionId, adLoadParams, System.currentTimeMillis(), uuId));
            loadTask.request();
        }
    }

    /**
     * load1 获取广告失败
     *
     * @param adLoadParams 广告参数
     * @param error 错误码
     * @param e 异常
     */
    final void onLoadError(final AdLoadParams adLoadParams, int error, Exception e) {
        // On a load1 failure, a non-prefetch session shows a still-valid cached third-party CPM
        // instead, taken from the first CPM source in the stored priority list. Otherwise it
        // reports cancel and, unless prefetching, starts load2.
        int positionId = adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "load1 onError positionId = " + positionId + ", errorCode = " + error);
        final String dspPriority = pickSpecialDsp(getPriorityFromDB(positionId));
        // All three must hold: not a prefetch, a CPM entry in the stored list, and a MemCache
        // entry for it that has not expired.
        if (!adLoadParams.isPrefetch() && !TextUtils.isEmpty(dspPriority) && !MemCache.getInstance().isCacheExpired2(positionId, dspPriority)) {
            // 标记上报中的数据类型
            adLoadParams.setUnMtCptSubstitute(true);
            adLoadParams.setDataType(2);
            ICpmListener cpmListener = new EmptyCpmListener() {
                @Override
                public void onCpmRenderFailure() {
                    if (debugEnabled) LogUtils.i(TAG, "[onLoad1Error] onCpmRenderFailure");
                    // Render failure calls the callback's prefetch method on the main thread, then
                    // fetches load2.
                    onCpmRenderFailed(adLoadParams);
                    if (!adLoadParams.isPrefetch()) {
                        loadAdNoPrefetch(positionId);
                    }
                }
                @Override
                public void onCpmRenderSuccess(DspScheduleInfo.DspSchedule dspSchedule) {
                    if (debugEnabled) LogUtils.i(TAG, "[onLoad1Error] onCpmRenderSuccess, dspName = [" + dspSchedule + "] , adLoadParams = [" + adLoadParams + "]");
                    // 每日首展
                    FirstShowChecker.markFirstShow(adLoadParams.getPositionId(), TimeUtils.todayDate());
                    // Load2 is started here without a prefetch check, because this branch is only
                    // entered for non-prefetch sessions.
                    loadAdNoPrefetch(positionId);
                    // The flag was set before the listener was created, so after a successful
                    // render the params are marked as having data and the pre-impression is
                    // logged.
                    if (adLoadParams.isUnMtCptSubstitute()) {
                        // 展示拿到的广告
                        adLoadParams.setHasAdData(true);
                        ImpressionLogger.logAdPreImpression2(adLoadParams);
                    }
                }
            };
            notifyCpmCacheHit(adLoadParams, positionId, dspPriority, cpmListener);
        } else {
            // Without a usable CPM the failure goes straight to the callback's cancel.
            onLoadFailed(adLoadParams);
            if (!adLoadParams.isPrefetch()) {
                loadAdNoPrefetch(positionId);
            }
        }
    }


    private void onLoadCpmSuccess(final AdLoadParams adLoadParams, final String dspName) {
        if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onLoadCpmSuccess thread name = " + Thread.currentThread().getName());
        // Delivers a freshly loaded CPM to loadWithCpm on the main thread. With a ready config the
        // agent belongs to CpmAgentManager, so null is passed; otherwise the session's own
        // cpmRequest is passed and the field is then cleared, so a later destroyCpm2 no longer
        // destroys it.
        if (destroyed) {
            if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onLoadCpmSuccess mIsDestroyed thread name=" + Thread.currentThread().getName());
        } else if (!Thread.currentThread().isInterrupted()) {
            ScreenUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(debugEnabled) LogUtils.w(TAG, "[onLoadCpmSuccess] mLoadSessionCallback : " +sessionCallback);
                    if (sessionCallback != null) {
                        sessionCallback.loadWithCpm(adLoadParams, loadOption.isConfigReady() ? null : cpmRequest, dspName);
                        cpmRequest = null;
                    }
                }
            });
        } else {
            if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onLoadCpmSuccess interrupted thread name=" + Thread.currentThread().getName());
        }
    }

    /**
     * Pairs one index row with its creative data as chosen by prepareCachedAd; either field may be
     * null.
     */
    private class CachedAdHolder {
        AdIndexInfoDB adIndexInfo;
        AdDataInfosBean adDataInfos;

        public CachedAdHolder(AdIndexInfoDB adIndexInfo, AdDataInfosBean adDataInfos) {
            this.adIndexInfo = adIndexInfo;
            this.adDataInfos = adDataInfos;
        }

        /**
         * True only when the index row, the creative and its ad_data are all present and
         * MaterialCacheUtils reports their resources cached, so a creative whose material was
         * never downloaded counts as missing.
         */
        public boolean hasCachedAd() {
            return (adIndexInfo != null && adDataInfos != null && adDataInfos.ad_data != null) && (MaterialCacheUtils.isResourcesCached(adDataInfos.ad_data));
        }
    }

    /**
     * 刷新美图CPT排期广告
     */
    private void refreshMtCptSchedule(AdSchedule adSchedule) {
        // Two-stage local search: first position, date and ad id, then any ad for the position and
        // date. If both miss, load1 runs with the substitute flag still set.
        int positionId = adSchedule.getPositionId();
        String date = adSchedule.getDate();
        String adId = adSchedule.getAdId();
        if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt . positionId = " + positionId + ", date = " + date + ", adId = " + adId);
        List<AdIndexInfoDB> adInfoDBList = AdIndexInfoDBManager.getAdIndexInfoByPositionDateAndAdId(positionId, date, adId);
        if (!CollectionUtils.isEmptyList(adInfoDBList)) {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt dbAdIndexInfoList size = " + adInfoDBList.size() + ". positionId = " + positionId);
        } else {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt dbAdIndexInfoList is null. positionId = " + positionId);
        }

        // 通过adId + date，查找准确的自有广告数据
        CachedAdHolder holder = prepareCachedAd(positionId, adInfoDBList);
        // One params object is shared by both stages, so the substitute flag set before the wider
        // search is still on the params handed to load1.
        AdLoadParams adLoadParams = createLoadParams(positionId).setLoadStep(1);
        adLoadParams.setSaleType(1);
        if (holder.hasCachedAd()) {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt 当前广告位下adData.ad_idea_id = " + holder.adDataInfos.ad_idea_id + ", positionId = " + positionId);
            displayMtCpt(adLoadParams, holder, date);
        } else {
            // The substitute flag makes displayMtCpt choose data type 3 or 5 instead of 2 or 4.
            adLoadParams.setMtCptSubstitute(true);
            adInfoDBList = AdIndexInfoDBManager.getAdIndexInfoByPositionAndDate(positionId, date);
            holder = prepareCachedAd(positionId, adInfoDBList);
            // 通过positionId + date，扩大范围查找自有广告数据
            if (holder.hasCachedAd()) {
                if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt 扩大范围在广告位下搜索 adData.ad_idea_id = " + holder.adDataInfos.ad_idea_id + ", positionId = " + positionId);
                displayMtCpt(adLoadParams, holder, date);
            } else {
                if (debugEnabled) LogUtils.i(TAG, "refreshMtCpt data 为空 , positionId = " + positionId);
                // Nothing complete was found locally, so load1 runs with sale type 1.
                loadPrimaryAd(adLoadParams);
            }
        }
    }

    private boolean handlePrefetchData2(int positionId) {
        // Returns true when the prefetch cache fully handles this refresh. For a prefetch session,
        // a record under five minutes old means nothing more is done. For a normal session, a
        // still-valid record is deleted and shown, while an expired one is cancelled, removed and
        // deleted.
        if (debugEnabled) LogUtils.i(TAG, "refreshAd handlePrefetchData " + " positionId = " + positionId);
        PrefetchInfo prefetchInfo;
        prefetchInfo = PrefetchCache.get(positionId);
        if (prefetchInfo != null) {
            if (debugEnabled) LogUtils.i(TAG, "refreshAd handlePrefetchData 有prefetch. positionId = [" + positionId + "], mLoadOption.isPrefetch() = [" + loadOption.isPrefetch() + "]");
            // For a prefetch session only the record's age matters; the cached ad itself is not
            // checked.
            if (loadOption.isPrefetch()) { // 本次是prefetch
                // 未过期
                if (!isPrefetchExpired(positionId, prefetchInfo)) {
                    // A fresh record stops this prefetch refresh; an older one lets the caller go
                    // on to the schedule or load1.
                    return true;
                }
                // 已过期
                return false;
            } else { // 本次不是prefetch
                // 检查一下prefetch 缓存是否过期
                if (isPrefetchCacheExpired(positionId, prefetchInfo)) {
                    if (debugEnabled) LogUtils.i(TAG, "refreshAd handlePrefetchData prefetch广告过期. positionId = " + positionId);
                    // The background CPM prefetch and its agent are dropped together with the
                    // record, so the caller falls back to the schedule or load1.
                    CpmPrefetchManager.getInstance().cancel(positionId);
                    CpmPrefetchManager.getInstance().removeAgent(positionId);
                    PrefetchCache.delete(positionId);
                    return false;
                } else { // 缓存没过期，则展示
                    if (debugEnabled) LogUtils.i(TAG, "refreshAd handlePrefetchData 上次是prefetch，且这次不是prefetch， 准备展示， positionId = " + positionId);
                    // The record is deleted before display, so a second refresh cannot show the
                    // same prefetch again.
                    PrefetchCache.delete(positionId);
                    // 展示预缓存
                    displayPrefetch(prefetchInfo);
                    return true;
                }
            }
        }
        // No record: the caller continues with its normal flow.
        return false;
    }

    /**
     * PrefetchCache的广告缓存是否失效
     *
     * @param positionId   广告位id
     * @param prefetchInfo 预缓存信息
     * @return true 表示缓存失效
     */
    private boolean isPrefetchCacheExpired(int positionId, PrefetchInfo prefetchInfo) {
        // Starts as true, so an unrecognised sale type counts as expired.
        boolean cacheExpired = true;
        int sale_type = prefetchInfo.getSaleType();
        // Sale types 1 and 2: missing creative data counts as not expired, an expired creative is
        // deleted along with its index row, and a current one is valid only inside its show time.
        if (sale_type == 1 || sale_type == 2) { //自有广告
            String adId = prefetchInfo.getAdId();
            String adIdea = prefetchInfo.getAdIdeaId();
            AdIndexInfoDB adIndexInfo = AdIndexInfoDBManager.getAdIndexInfo(positionId, prefetchInfo.getDate(), adId, adIdea);
            AdDataDB adData = AdDataDBManager.getAdDataByKey(adIdea);
            if (debugEnabled) LogUtils.i(TAG, "isExpired 是美图CPT/CPM广告, adId = " + adId + ", adIdeaId = " + adIdea + ", adData = " + adData);
            if (adData != null) {
                // cacheExpires is compared with nowSeconds, so both are in seconds; for example
                // expires 1000 and now 1001 deletes the creative and keeps the result expired.
                if (adData.getCacheExpires() < TimeUtils.nowSeconds()) { //创意已过期，删除
                    AdIndexInfoDBManager.deleteAdIndexInfo(adIndexInfo);
                    AdDataDBManager.deleteAdData(adData);
                    if (debugEnabled) LogUtils.i(TAG, "isExpired 该广告信息对应的创意已过期，删除 , positionId = " + adIndexInfo.getPositionId() + " adId=" + adIndexInfo.getAdId() + " ideaId=" + adData.getAdIdeaId());
                } else { //创意没有过期，在展示时间内才有效
                    boolean isShowTime = AdDBManager.inShowTime(adIndexInfo);
                    if (debugEnabled) LogUtils.i(TAG, "isExpired 是美图CPT/CPM广告, isShowTime = " + isShowTime);
                    cacheExpired = !isShowTime;
                }
            } else {
                // Not expired here, so displayPrefetch will miss the creative and fall back to
                // load1.
                cacheExpired = false;
            }
        } else if (sale_type == 3) {//第三方cpm广告
            if (debugEnabled) LogUtils.i(TAG, "isExpired 是第三方CPM广告 positionId = " + positionId + ", dspName = " + prefetchInfo.getDspName());
            // Sale type 3 defers entirely to the MemCache entry for the recorded DSP name.
            cacheExpired = MemCache.getInstance().isCacheExpired2(positionId, prefetchInfo.getDspName());
        } else if (sale_type == 4) {//媒体dsp广告
            // Sale type 4: expired cached DSP data is cleared and counts as expired; missing data
            // counts as not expired and leads displayPrefetch to fall back to load1.
            AdDataInfosBean dspAdDataInfoBean = PrefetchCache.getMtDspCache(positionId);
            if (debugEnabled) LogUtils.i(TAG, "isExpired 是 SALE_TYPE_MT_DSP 广告，dspAdDataInfoBean = [" + dspAdDataInfoBean + "]");
            if (dspAdDataInfoBean != null && dspAdDataInfoBean.ad_data != null) {
                if (dspAdDataInfoBean.ad_data.cache_expires < TimeUtils.nowSeconds()) {
                    PrefetchCache.clearMtDspCache(positionId);
                    if (debugEnabled) LogUtils.i(TAG, "isExpired 是 SALE_TYPE_MT_DSP 广告，该广告信息对应的创意已过期，删除 , positionId = [" + positionId + "]");
                } else {
                    cacheExpired = false;
                    if (debugEnabled) LogUtils.i(TAG, "isExpired 是 SALE_TYPE_MT_DSP 广告，该广告信息对应的创意未过期, positionId = [" + positionId + "]");
                }
            } else {
                cacheExpired = false;
            }
        } else {
            if (debugEnabled) LogUtils.i(TAG, "isExpired sale_type 错误 positionId = " + positionId);
        }
        return cacheExpired;
    }

    private void loadDefault(int positionId) {
        // Plain load1 without a sale type or preferred ad, used when no schedule applies or its
        // sale type is unknown.
        if (debugEnabled) LogUtils.i(TAG, "defaultLoad . positionId = " + positionId);
        AdLoadParams adLoadParams = createLoadParams(positionId).setLoadStep(1);
        loadPrimaryAd(adLoadParams);
    }
    /**
     * 通知回调开始加载
     */
    private void notifyStartLoad(final AdLoadParams adLoadParams) {
        // Called directly on the current thread, unlike the other callbacks, which are posted to
        // the main thread; it does not check destroyed and relies only on the null check.
        if (debugEnabled) {
            LogUtils.i(TAG, "[AdSessionPool] onStartToLoadNetAd mLoadSessionCallback = " + sessionCallback + "\nthread name = " + Thread.currentThread().getName());
        }
        if (sessionCallback != null) {
            sessionCallback.load(adLoadParams);
        }

    }

    /**
     * load2 error
     *
     * @param adLoadParams 广告参数
     * @param error 错误码
     * @param e 异常
     */
    private static void onLoad2Error(final AdLoadParams adLoadParams, int error, Exception e) {
        // Deleting the schedule makes the next refreshAd2 for this position fall back to the
        // first-show ad or a plain load1.
        int positionId = adLoadParams.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "onLoad2Error positionId = " + positionId + " errorCode = " + error);
        // 删除广告排期
        AdScheduleCache.delete(positionId);
    }

    /**
     * 刷新美图CPM排期广告
     * @param adSchedule 广告排期
     */
    private void refreshMtCpmSchedule(AdSchedule adSchedule) {
        // Unlike the CPT path, a complete local hit is not shown here; its ids become the
        // preferred ad, which buildLoadParams sends as preferred_ad_id and preferred_creative_id
        // in load1.
        int positionId = adSchedule.getPositionId();
        if (debugEnabled) LogUtils.i(TAG, "refreshMtCpm . positionId = " + positionId);
        // 通过adId + date 查找准确的自有广告数据
        String adId = adSchedule.getAdId();
        String date = adSchedule.getDate();
        List<AdIndexInfoDB> adInfoDBList = AdIndexInfoDBManager.getAdIndexInfoByPositionDateAndAdId(positionId, date, adId);
        List<AdIndexInfoDB> eIndexIdList = AdDBManager.getEligibleAdInfoList(adInfoDBList);

        AdIndexInfoDB adIndexInfo = pickRandomAdInfo(eIndexIdList);
        AdDataInfosBean adData = null;

        AdLoadParams adLoadParams = createLoadParams(positionId).setLoadStep(1);
        adLoadParams.setSaleType(2);

        if (adIndexInfo != null) {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpm adIndexInfo is not null. positionId = " + positionId);
            adData = AdDBManager.getS2sData(adIndexInfo.getAdIdeaId());
        } else {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpm adIndexInfo is null. positionId = " + positionId);
        }
        // The same completeness test as hasCachedAd, written out in full.
        if (adIndexInfo != null && adData != null && adData.ad_data != null && MaterialCacheUtils.isResourcesCached(adData.ad_data)) {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpm 询量 ad_id = " + adIndexInfo.getAdId() + " ad_idea_id = " + adIndexInfo.getAdIdeaId());
            //给load1充入询量参数
            adLoadParams.setPreferredAd(new AdLoadParams.PreferredAd(adIndexInfo.getAdId(), adIndexInfo.getAdIdeaId()));
            adLoadParams.setAdId(adIndexInfo.getAdId());
            adLoadParams.setAdIdeaId(adIndexInfo.getAdIdeaId());
            adLoadParams.setAdsInfoBean(adData.ad_data);
        } else {
            if (debugEnabled) LogUtils.i(TAG, "refreshMtCpmrefreshMtCpm 询量 ad为空. positionId = " + positionId);
        }
        // load1 runs in both cases; only the preferred-ad fields on the params differ.
        loadPrimaryAd(adLoadParams);
    }

    /**
     * 非prefetch的load2
     * @param positionId 广告位id
     */
    void loadAdNoPrefetch(int positionId) {
        // Instance wrapper over the static loadNetAd with prefetch false; the non-prefetch paths
        // call it after displays and failures.
        if (debugEnabled) LogUtils.i(TAG, "load2 positionId = " + positionId);
        AdLoadSession.loadNetAd(positionId, false);
    }

    /**
     * 回调加载失败
     *
     * @param adLoadParams 广告参数
     */
    void onLoadFailed(final AdLoadParams adLoadParams) {
        if (debugEnabled) {
            LogUtils.i(TAG, "[AdSessionPool] onLoadFailed thread name = " + Thread.currentThread().getName() + "], hasAdData = [" + adLoadParams.isHasAdData() + "");
        }
        // Reports failure through the callback's cancel on the main thread, but first logs a
        // pre-impression when ad data is attached; after destroy nothing happens.
        if (destroyed) {
            if (debugEnabled)
                LogUtils.i(TAG, "[AdSessionPool] onLoadFailed mIsDestroyed thread name=" + Thread.currentThread().getName());
        } else {
            if (adLoadParams.isHasAdData()) {
                // 展示拿到的广告
                ImpressionLogger.logAdPreImpression2(adLoadParams);
            }
            // An interrupted thread logs a pre-impression but sends no cancel.
            if (!Thread.currentThread().isInterrupted()) {
                ScreenUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(sessionCallback != null) {
                            sessionCallback.cancel(adLoadParams);
                        }
                    }
                });
            } else {
                if (debugEnabled)
                    LogUtils.e(TAG, "[AdSessionPool] onLoadFailed interrupted thread name=" + Thread.currentThread().getName());
            }

        }
    }

    /**
     * 执行prefetch任务
     *
     * @param positionId 广告位id
     */
    private void startPrefetch(int positionId) {
        // Prefetch sessions with a ready config only run load2 with prefetch true; loadNetAd
        // stores the result, and nothing is shown.
        if (debugEnabled) LogUtils.i(TAG, "prefetchStartup positionId = " + positionId);
        loadNetAd(positionId, true);
    }

    private void onCpmRenderFailed(final AdLoadParams adLoadParams) {
        // After a cached CPM fails to render, the callback's prefetch method runs on the main
        // thread unless the session is destroyed or the thread interrupted.
        if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onCpmRenderFailed thread name = " + Thread.currentThread().getName());
        if (destroyed) {
            if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onCpmRenderFailed mIsDestroyed thread name=" + Thread.currentThread().getName());
        } else if (!Thread.currentThread().isInterrupted()) {
            ScreenUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(sessionCallback != null) {
                        sessionCallback.prefetch(adLoadParams);
                    }
                }
            });
        } else {
            if (debugEnabled) LogUtils.i(TAG, "[AdSessionPool] onCpmRenderFailed interrupted thread name=" + Thread.currentThread().getName());
        }
    }

    /**
     * 从数据库中获取优先级列表
     *
     * @param positionId positionId
     */
    private String[] getPriorityFromDB(int positionId) {
        if (debugEnabled) LogUtils.i(TAG, "getPriorityFromDB positionId= " + positionId);
        AdPriorityDB adPriorityDB = AdPriorityDBManager.getAdPriority(positionId);
        if (adPriorityDB != null) {
            String priority = adPriorityDB.getPriority();
            if (!TextUtils.isEmpty(priority)) {
                if (debugEnabled) LogUtils.i(TAG, "getPriorityFromDB positionId= " + positionId + " priority = " + priority);
                // Splits the stored string on commas without trimming; for example "a,b" yields
                // [a, b]. A missing row or an empty string yields null, which pickSpecialDsp
                // treats as no CPM source.
                return priority.split(",");
            }
        }
        return null;
    }

    private AdLoadParams createLoadParams(int positionId) {
        // The flags are copied from loadOption at call time, and the position comes from the
        // argument, not the field.
        AdLoadParams adLoadParams = new AdLoadParams();
        adLoadParams.setPositionId(positionId) // 广告位id
                .setPrefetch(loadOption.isPrefetch())
                .setIsSupplyQuantity(loadOption.isSupplyQuantity())
                .setIsWaitLoad(loadOption.isWaitLoad());
        return adLoadParams;
    }

    /**
     * 销毁 CPM 请求
     */
    public void destroyCpm2() {
        if (debugEnabled) LogUtils.i(TAG, "destroyCpm() called positionId = [" + positionId + "]");
        // Set before the agent is destroyed, so callbacks running on other threads see the flag
        // through the volatile field.
        destroyed = true;
        if (cpmRequest != null) {
            cpmRequest.destroy();
            cpmRequest = null;
        }
    }

    /**
     * 刷新一个广告
     */
    public void refreshAd2(int positionId) {
        // Order matters: open check, schedule read and deleted, pre-impression logged, prefetch
        // cache, then the first-show ad, the schedule or a plain load1.
        if (debugEnabled) LogUtils.i(TAG, "refreshAd positionId = " + positionId);

        // 广告位未开启不请求广告
        if (!SettingsManager.isAdOpen2(positionId)) {
            if (debugEnabled) LogUtils.i(TAG, " refreshAd 广告位未开启positionId = " + positionId);
            // A closed position only sends cancel; no load2 is started.
            onLoadFailed(createLoadParams(positionId));
        } else {
            // 查看之前的排期
            AdSchedule adSchedule = AdScheduleCache.get(positionId);
            if (debugEnabled) LogUtils.i(TAG, "refreshAd positionId = " + positionId + " , adSchedule = " + adSchedule);

            // 取出后删除排期
            AdScheduleCache.delete(positionId);
            // The schedule is deleted before use, so each one drives at most one refresh; an
            // expired one is dropped and the first-show ad or loadDefault decides.
            if (adSchedule != null && adSchedule.isExpired()) {
                if (debugEnabled) LogUtils.i(TAG, "refreshAd adSchedule 过期， positionId = " + positionId);
                adSchedule = null;
            }

            if (debugEnabled) LogUtils.i(TAG, "refreshAd() called with = mLoadOption.isPrefetch() = " + loadOption.isPrefetch());
            // A position matching StartupAdClient passes the session's supply flag; any other
            // passes false. Prefetch sessions log no pre-impression, and the logged position is
            // the session field.
            if (StartupAdClient.getInstance().isPositionMatch(positionId)) {
                if (!loadOption.isPrefetch()) {
                    ImpressionLogger.logPreImpression2(this.positionId, "", loadOption.isSupplyQuantity());
                }
            } else {
                if (!loadOption.isPrefetch()) {
                    ImpressionLogger.logPreImpression2(this.positionId, "", false); // 上报pre_impression
                }
            }



            // When the prefetch cache handled the refresh, no schedule or first-show lookup
            // happens.
            if (!handlePrefetchData2(positionId)) {
                if (debugEnabled) LogUtils.i(TAG, "refreshAd 无prefetch或prefetch过期. positionId = " + positionId);

                // 处理每日首展
                String today = TimeUtils.todayDate();
                // Today's first-show ad overrides any stored schedule whenever an index row for it
                // exists.
                if (FirstShowChecker.isFirstShow(positionId, today)) {
                    if (debugEnabled) LogUtils.i(TAG, "refreshAd 首次加载. positionId = " + positionId);
                    // 获取每日首展的广告信息
                    AdIndexInfoDB adIndexInfoDB = FirstShowChecker.getFirstShowAdIndexInfo(positionId, today);
                    if (adIndexInfoDB != null) {
                        if (debugEnabled) LogUtils.i(TAG, "refreshAd 首次加载. positionId = " + positionId + " , saleType = " + adIndexInfoDB.getAdSaleType() + " , adId = " + adIndexInfoDB.getAdId());
                        adSchedule = new AdSchedule(positionId, adIndexInfoDB.getAdSaleType(), adIndexInfoDB.getAdId());
                    }
                }

                // 有排期则按排期刷新，否则走默认load1
                if (adSchedule != null) {
                    // A schedule, whether stored or built from the first-show row, picks the path
                    // by its sale type.
                    refreshAdBySchedule(adSchedule);
                } else {
                    loadDefault(positionId);
                }
            } else {
                if (debugEnabled) LogUtils.i(TAG, "refreshAd handlePrefetchData(positionId=" + positionId + ") is true");
            }
        }
    }

    /**
     * Clears the callback first, so main-thread runnables already posted find it null, then
     * destroys any session-owned CPM agent through destroyCpm2, which also sets destroyed.
     * cancelLoadRunnable is only logged.
     */
    public void destroy(boolean cancelLoadRunnable) {
        if (debugEnabled) {
            LogUtils.i(TAG, "destroy positionId = [" + positionId + "], runnable hasDone = [" + cancelLoadRunnable + "]");
        }
        sessionCallback = null;
        destroyCpm2();
        destroyed = true;
        loadTask = null;// 只是置空引用，并不取消后台的请求任务
    }

    @Override
    public void run() {
        // Loads the DSP config, possibly asynchronously, and continues in onLoaded; all loading
        // starts from that callback.
        if (debugEnabled) LogUtils.i(TAG, "AdSessionPool AdLoadSession run().  thread name = " + Thread.currentThread().getName());
        DspConfigFile.loadConfig(new ConfigLoadListener() {
            @Override
            public void onLoaded(boolean isSuccess) {
                if (debugEnabled) LogUtils.i(TAG, "run onCompleted isSuccess = " + isSuccess);
                // 配置文件加载结果
                if (!isSuccess && !loadOption.isConfigReady()) {
                    if (debugEnabled) LogUtils.i(TAG, "refreshAd run ConfigAgent.init failed, mPositionId = " + positionId);
                    onLoadFailed(createLoadParams(positionId));
                    return;
                }
                if (debugEnabled) {
                    // Only done when logging is on: the thread name gains "#" plus the position
                    // id, which stays on the thread afterwards.
                    Thread currentThread = Thread.currentThread();
                    currentThread.setName(currentThread.getName() + "#" + positionId);
                    LogUtils.i(TAG, "start to refreshAd(), mPositionId = " + positionId);
                }
                // When the config was not ready for this session, whether load1 is waited for comes
                // from DspConfigFile.needWaitLoad. When it was ready and this is a prefetch, only
                // load2 runs and the refresh is skipped.
                if (!loadOption.isConfigReady()) {
                    // The result of needWaitLoad is stored in loadOption's prefetch flag, which
                    // createLoadParams then copies into every params that refreshAd2 builds.
                    loadOption.setPrefetch(DspConfigFile.needWaitLoad(positionId));
                } else {
                    // With a ready config, a prefetch session only runs load2 and never refreshes.
                    if (loadOption.isPrefetch()) {
                        startPrefetch(positionId);
                        return;
                    }
                }
                // Reached for any non-prefetch session, and for any session whose config was not
                // ready beforehand.
                refreshAd2(positionId);
            }
        });
    }

}
