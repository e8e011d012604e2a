/*
 * Decides whether an ad's render materials (element resources and the background) are already in
 * the image cache, and downloads the ones that are missing. downloadAdData and downloadAdDataBean
 * both lead into downloadMaterial2. That method gathers uncached URLs with getDownloadUrls, warms
 * the first video frame, and passes the URLs to DownloadHelper2. It reports one success once every
 * URL has finished, or one failure on the first error. The download listener holds its callback
 * only weakly, so fire-and-forget callbacks are kept alive in the shared synchronized set until
 * they report. isResourcesCached answers readiness using the same ImageLoader.isCached test.
 */
package com.renvozo.business.ads.core.data.cache.material;

import com.renvozo.business.ads.core.data.DownloadHelper2;
import com.renvozo.business.ads.core.data.ImageLoader;
import android.text.TextUtils;

import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.data.net.downloader.DownloadListener;
import com.renvozo.business.ads.core.data.net.downloader.DownloadUrlSet;
import com.renvozo.business.ads.core.data.net.task.AdsLoadHelper;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.VideoUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class MaterialCacheUtils {

    // Keeps fire-and-forget callbacks reachable until the download reports a result.
    private static final Set<AdsLoadHelper.DownloadCallback> sPendingCallbacks =
            Collections.synchronizedSet(new HashSet<AdsLoadHelper.DownloadCallback>());

    /**
     * Read once when the class initializes, so changing LogUtils.isEnabled later does not turn
     * logging here on or off.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;
    private static final String TAG = "MaterialCacheUtils";

    /**
     * When the download actually starts, the listener keeps cacheListener only through a
     * WeakReference, so the caller must hold its own reference until a result arrives. A null
     * dataBean leads to an unguarded onFailed call, so cacheListener must not be null in that
     * case.
     */
    public static void downloadAdData(int adPositionId, AdDataInfosBean dataBean, AdsLoadHelper.DownloadCallback cacheListener) {
        if (DEBUG) {
            LogUtils.info(TAG, "[downloadMaterial][downloadAdData] positionId = " + adPositionId);
        }

        downloadMaterial2(adPositionId, dataBean, cacheListener);
    }

    public static void downloadAdDataBean(final AdDataInfosBean addataBean) {
        if (DEBUG) {
            LogUtils.debug(TAG, "[downloadMaterial][downloadAdData] dataBean = " + addataBean.toString());
        }

        // Fire-and-forget path: the result is not returned to the caller; on success the bean is
        // persisted. The position id passed below is fixed at 0.
        final AdsLoadHelper.DownloadCallback callback = new AdsLoadHelper.DownloadCallback() {
            @Override
            public void onFailed(int adPositionId, AdDataInfosBean dataBean, int errorCode) {
                // ignore
                sPendingCallbacks.remove(this);
            }

            @Override
            public void onSuccess(int adPositionId, AdDataInfosBean dataBean, boolean hasCachedBefore) {
                // The callback removes itself from the pending set first, on either outcome, so
                // the set only holds callbacks still waiting for a result.
                sPendingCallbacks.remove(this);
                if (dataBean.ad_data != null) {
                    // The duration comes from the first element of type 1, or is -1 when there is
                    // none, and is stored on the bean before the insert.
                    dataBean.ad_data.duration = getVideoDuration(dataBean.ad_data);
                }

                // Only successful downloads reach the database; the failure branch discards the
                // bean.
                AdDBManager.insertAdDataInfo(dataBean);
            }
        };
        // Registration must come before the download call. downloadMaterial2 can call back
        // synchronously, for example onSuccess(..., true) when nothing needs downloading. Adding
        // afterwards would run remove before add and leave the callback in the set forever.
        sPendingCallbacks.add(callback);
        downloadAdData(0, addataBean, callback);
    }

    /**
     * 下载并缓存素材
     *
     * @param urls 待下载的url列表
     */
    public static void downloadNativeMaterial(List<String> urls) {
        if (DEBUG) {
            LogUtils.info(TAG, "[downloadNativeMaterial] downloadUrls = " + urls);
        }

        // No result reaches the caller of this method; the listener only logs start, errors and
        // per-URL completion.
        DownloadHelper2.downloadMaterials(urls, false, new DownloadListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError3(int errorCode, CharSequence errorMessage) {
                if (DEBUG) {
                    LogUtils.error(TAG, "[downloadMaterial] [onError] downloadMaterial AsynCacheListener onError !");
                }
            }

            @Override
            public void onFinished(String url, int downloadResultCode) {
                if (DEBUG) {
                    LogUtils.info(TAG, "[downloadMaterial] current url is download complete\nurl = " + url);
                }
            }

        });
    }

    /**
     * 判断广告和素材是否都存在了
     *
     * @param bean 广告实体bean
     * @return true or false*/
    public static boolean isResourcesCached(AdsInfoBean bean) {
        if (DEBUG) {
            LogUtils.debug(TAG, "isResourcesCached bean " + bean);
        }
        // A missing bean or missing render info means there is nothing that could be shown, so the
        // ad counts as not ready.
        if (bean == null) {
            if (DEBUG) {
                LogUtils.debug(TAG, "isResourcesCached bean == null  return false.");
            }
            return false;
        }
        RenderInfoBean renderInfo = bean.render_info;
        if (renderInfo == null) {
            if (DEBUG) {
                LogUtils.debug(TAG, "isResourcesCached renderInfo == null return false.");
            }
            return false;
        }
        boolean isElementsEmpty = CollectionUtils.isEmptyList(renderInfo.elements);
        boolean isBackgroundEmpty = TextUtils.isEmpty(renderInfo.background);

        // An ad with neither elements nor a background is treated as not ready, not as trivially
        // cached.
        if (isElementsEmpty && isBackgroundEmpty) {
            if (DEBUG) {
                LogUtils.debug(TAG, "isResourcesCached isElementsEmpty && isBackgroundEmpty return false.");
            }
            return false;
        }

        // isElementsCached2 also loads first frames for video elements as a side effect, so this
        // readiness check does more than read the cache.
        if (!isElementsEmpty && !isElementsCached2(renderInfo)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "isResourcesCached !isElementsEmpty && !isElementsCached(renderInfo) return false.");
            }
            return false;
        }

        // isResourceCached2 treats an empty URL as cached, but this branch only runs for a
        // non-empty background.
        if (!isBackgroundEmpty && !isResourceCached2(renderInfo.background)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "isResourcesCached !isBackgroundEmpty && !isResourceCached(renderInfo.background) 背景素材没缓存 return false.");
            }
            return false;
        }
        if (DEBUG) {
            LogUtils.debug(TAG, "isResourcesCached return true.");
        }
        return true;
    }

    /**
     * 检查单元项素材是否下载
     *
     * @param renderInfo 图层
     * @return 是否缓存
     */
    private static boolean isElementsCached2(RenderInfoBean renderInfo) {
        // Starts true, so a render info with no elements counts as fully cached; any single
        // uncached resource flips it to false.
        boolean isCached = true;
        if (DEBUG) {
            LogUtils.debug(TAG, "isElementsCached renderInfo elements size = " + renderInfo.elements.size());
        }
        if (renderInfo == null || renderInfo.elements == null) {
            return isCached;
        }
        // The loop does not stop at the first miss, so every uncached resource is logged and every
        // type-1 element still gets its first frame loaded.
        for (RenderInfoBean.ElementsBean elementsBean : renderInfo.elements) {
            if (elementsBean == null) {
                continue;
            }
            // Empty resources pass as cached, so an element without a URL never blocks readiness.
            if (!isResourceCached2(elementsBean.resource)) {
                isCached = false;
                if (DEBUG) {
                    LogUtils.debug(TAG, "isElementsCached resource没缓存好 : " + elementsBean.resource);
                }
            } else if (DEBUG) {
                LogUtils.debug(TAG, "isElementsCached resource缓存ok : " + elementsBean.resource);
            }

            // Type 1 elements are the ones passed to VideoUtils. Unlike loadVideoFirstFrame, which
            // stops after the first, this loads a frame for each of them.
            if (elementsBean.element_type == 1) {
                VideoUtils.loadFirstFrame(elementsBean.resource);//载入第一帧如果已经存在
            }

        }
        return isCached;
    }

    /**
     * 检测素材是否缓存好
     *
     * @param url 检查url
     * @return boolean 素材是否缓存好
     */
    private static boolean isResourceCached2(String url) {
        // An empty or null URL returns true, so optional fields never mark an ad as incomplete;
        // for example, a background of "" counts as cached.
        return TextUtils.isEmpty(url) || ImageLoader.isCached(url);
    }

    /**
     * 获取广告中的视频时间
     *
     * @param adsInfoBean 保存广告信息的bean
     * @return 返回视频时间
     */
    public static int getVideoDuration(AdsInfoBean adsInfoBean) {
        if (DEBUG) {
            LogUtils.debug(TAG, "[getVideoDuration] adsInfoBean = " + adsInfoBean);
        }
        // -1 is returned when there is no bean, no render info, no elements, or no element of type
        // 1.
        int duration = -1;
        if (adsInfoBean == null) {
            if (DEBUG) {
                LogUtils.debug(TAG, "[getVideoDuration] duration = " + duration);
            }

            return duration;
        }

        RenderInfoBean renderInfoBean = adsInfoBean.render_info;
        if (renderInfoBean != null && !CollectionUtils.isEmptyList(renderInfoBean.elements)) {
            for (RenderInfoBean.ElementsBean element : renderInfoBean.elements) {
                // Only the first type-1 element decides the duration; any later video elements are
                // ignored.
                if (element != null && element.element_type == 1) {
                    if (DEBUG) {
                        LogUtils.debug(TAG, "[getVideoDuration] duration = " + VideoUtils.getDuration(element.resource));
                    }

                    return VideoUtils.getDuration(element.resource);
                }
            }
        }

        if (DEBUG) {
            LogUtils.debug(TAG, "[getVideoDuration] duration = " + duration);
        }

        return duration;
    }

    /**
     * 检查单元项素材是否缓存
     *
     * @param renderInfo 图层
     * @return 未缓存链接
     */
    private static List<String> getNotCachedElements(RenderInfoBean renderInfo) {
        if (DEBUG) {
            LogUtils.debug(TAG, "getNotCachedElements");
        }

        // Null input gives null, while input where everything is cached gives an empty list.
        // Callers test with isEmptyList, so both mean there is nothing to fetch.
        if (renderInfo == null || renderInfo.elements == null) {
            return null;
        }

        List<String> nonCachedResources = new LinkedList<>();
        for (RenderInfoBean.ElementsBean elementsBean : renderInfo.elements) {
            if (elementsBean == null) {
                continue;
            }

            // Duplicates are kept: two elements with the same uncached URL add two entries, and
            // downloadMaterial2 counts both in totalCount.
            if (!TextUtils.isEmpty(elementsBean.resource) && !isResourceCached2(elementsBean.resource)) {
                nonCachedResources.add(elementsBean.resource);
            }

        }
        return nonCachedResources;
    }

    /**
     * 检查待下载的资源是否已经缓存了
     *
     * @param webResource 待检查的url列表
     * @return 未缓存的资源列表
     */
    public static List<String> getNotCachedWebResource(List<String> webResource) {
        if (DEBUG) {
            LogUtils.debug(TAG, "getNotCachedWebResource");
        }
        // Returns null for a null or empty input. Otherwise it returns a new list, which is empty
        // when every URL is cached or blank.
        if (CollectionUtils.isEmptyList(webResource)) {
            if (DEBUG) {
                LogUtils.debug(TAG, "getNotCachedWebResource webResource == null");
            }
            return null;
        }
        List<String> mNonCachedResources = new LinkedList<>();
        for (String url : webResource) {
            // Blank entries are dropped instead of being treated as cached content to skip, so the
            // result holds only real URLs to fetch.
            if (!TextUtils.isEmpty(url)
                    && !isResourceCached2(url)) {
                mNonCachedResources.add(url);
            }
        }
        return mNonCachedResources;
    }

    /**
     * 开始下载素材
     *
     * @param adDataInfosBean 需要下载素材的广告数据
     */
    private static void downloadMaterial2(final int adPositionId, final AdDataInfosBean adDataInfosBean,
                                          final AdsLoadHelper.DownloadCallback cacheListener) {
        long timeStart = System.currentTimeMillis();
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " downloadMaterial()", timeStart);
        }

        // A null bean fails synchronously with code -100 before any download is scheduled. This
        // call has no null guard, unlike the success branch at the end.
        if (adDataInfosBean == null) {
            if (DEBUG) {
                LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " dataBean is null", timeStart);
            }

            cacheListener.onFailed(adPositionId, adDataInfosBean, -100);
            return;
        }

        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " downloadMaterial()开始下载", timeStart);
        }

        // getDownloadUrls also registers uncached type-1 resources with DownloadUrlSet as a side
        // effect, before the download below starts.
        final List<String> downloadUrls = getDownloadUrls(adDataInfosBean.ad_data);

        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " loadVideoFirstFrame start", timeStart);
        }

        // The first frame of the first video element is requested before the downloads, whether or
        // not that video is already cached.
        MaterialCacheUtils.loadVideoFirstFrame(adDataInfosBean.ad_data);//载入第一帧如果已经存在

        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " loadVideoFirstFrame end", timeStart);
        }

        if (!CollectionUtils.isEmptyList(downloadUrls)) {
            if (DEBUG) {
                LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " start download size=" + downloadUrls.size(), timeStart);
            }

            DownloadHelper2.downloadMaterials(downloadUrls, false, new DownloadListener() {
                // These counters belong to this one listener instance, so each call of
                // downloadMaterial2 tracks its own batch. completedCount counts onFinished calls
                // regardless of downloadResultCode.
                int completedCount = 0;
                int totalCount = downloadUrls.size();
                // A weak reference only: if nothing else holds the callback, it can be collected
                // and the result silently dropped. downloadAdDataBean's pending set prevents this.
                WeakReference<AdsLoadHelper.DownloadCallback> callbackRef = new WeakReference<>(cacheListener);

                // Makes sure onFailed is delivered at most once per batch, even if several URLs
                // report errors.
                private boolean hasCallbackFailed;

                @Override
                public void onStart() {
                    if (DEBUG) {
                        LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " download onStart ", timeStart);
                    }
                }

                @Override
                public void onError3(int errorCode, CharSequence errorMessage) {
                    if (DEBUG) {
                        LogUtils.error(TAG, "[downloadMaterial] positionId = " + adPositionId + " [onError] downloadMaterial AsynCacheListener onError ! , mHasCallbackFailed : "
                                + hasCallbackFailed);
                    }

                    if (!hasCallbackFailed) {
                        AdsLoadHelper.DownloadCallback cacheListener = callbackRef.get();

                        if (cacheListener != null) {
                            cacheListener.onFailed(adPositionId, adDataInfosBean, errorCode);
                        } else {
                            if (DEBUG) {
                                LogUtils.error(TAG, "[downloadMaterial] positionId = " + adPositionId + " CollectionUtils.isEmpty(downloadUrls)");
                            }
                        }
                        // The flag is set even when the callback was already collected, so later
                        // errors in the same batch are only logged.
                        hasCallbackFailed = true;
                    }
                }

                @Override
                public void onFinished(String url, int downloadResultCode) {
                    if (DEBUG) {
                        LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " i=[" + completedCount + "] current url is download complete\nurl = " + url, timeStart);
                    }

                    completedCount++;
                    // Uses equality, so success fires exactly once, when the count first reaches
                    // the batch size. For example, with 3 URLs it fires on the third onFinished
                    // call and not on the first two.
                    if (completedCount == totalCount) {
                        if (DEBUG) {
                            LogUtils.debugWithTime(TAG, "[downloadMaterial] positionId = " + adPositionId + " downloadMaterial() （i == count) = " + totalCount, timeStart);
                        }

                        AdsLoadHelper.DownloadCallback cacheListener = callbackRef.get();
                        if (cacheListener != null) {
                            // hasCachedBefore is false because at least one URL had to be fetched
                            // for this batch.
                            cacheListener.onSuccess(adPositionId, adDataInfosBean, false);
                        } else {
                            if (DEBUG) {
                                LogUtils.error(TAG, "[downloadMaterial] positionId = " + adPositionId + " [onComplete] downloadMaterial AsynCacheListener is null!");
                            }
                        }
                    }
                    if (DEBUG) {
                        LogUtils.error(TAG, "[downloadMaterial] positionId = " + adPositionId + " [onComplete] downloadMaterial AsynCacheListener , i : " + completedCount + " , count : " + totalCount);
                    }
                }

            });

        } else {
            if (DEBUG) {
                LogUtils.info(TAG, "[downloadMaterial] positionId = " + adPositionId + " CollectionUtils.isEmpty(downloadUrls)\ncacheListener : " + cacheListener);
            }

            // Nothing was missing, so success is reported at once, on the calling thread, with
            // hasCachedBefore true.
            if (cacheListener != null) {
                cacheListener.onSuccess(adPositionId, adDataInfosBean, true);
            }
        }
    }

    /**
     * 获取待下载的资源列表
     *
     * @param adsInfoBean 广告资源
     * @return 需要重新下载的地址
     */
    public static List<String> getDownloadUrls(AdsInfoBean adsInfoBean) {
        long timeStart = System.currentTimeMillis();

        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] getDownloadUrls 1", timeStart);
        }

        // Null bean or render info returns Collections.emptyList(), which is immutable, so callers
        // must not add to the result.
        if (adsInfoBean == null) {
            return Collections.emptyList();
        }
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] getDownloadUrls 2", timeStart);
        }

        RenderInfoBean renderInfo = adsInfoBean.render_info;
        if (renderInfo == null) {
            return Collections.emptyList();
        }
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] getDownloadUrls 3", timeStart);
        }

        // Video registration runs before collection. Videos are also collected by
        // getNotCachedElements, since both use the same ImageLoader.isCached test.
        addNotCachedVideos(adsInfoBean);
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] getDownloadUrls 4", timeStart);
        }

        // Element resources come first, in element order, and the background is appended last when
        // it is uncached.
        List<String> downloadUrls = new LinkedList<>();
        if (renderInfo.elements != null) {
            List<String> downloadElementResources = getNotCachedElements(renderInfo);
            if (!CollectionUtils.isEmptyList(downloadElementResources)) {
                downloadUrls.addAll(downloadElementResources);
            }
        }
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] getDownloadUrls 5", timeStart);
        }

        // The blank check keeps an empty background out of the list, even though isResourceCached2
        // alone would already call it cached.
        if (!TextUtils.isEmpty(renderInfo.background) && !isResourceCached2(renderInfo.background)) {
            downloadUrls.add(renderInfo.background);
        }
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] getDownloadUrls 6", timeStart);
        }

        return downloadUrls;
    }

    /**
     * 加载视频第一帧
     *
     * @param adsInfoBean 广告数据
     */
    private static void loadVideoFirstFrame(AdsInfoBean adsInfoBean) {
        // Only the first type-1 element is handled; the break skips any further video elements.
        if (adsInfoBean != null && adsInfoBean.render_info != null && !CollectionUtils.isEmptyList(adsInfoBean.render_info.elements)) {
            for (RenderInfoBean.ElementsBean element : adsInfoBean.render_info.elements) {
                if (element != null && element.element_type == 1) {
                    VideoUtils.loadFirstFrame(element.resource);
                    break;
                }
            }
        }
    }

    /**
     * 将未缓存的视频地址加入下载集合
     *
     * @param adsInfoBean 广告数据
     */
    private static void addNotCachedVideos(AdsInfoBean adsInfoBean) {
        // Returns quietly when any level of the bean chain is missing, so getDownloadUrls can call
        // it without its own checks.
        if (adsInfoBean == null || adsInfoBean.render_info == null || adsInfoBean.render_info.elements == null) {
            return;
        }

        long timeStart = System.currentTimeMillis();
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] addNotCachedVideos 1", timeStart);
        }

        for (RenderInfoBean.ElementsBean element : adsInfoBean.render_info.elements) {
            if (element == null) {
                continue;
            }

            // Only non-empty, uncached resources of type 1 are passed to DownloadUrlSet; other
            // element types and cached videos are skipped.
            if (!TextUtils.isEmpty(element.resource) && element.element_type == 1 && !ImageLoader.isCached(element.resource)) {
                DownloadUrlSet.addUrl(element.resource);
            }
        }
        if (DEBUG) {
            LogUtils.debugWithTime(TAG, "[downloadMaterial] addNotCachedVideos 2", timeStart);
        }
    }

}
