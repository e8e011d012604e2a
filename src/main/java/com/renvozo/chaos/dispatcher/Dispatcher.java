/*
 * Resolves a playback URL into a concrete address to fetch; the source URL carries the target in
 * its "url" query parameter. dispatch loads the group of candidate addresses, first from the
 * shared UrlCacheManager, otherwise by requesting the source URL with the codec appended. On the
 * first load only, it narrows the list by bitrate through the dispatch strategy, then lets a
 * UrlSelector write the current address into the result. bean, selector and failed persist across
 * calls, and dispatch, reportError and reportSpeed all synchronize on this instance.
 */
package com.renvozo.chaos.dispatcher;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.DispatchFailedException;
import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.http.ConnectionFactory;
import com.renvozo.chaos.http.HttpFetcher;
import com.renvozo.chaos.selector.UrlSelector;
import com.renvozo.chaos.selector.listener.DispatchListener;
import com.renvozo.chaos.utils.ChaosLog;
import com.renvozo.chaos.utils.DataUtils;
import com.renvozo.chaos.dispatcher.strategy.DispatchStrategy;
import com.renvozo.chaos.dispatcher.strategy.DispatchStrategyHolder;
import com.renvozo.chaos.dispatcher.strategy.SamplingStrategy;
import com.renvozo.chaos.dispatcher.url.Segment;
import com.renvozo.chaos.dispatcher.url.SourceTag;
import com.renvozo.chaos.dispatcher.url.UrlBean;
import com.renvozo.chaos.dispatcher.url.UrlCacheManager;
import com.renvozo.chaos.dispatcher.url.UrlGroup;
import com.renvozo.chaos.dispatcher.url.VideoParams;

public class Dispatcher {
    /**
     * Loaded once and reused by later dispatches; setting it to null forces another load, as
     * filterUrls does when the bitrate file does not match.
     */
    private UrlGroup bean;
    private UrlSelector selector;
    /**
     * The "url" query parameter of sourceUrl, also used as the cache key; null or empty makes
     * dispatch return the source URL unchanged.
     */
    private String realUrl;
    private String sourceUrl;
    private Context context;

    /**
     * Once true, dispatch returns only its default result; nothing in this class sets it back to
     * false.
     */
    private boolean failed = false; //是否本地链接分发失败

    public Dispatcher(Context context, String url) {
        // Keeping the application context means the static cache helper, built from whichever
        // context comes first, holds a long-lived one.
        this.context = context.getApplicationContext();
        setUrl(url);
    }

    /**
     * Shared by every Dispatcher and created lazily on first use.
     */
    private static UrlCacheManager dbHelper = null;

    private UrlCacheManager getDbHelper() {
        return getSharedDbHelper(context);
    }

    /**
     * Later calls return the existing helper and ignore the context they pass.
     */
    public static UrlCacheManager getSharedDbHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new UrlCacheManager(context);
        }
        return dbHelper;
    }

    /**
     * Called again when a 403 switches to a second address, so sourceUrl and realUrl then both
     * refer to that address for later dispatches.
     */
    private void setUrl(String url) {
        this.sourceUrl = url;
        Uri uri = Uri.parse(url);
        realUrl = uri.getQueryParameter("url");
    }

    /**
     * Does nothing when bitrate is 0. A bitrate of -1 applies the sampling plan; any other value
     * lets the strategy select by vp. The first entry is then checked: if its path equals vp.url,
     * no path can be read, or sampling was used, the listener gets its codec and key. Otherwise
     * the listener hears vp's key, bean is dropped so the next dispatch reloads, and the call
     * throws.
     */
    private void filterUrls(String url, UrlBean[] list, DispatchListener listener, VideoParams vp) throws DispatchFailedException {
        if (vp.bitrate == 0) {
            return;
        }
        DispatchStrategy strategy = DispatchStrategyHolder.getStrategy();
        SamplingStrategy sampling = DispatchStrategyHolder.getSampling();

        ChaosLog.debug("filter urlBeans start "+vp.codec +" "+vp.bitrate+" "+vp.url);
        if (vp.bitrate == -1) {
            strategy.applyPlan(sampling.getSampleRate(), sampling.getMaxConcurrency(),list, sampling.getBitrateLadder(url));
        } else {
            strategy.selectUrls(vp, list);
        }

        // An empty list or a null first slot skips the check, and the call returns normally.
        if (list.length > 0 && list[0] != null) {
            String path = DataUtils.getPath2(list[0].getUrl());
            if ((list[0].getUrl() != null && (path == null || path.equals(vp.url))) || vp.bitrate == -1) {
                VideoParams params = list[0].getParams();
                if (params != null && listener != null) {
                    String vid = params.buildKey();
                    listener.onResult(params.codec, vid);
                }
            } else {
                if (listener != null) {
                    listener.onUrlChanged(vp.buildKey());
                }
                ChaosLog.error("Not found bitrate file " + path);
                bean = null; // 重新请求分发
                throw new DispatchFailedException("Not found bitrate file");
            }
        }
    }

    /**
     * Returns bean at once when it is already loaded. Otherwise it tries the cache, then the
     * server; whenever a group is found it also builds a new selector, and it stores the outcome,
     * possibly null, into bean.
     */
    private UrlGroup loadBean(
            ConnectionFactory connectionFactory,
            DispatchListener listener,
            String sourceUrl,
            String realUrl) {
        UrlGroup entity = null;

        if (bean != null) {
            return bean;
        }

        entity = getDbHelper().load(realUrl);
        if (entity != null) {
            ChaosLog.info("DispatchBean from DB : " + entity.toString());
            // Stage 3 marks a group read from the local cache; no response size exists, hence -1.
            notifyStage(listener, 3, -1);
        }

        if (entity == null) {
            // Clears any stored entry for this key before fetching a fresh copy.
            getDbHelper().clear(realUrl);

            Segment seg = null;
            String url = buildRequestUrl(sourceUrl);
            /* 如果请求出现403错误，使用分发次数来控制重试 */
            for (int dispatchTimes = 0; dispatchTimes < 2; dispatchTimes++) {
                // At most two requests are made. The second happens only when the first got a 403
                // and the resolver supplied a non-empty host, which then becomes the request URL.
                HttpFetcher.RequestParams params = new HttpFetcher.RequestParams(url);
                params.setReadTimeout(1200);
                params.setConnectTimeout(1000);
                seg = HttpFetcher.fetch(connectionFactory, params);
                // The segment's index is treated as the response status: anything other than 200
                // or 206, or an empty body, counts as failure.
                if ((seg.getIndex() != 200 && seg.getIndex() != 206) || TextUtils.isEmpty(seg.getName())) {
                    ChaosLog.error("DispatchBean request error : " + seg.getIndex() + " " + seg.getName());
                    // 如果出现403错误，则自动切换到第二条URL
                    UrlResolver resolver = getResolver(url);
                    if (seg.getIndex() == 403 && resolver != null && dispatchTimes == 0) {
                        HostInfo info = resolver.resolve(new SourceTag(realUrl));
                        String second = info.getHost();
                        if (!TextUtils.isEmpty(second)) {
                            setUrl(second);
                            url = second;
                            continue;
                        }
                    }

                    // Returning null here leaves bean and selector untouched; dispatch then marks
                    // this dispatcher failed.
                    ChaosLog.log(0, 1001, seg.getIndex());
                    notifyForbidden(listener, seg.getIndex());
                    notifyStage(listener, 2, seg.getSize());
                    return null;
                } else {
                    notifyStage(listener, 1, seg.getSize());
                    // parse may yield null; then nothing is saved, the selector is not rebuilt,
                    // and bean becomes null.
                    entity = UrlGroup.parse(seg.getName(), realUrl);

                    if (entity != null) {
                        ChaosLog.info("DispatchBean from server : " + entity.toString() + " " + seg.getName());
                        getDbHelper().save(entity);
                    }
                    break;
                }
            }
        }
        if (entity != null) {
            // A new selector starts at index 0 with fresh counters, dropping error counts from any
            // earlier group.
            selector = new UrlSelector(entity.getUrls());
        }

        bean = entity; //因为重新拉取新的url地址，则需要更新bean的值

        ChaosLog.logWithCaller("", bean);
        return bean;
    }

    /**
     * Only 403 reaches the listener as onForbidden; other codes are only logged and reported as
     * stage 2.
     */
    private void notifyForbidden(DispatchListener listener, int code) {
        if (listener != null) {
            if (code == 403) {
                listener.onForbidden();
            }
        }
    }

    private void notifyStage(DispatchListener listener, int stage, int size) {
        if (listener != null) {
            listener.onStage(stage, size);
        }
    }

    /**
     * Always returns a result. Its url is the source URL when realUrl is empty, null for a static
     * resource, or realUrl otherwise, until the selector fills it. The DispatchFailedException
     * comes only from filterUrls.
     */
    public DispatchResult dispatch(
            ConnectionFactory connectionFactory,
            DispatchListener listener,
            VideoParams vp
    ) throws DispatchFailedException {

        synchronized (this) {
            DispatchResult result = new DispatchResult(sourceUrl, null);
            if (TextUtils.isEmpty(realUrl)) {
                ChaosLog.log(0, 1000, sourceUrl);
                return result;
            }
            // A positive bitrate marks a static resource, so the result keeps no URL unless the
            // selector supplies one.
            boolean staticResource = vp.bitrate > 0 ? true : false;// 是否是一条静态资源URL
            result.setUrl(staticResource ? null : realUrl);
            if (failed) {
                /* 分发已失败，不再分发 */
                return result;
            }
            /* 如果分发器不可用，需要等待分发服务重新初始化，这时不再分发 */
            if (!connectionFactory.isAvailable()) {
                // Returning here leaves failed unset, so a later call retries once the factory
                // becomes available.
                return result;
            }
            ChaosManager.init(context, connectionFactory);
            // 对于同一url需要保证多次分发结果一致，所以只在第一次分发的时候对其分发结果进行筛选
            boolean filterUrl = bean == null ? true : false;
            // 获取Response解析数据
            UrlGroup beanTmp = loadBean(connectionFactory, listener, sourceUrl, realUrl);
            // filterUrl was read before loadBean sets bean, so filtering runs only on the call
            // that loads the group. Later calls keep that order and give the same answer for the
            // same URL. A null group or selector marks this dispatcher failed for good.
            if (beanTmp == null || selector == null) {
                failed = true;
            } else {
                /* 过滤码率到相应的编码格式 */
                if (filterUrl) {
                    filterUrls(sourceUrl, beanTmp.getUrls(), listener, vp);
                }
                /* 选出当前可用的地址 */
                if (selector.fillResult(result) < 0) {
                    failed = true;
                    getDbHelper().clear(realUrl);
                    ChaosLog.log(0, 1002, sourceUrl);
                } else {
                    ChaosLog.debug(result.toString());
                    ChaosLog.logWithCaller("",result);
                }
            }

            return result;
        }
    }

    /**
     * Joins with "&", relying on sourceUrl already having a query; dispatch guarantees this
     * because it proceeds only when a "url" parameter was found.
     */
    private String buildRequestUrl(String sourceUrl) {
        StringBuilder builder = new StringBuilder(sourceUrl);
        builder.append("&");
        builder.append("video_coding=" + DispatchStrategyHolder.getStrategy().getVideoCodec());
        String url = builder.toString();
        ChaosLog.debug("build request url : codec = " + DispatchStrategyHolder.getStrategy().getVideoCodec());

        return url;
    }

    /**
     * Returns -1 before any group is loaded; otherwise it returns the selector's current index,
     * which is -1 once all addresses are exhausted.
     */
    public int reportError(DispatchResult result, int errorType) {
        int index = -1;
        synchronized (this) {
            if (selector != null) {
                index = selector.reportError(result.getIndex(), errorType);
            }
        }
        return index;
    }

    /**
     * Reports stable when there is no selector yet. False means the address was switched away from
     * for slowness, or the result's index was out of range.
     */
    public boolean reportSpeed(DispatchResult result, int length, long elapsed) {
        boolean stable = true;
        synchronized (this) {
            if (selector != null) {
                stable = selector.reportSpeed(result.getIndex(), length, elapsed);
            }
        }
        return stable;
    }

    /**
     * A null resolver from ChaosManager means no second address, so a 403 ends the dispatch.
     */
    private UrlResolver getResolver(String url) {
        UrlResolver resolver = ChaosManager.getInstance().getDispatcher(url);
        return resolver;
    }

}
