/*
 * Runs one server-to-server ad source inside the CPM flow and keeps its result in the shared
 * MemCache. execute serves a live cache entry at once or starts a CpmS2SHttpTask. A returned ad
 * then goes through MaterialBatchLoader, and only once its materials are ready is the bean stored,
 * cached and reported with onDspSuccess. Every failure path sets isFinished and calls
 * onDspFailure, which also stops onTimeout from reporting a timeout. layout consumes the cache
 * entry and passes the first ad to a renderable agent on the main thread. clear releases the cache
 * once the last user is done.
 */
package com.renvozo.business.ads.core.cpm.s2s;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.cpm.CpmDsp;
import com.renvozo.business.ads.core.cpm.cache.MemCache;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes.CacheValue;
import com.renvozo.business.ads.core.cpm.cache.CacheTypes.CacheKey;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.callback.IRenderable;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.helper.CpmHelper;
import com.renvozo.business.ads.core.data.bean.Loads2sBean;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.dsp.Dsp;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.Preconditions;

import java.util.List;

public class S2SCpmDsp extends CpmDsp {
    private static final boolean DEBUG = LogUtils.isEnabled;
    private CpmS2SHttpTask httpTask;
    private Loads2sBean loads2sBean;
    /**
     * Built from the dsp name, position and preload flag; any other instance with the same three
     * values shares the same cache slot.
     */
    private CacheKey cacheKey;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdLoadParams adLoadParams;
    /**
     * Set only when a network request starts, so a cache-served run keeps the earlier value, or 0,
     * for the timeout report.
     */
    private long startTime;
    // number of users of the cached data; the cache is dropped when it reaches zero
    private int referenceCount;

    public S2SCpmDsp(List<String> list, @NonNull ConfigInfo.Config mConfig, @NonNull ICpmCallback mCpmCallback, int referenceCount) {
        Preconditions.checkNotNull(mConfig);
        Preconditions.checkNotNull(mConfig.getConfigInfo());
        Preconditions.checkNotNull(mCpmCallback);
        this.referenceCount = referenceCount;
        mConfigInfo = mConfig.getConfigInfo();
        this.mConfig = mConfig;
        this.mCpmCallback = mCpmCallback;
        cacheKey = new CacheKey(this.mConfig.getDspName(), mConfigInfo.getPosition(),
                mConfigInfo.getUsePreload());
        // service names joined with commas
        StringBuilder builder = new StringBuilder();
        // For example, a list of a and b gives a,b; an empty list gives an empty service name.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i == size - 1) {
                builder.append(list.get(i));
            } else {
                builder.append(list.get(i)).append(",");
            }
        }
        httpTask = new CpmS2SHttpTask(builder.toString(), mConfig, mConfigInfo, new CpmS2SHttpTask.Callback() {
            private void loadMaterial(final Loads2sBean bean) {
                // A reply with no ads ends in onDspFailure(-1) without any download.
                if (bean != null && !CollectionUtils.isEmptyList(bean.ad_data)) {
                    final long downloadStart = System.currentTimeMillis();
                    // Materials are loaded for the first ad only, tagged with the dsp name.
                    new MaterialBatchLoader().downloadMaterial(S2SCpmDsp.this.mConfig.getDspName(),
                            S2SCpmDsp.this.mConfigInfo.getPosition(), bean.ad_data.get(0), new BatchLoadTask.Listener() {
                        @Override
                        public void onError(int errorCode) {
                            // Marked finished before reporting, so a later onTimeout adds no
                            // timeout report.
                            S2SCpmDsp.this.isFinished = true;
                            S2SCpmDsp.this.onDspFailure(errorCode);
                            AdAnalytics.reportMaterial2("", S2SCpmDsp.this.mConfig.getAbsRequest().getAdType(),
                                    downloadStart, "cpm", null, errorCode);
                        }

                        @Override
                        public void onSuccess(boolean isFromCache) {
                            if (DEBUG) {
                                LogUtils.d("S2SCpmDsp",
                                        "onSuccess() called with: cached = [" + isFromCache + "], mCpmCallback = ["
                                        + S2SCpmDsp.this.mCpmCallback + "], isRunning() = ["
                                        + S2SCpmDsp.this.isRunning() + "]");
                            }
                            S2SCpmDsp.this.isFinished = true;
                            // If the callback was cleared or the DSP is no longer running, the
                            // result is dropped and nothing is cached.
                            if (S2SCpmDsp.this.mCpmCallback != null && S2SCpmDsp.this.isRunning()) {
                                S2SCpmDsp.this.loads2sBean = bean;
                                S2SCpmDsp.this.mConfig.getAbsRequest().setAdNetworkId(S2SCpmDsp.this.loads2sBean.ad_network_id);
                                // The config takes the dsp name and type returned by the server,
                                // so later steps and analytics use the network that actually
                                // filled the ad.
                                S2SCpmDsp.this.mConfig.setDspName(S2SCpmDsp.this.loads2sBean.ad_network_id);
                                S2SCpmDsp.this.mConfig.setDspType(S2SCpmDsp.this.loads2sBean.oriadn);
                                // Cached with the config's expire time, so a later execute with
                                // the same key can skip the request.
                                CacheValue entry = new CacheValue(bean, S2SCpmDsp.this.mConfig.getExpireTime());
                                MemCache.getInstance().put(S2SCpmDsp.this.cacheKey, entry);
                                S2SCpmDsp.this.onDspSuccess();
                                // Material timing is reported only when the last finished item was
                                // not a cache hit.
                                if (!isFromCache) {
                                    AdAnalytics.reportMaterial2(S2SCpmDsp.this.mConfig.getAbsRequest().getDspExactName(),
                                            S2SCpmDsp.this.mConfig.getAbsRequest().getAdType(), downloadStart, "cpm", null, 200);
                                }
                            }
                        }
                    });
                    return;
                }
                S2SCpmDsp.this.isFinished = true;
                S2SCpmDsp.this.onDspFailure(-1);
            }

            @Override
            public void onFailure(ConfigInfo.Config config, int errorCode) {
                S2SCpmDsp.this.isFinished = true;
                S2SCpmDsp.this.onDspFailure(errorCode);
            }

            @Override
            public void onSuccess(ConfigInfo.Config config, @NonNull Loads2sBean bean) {
                loadMaterial(bean);
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        if (httpTask != null) {
            httpTask.cancel();
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Each clear releases one user. With referenceCount 2, the first call leaves 1 and keeps
        // the cache; the second drops the cache, the bean and the callback. Values below zero are
        // reset to 0.
        referenceCount--;
        if (referenceCount <= 0) {
            MemCache.getInstance().remove(cacheKey);
            loads2sBean = null;
            mCpmCallback = null;
            referenceCount = 0;
        }
    }

    @Override
    public void execute() {
        super.execute();
        // A live entry refreshes loads2sBean inside isCacheAvailable, so the branch below reads
        // the cached bean.
        if (isCacheAvailable()) {
            if (DEBUG) {
                LogUtils.d("S2SCpmDsp", "[S2SCpmDsp] get " + mConfig.getDspName() + " cache " + loads2sBean);
            }
            // Data type 2 marks a cache-served result and 1 a network one; the request's own data
            // type is set only on this cache path.
            mConfig.setDataType(2);
            mConfig.getAbsRequest().setAdNetworkId(loads2sBean.ad_network_id);
            mConfig.getAbsRequest().setDataType(2);
            onDspSuccess();
        } else {
            mConfig.setDataType(1);
            startTime = System.currentTimeMillis();
            httpTask.requestAd(startTime);
            if (DEBUG) {
                LogUtils.d("S2SCpmDsp", "[S2SCpmDsp] executeOnCache loads2sBean = " + loads2sBean);
            }
        }
    }

    @Override
    public boolean isCacheAvailable() {
        CacheValue entry = MemCache.getInstance().get2(cacheKey);
        if (entry != null && entry.getData() instanceof Loads2sBean) {
            // Only a live cache entry counts as a hit; the field is refreshed from it.
            loads2sBean = (Loads2sBean) entry.getData();
            return true;
        }
        return false;
    }

    @Override
    public void layout(final DspRender render) {
        // The agent is found by a fixed request name; rendering is delegated to it only when it is
        // IRenderable.
        final Dsp dsp = CpmHelper.createDspAgent(mConfigInfo.getPosition()).findDspByRequestName("meitu");
        // The cache entry is removed before rendering, so a shown ad is not served again from
        // cache; the bean stays in the field for the posted render.
        MemCache.getInstance().remove(cacheKey);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dsp instanceof IRenderable && S2SCpmDsp.this.loads2sBean != null
                        && !CollectionUtils.isEmptyList(S2SCpmDsp.this.loads2sBean.ad_data)) {
                    // The first ad becomes the render payload, and its ids go into the load params
                    // when those exist.
                    render.setPayload(S2SCpmDsp.this.loads2sBean.ad_data.get(0));
                    S2SCpmDsp.this.adLoadParams = render.getLoadParams();
                    if (S2SCpmDsp.this.adLoadParams != null) {
                        S2SCpmDsp.this.adLoadParams.setAdId(S2SCpmDsp.this.loads2sBean.ad_id);
                        S2SCpmDsp.this.adLoadParams.setAdIdeaId(S2SCpmDsp.this.loads2sBean.ad_idea_id);
                    }
                    ((IRenderable) dsp).layout(render);
                }
            }
        });
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // A timeout is reported as -100 only while no success or failure has marked the DSP
        // finished.
        if (!isFinished) {
            if (DEBUG) {
                LogUtils.d("S2SCpmDsp", "[onTimeOut] S2SCpmDsp time out");
            }
            AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.LOADS2S, "", startTime,
                    mConfigInfo.getPosition(), -100, null);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " adTag = " + mConfig.getDspName();
    }
}
