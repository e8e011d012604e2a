/*
 * Fetches one native ad for a Tencent dsp and hands it to a LoadCallback. load first reuses data
 * the dsp already holds or has cached, marking the request and config with data type 2. Only when
 * there is none does loadNativeAd create the SDK's NativeAD, mark data type 1 and request an ad.
 * The SDK listener turns the returned list into a TencentAdsBean, forwards status changes to the
 * dsp, and reports each load outcome to analytics, measured from the time the request started.
 */
package com.renvozo.business.ads.tencent;

import com.renvozo.business.ads.core.data.report.AdAnalytics;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AbsRequest;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.data.AdReporter;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.RandomUtils;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TencentAdsLoadTask {
    private static final boolean DEBUG = LogUtils.isEnabled;

    private Context context;
    private Tencent tencentDsp;
    private TencentProperties properties;
    private AbsRequest request;
    private LoadCallback callback;
    private NativeAD nativeAd;

    /**
     * When this is set, or when the dsp has timed out, load results are reported to analytics as
     * -100 instead of their real code.
     */
    private volatile boolean cancelled;
    /**
     * When false, the callback is dropped just before a network load, so the SDK's results then
     * only reach analytics.
     */
    private boolean keepCallback;
    /**
     * Optional; when set through setConfig before load, its data type is marked too.
     */
    private ConfigInfo.Config configInfo;

    public interface LoadCallback {
        void onSuccess(TencentAdsBean ads);
        void onFailure(int errorCode);
    }

    public TencentAdsLoadTask(@NonNull Context context, Tencent tencentDsp, @NonNull TencentProperties properties, LoadCallback callback, @Nullable AbsRequest abstractDataBeanTemp, boolean keepCallback) {
        this.context = context;
        this.tencentDsp = tencentDsp;
        this.properties = properties;
        this.callback = callback;
        this.request = abstractDataBeanTemp;
        this.keepCallback = keepCallback;
        this.cancelled = false;
    }

    public void load() {
        // isCacheAvailable is only called when the dsp holds no data, and it copies the cached
        // bean into the dsp, so getLoadData below returns it. The callback receives the bean
        // before load returns.
        if (tencentDsp.getLoadData() != null || tencentDsp.isCacheAvailable()) {
            if (request != null) {
                request.setDataType(2);
            }
            if (configInfo != null) {
                configInfo.setDataType(2);
            }
            if (this.callback != null) {
                if(configInfo != null) {
                    configInfo.setDataType(2);
                }
                this.callback.onSuccess((TencentAdsBean) tencentDsp.getLoadData());
            }
        } else {
            loadNativeAd();
        }
    }

    public void setConfig(ConfigInfo.Config configInfo){
        this.configInfo = configInfo;
    }

    private void loadNativeAd() {
        if (DEBUG) LogUtils.info("TencentAdsLoadTask", "[execute] mNativeAD = " + this.nativeAd
                + " mTencenProperties = " + this.properties + " mCallback = " + this.callback);

        if (request != null) {
            request.setDataType(1);
        }
        if (configInfo != null) {
            configInfo.setDataType(1);
        }

        // The NativeAD is created once per task, so a second loadNativeAd call reuses it and its
        // listener.
        if (this.nativeAd == null) {
            // The listener reads the callback field when results arrive, so clearing it here
            // silences them.
            if (!keepCallback && this.callback != null) {
                this.callback = null;
            }
            // Captured when the NativeAD is created; every analytics report below measures from
            // it.
            final long startTime = System.currentTimeMillis();
            this.nativeAd = new NativeAD(this.context, this.properties.appId, this.properties.posId, new NativeAD.NativeAdListener() {
                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    if (DEBUG) LogUtils.debug("TencentAdsLoadTask", "[execute-onADError] " + nativeADDataRef + adError.getErrorCode());

                    if (callback != null) {
                        callback.onFailure(adError.getErrorCode());
                    }

                    // A timed-out dsp or a cancelled task is reported as -100; any other error is
                    // reported with the SDK's error code.
                    AdAnalytics.reportCpm2(
                            MtbAnalyticConstants.MtbReportAdActionEnum.DSP,
                            "gdt",
                            startTime,
                            properties.position,
                            (tencentDsp.isTimeout() || cancelled) ? -100 : adError.getErrorCode(),
                            null);
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    if (DEBUG) LogUtils.debug("TencentAdsLoadTask", "[execute-onADLoaded] " + list);

                    // Example: a list of three ads takes the one at index
                    // RandomUtils.nextRandomInt(3). An empty list fails the callback with -1.
                    if (list.size() > 0) {
                        TencentAdsBean tencentAdsBean = new TencentAdsBean();
                        NativeADDataRef ref = list.get(RandomUtils.nextRandomInt(list.size()));
                        tencentAdsBean.setNativeADDataRef(ref);
                        tencentAdsBean.mTimeStamp = System.currentTimeMillis();

                        if (callback != null) {
                            callback.onSuccess(tencentAdsBean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(-1);
                        }
                    }
                    // Sent after the callback in both branches, with 200 unless the dsp timed out
                    // or the task was cancelled.
                    AdAnalytics.reportCpm2(
                            MtbAnalyticConstants.MtbReportAdActionEnum.DSP,
                            "gdt",
                            startTime,
                            properties.position,
                            (tencentDsp.isTimeout() || cancelled) ? -100 : 200,
                            null);
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    if (DEBUG) LogUtils.debug("TencentAdsLoadTask", "[execute-onADStatusChanged] " + nativeADDataRef);

                    // Status changes go to the dsp, which keeps them as its adStatus.
                    if (tencentDsp != null) {
                        tencentDsp.adStatusChanged(nativeADDataRef);
                    }

                }

                @Override
                public void onNoAD(AdError adError) {
                    if (DEBUG) LogUtils.debug("TencentAdsLoadTask", "[execute-onNoAD] " + adError.getErrorCode());

                    if (callback != null) {
                        callback.onFailure(adError.getErrorCode());
                    }

                    // Unlike onADError, no-ad results always report the SDK's own code, even after
                    // a timeout.
                    AdAnalytics.reportCpm2(
                            MtbAnalyticConstants.MtbReportAdActionEnum.DSP,
                            "gdt",
                            startTime,
                            properties.position,
                            adError.getErrorCode(),
                            null);
                }

            });
        }
        // Asks the SDK for one ad; the result comes back through the listener above.
        this.nativeAd.loadAD(1);
    }
}
