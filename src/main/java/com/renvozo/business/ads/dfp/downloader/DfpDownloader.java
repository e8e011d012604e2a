/*
 * Loads one DFP native content ad for a request's resolved unit id and makes sure its first image
 * and logo are in the image cache before reporting success. load first checks DfpMemoryCache and
 * answers straight from it when the unit id is cached; otherwise it builds a Google AdLoader with
 * a content-ad listener and an AdListener and sends the request's AdRequest. On a loaded ad the
 * content-ad listener reports the load, saves the ad in DfpMemoryCache under the unit id, then
 * passes the image and logo URLs through downloadImageUrls and downloadUrlList, which skip cached
 * URLs and hand the rest to DownloadHelper2. Outcomes reach the optional outer AdCallback, and
 * release detaches it so later SDK events reach no caller.
 */
package com.renvozo.business.ads.dfp.downloader;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.analytics.common.MtbAnalyticConstants;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.data.DownloadHelper2;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.net.downloader.DownloadListener;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.dfp.DfpRequest;
import com.renvozo.business.ads.dfp.callback.AdCallback;
import com.renvozo.business.ads.dfp.data.DfpMemoryCache;
import com.renvozo.business.ads.dfp.data.analytics.DfpAnalytics;
import com.renvozo.business.ads.dfp.data.bean.DfpNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DfpDownloader {

    /**
     * Both flags are copied from LogUtils once at class initialisation; the failure toast in
     * createAdListener needs both to be true.
     */
    static final boolean DEBUG = LogUtils.isEnabled;
    static final boolean SHOW_TOAST = LogUtils.isToastEnabled;

    // admob广告请求是否畅通上报
    boolean mEnableReport = true;

    /**
     * Snapshot of request.getAdType taken in the constructor; it is passed to both listeners and
     * used in logs and material reports.
     */
    int mPosition;

    /**
     * DSP exact name taken from the request at construction; it names the source in every load and
     * material report.
     */
    String mDspName;

    /**
     * May be null, since the two-argument constructor never sets it and release clears it, so
     * every use checks for null first.
     */
    AdCallback mOuterDownloadCallback;

    // 广告请求
    DfpRequest mDfpRequest;

    // 二级页面参数
    AdLoadParams mAdLoadParams;

    /**
     * Resolved once in the constructor through getUnitIdForUiType, so later changes to the
     * request's unit ids or exact name do not affect this downloader.
     */
    private String mUnitId;

    // 加载类型
    int mLoadType;

    /**
     * Without a callback or load params, results only go into DfpMemoryCache and the reports, and
     * clicks are logged with null params.
     */
    public DfpDownloader(DfpRequest request, int loadType) {
        mDfpRequest = request;
        mPosition = request.getAdType();
        mUnitId = request.getUnitIdForUiType();
        mDspName = request.getDspExactName();
        mLoadType = loadType;
    }

    public DfpDownloader(DfpRequest request, AdCallback downloadCallback, AdLoadParams params, int loadType) {
        mDfpRequest = request;
        mPosition = request.getAdType();
        mUnitId = request.getUnitIdForUiType();
        mDspName = request.getDspExactName();
        mOuterDownloadCallback = downloadCallback;
        mAdLoadParams = params;
        mLoadType = loadType;
    }

    /**
     * GoogleAdLoader.Builder 中的的forContentAd回调
     *
     * @param unitId
     * @param position
     * @return
     */
    @NonNull
    private NativeContentAd.OnContentAdLoadedListener createContentAdListener(final String unitId, final int position) {
        // Captured when the listener is built, just before loadAd, so the load report's start time
        // covers the network request.
        final long loadReportStartTime = System.currentTimeMillis();
        return new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(final NativeContentAd nativeContentAd) {
                if (DEBUG) {
                    LogUtils.i("DfpDownloader", "dfp [requestDfpNativeAd] request dfp success! ready to save in memory and download image, position : " + mPosition);
                }
                // loadReport-上报
                if (DEBUG) {
                    LogUtils.d("DfpDownloader", "[onContentAdLoaded] request not null, 开始上报LoadReport, position : " + mPosition);
                }
                // setReportEnabled(false) suppresses only this success report; the failure report
                // in createAdListener and the material reports are still sent.
                if (mEnableReport) {
                    AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, mDspName,
                            loadReportStartTime, position, 200, null);
                }

                // 进行和DFP的相关业务
                // 保存到内存中
                // 在广告SDK层面，dfp unitid是唯一的标识
                DfpMemoryCache.getInstance().saveNativeAd(unitId, nativeContentAd, mLoadType);

                // 下载广告素材，图片 + logo
                downloadAdImages(nativeContentAd, new AdCallback() {
                    @Override
                    public void onLoadStart() {

                    }

                    @Override
                    public void onError(int errorCode, @NonNull String errorMessage) {
                        if (DEBUG) {
                            LogUtils.e("DfpDownloader", "[dfp] [requestDfpNativeAd] onDfpError 请求下载出错，删除已有缓存. error : "
                                    + errorMessage
                                    + "\nposition   = " + position
                                    + "\ndspName    = " + mDspName
                                    + "\nunitId     = " + unitId);
                        }

                        // The ad was cached before its images were fetched, so a failed download
                        // removes it again; otherwise the next load would find it cached and
                        // report success without its images.
                        DfpMemoryCache.getInstance().removeNativeAd(unitId);

                        if (mOuterDownloadCallback != null) {
                            mOuterDownloadCallback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(NativeContentAd nativeContentAd) {
                        if (DEBUG) {
                            LogUtils.i("DfpDownloader", "[dfp] [requestDfpNativeAd] onDfpComplete 请求下载完成."
                                    + "\nposition   = " + position
                                    + "\ndspName    = " + mDspName
                                    + "\nunitId     = " + unitId);
                        }

                        // The ad passed here is the one from the SDK callback, which
                        // downloadImageUrls and downloadUrlList hand back unchanged.
                        if (mOuterDownloadCallback != null) {
                            mOuterDownloadCallback.onSuccess(nativeContentAd);
                        }
                    }
                });
            }
        };
    }

    /**
     * 从NativeAd.Image对象获得其中的图片地址.
     *
     * @param image 图片对象.
     * @return 图片地址.
     */
    public static String getImageUrl(NativeAd.Image image) {
        // Returns null when the image or its Uri is null, so a missing asset yields a null URL
        // instead of an exception.
        String imageUrl = null;
        if (null != image) {
            Uri imageUri = image.getUri();
            if (null != imageUri) {
                imageUrl = imageUri.toString();
            }
        }
        return imageUrl;
    }

    /**
     * 从NativeContentAd对象获得其中的logo图片地址.
     *
     * @return 图片地址.
     */
    public static String getLogoUrl(final NativeContentAd nativeContentAd) {
        if (nativeContentAd == null) {
            return null;
        }
        return getImageUrl(nativeContentAd.getLogo());
    }

    /**
     * 下载广告图片
     *
     * @param downloadCallback
     */
    private void downloadAdImages(NativeContentAd nativeContentAd, AdCallback downloadCallback) {
        // Exactly two URLs go on, the first image and the logo, and either may be null.
        String firstImageUrl = getFirstImageUrl(nativeContentAd);
        String logoUrl = getLogoUrl(nativeContentAd);
        downloadImageUrls(downloadCallback, nativeContentAd, firstImageUrl, logoUrl);
    }

    /**
     * 下载请求到的广告链接
     *
     * @param downloadUrls
     */
    private void downloadUrlList(final NativeContentAd nativeContentAd, final List<String> downloadUrls, final AdCallback downloadCallback) {
        // A null or empty list means there is nothing to fetch and ends in onSuccess through the
        // else branch.
        if (!CollectionUtils.isEmptyList(downloadUrls)) {
            if (DEBUG) {
                LogUtils.d("DfpDownloader", "dfp [download] downloadUrls not null.");
            }

            // 过滤空地址
            Iterator<String> iterator = downloadUrls.iterator();
            // Null and empty URLs are removed in place through the iterator, so the list handed to
            // DownloadHelper2 and the count taken below hold only real URLs.
            while (iterator.hasNext()) {
                String url = iterator.next();
                if (TextUtils.isEmpty(url)) {
                    if (DEBUG) {
                        LogUtils.e("DfpDownloader", "dfp [downloadDFPImage] download 发现空url, position : " + mPosition);
                    }
                    iterator.remove();
                }
            }

            // If filtering left nothing, success is reported at once without a download or a
            // material report.
            if (CollectionUtils.isEmptyList(downloadUrls) && downloadCallback != null) {
                if (DEBUG) {
                    LogUtils.e("DfpDownloader", "dfp [downloadDFPImage] download 需要下载的urlList是空的，直接回调onComplete, position : " + mPosition);
                }

                downloadCallback.onSuccess(nativeContentAd);
                return;
            }

            final long startLoadMillis = System.currentTimeMillis();
            DownloadHelper2.downloadMaterials(downloadUrls, false, new DownloadListener() {
                // Fixed at the filtered list size; onFinished counts finished URLs and reports
                // success only when the count reaches it, so with two URLs the first onFinished
                // leaves 1 of 2 and the second triggers onSuccess and the 200 material report.
                private int totalCount = downloadUrls.size();

                private int completedCount = 0;

                private boolean alreadyReported;

                @Override
                public void onStart() {

                }

                @Override
                public void onError3(int errorCode, CharSequence error) {
                    if (DEBUG) {
                        LogUtils.e("DfpDownloader", "dfp download [onError] position : " + mPosition + ", error : " + error.toString());
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onError(5, "dfp下载异常，" + error.toString());
                    }

                    // alreadyReported limits the failure material report to one per download
                    // batch, while downloadCallback.onError runs on every onError3.
                    if (!alreadyReported) {
                        AdAnalytics.reportMaterial2(mDspName, mPosition, startLoadMillis,
                                "cpm", null, errorCode);
                        alreadyReported = true;
                    }
                }

                @Override
                public void onFinished(String item, int index) {
                    if (DEBUG) {
                        LogUtils.d("DfpDownloader", "dfp download [onComplete] current url = " + item);
                    }

                    completedCount++;
                    if (completedCount == totalCount) {
                        if (DEBUG) {
                            LogUtils.d("DfpDownloader", "download [onComplete] DFP image is all complete! invoke complete callback! position : " + mPosition);
                        }
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess(nativeContentAd);
                        }
                        // 上报loadCost
                        AdAnalytics.reportMaterial2(mDspName, mPosition, startLoadMillis,
                                "cpm", null, 200);
                    }
                }
            });
        } else {
            if (DEBUG) {
                LogUtils.d("DfpDownloader", "download need downloadUrls is null, invoke complete callback! position : " + mPosition);
            }
            if (downloadCallback != null) {
                downloadCallback.onSuccess(nativeContentAd);
            }
        }
    }

    /**
     * 下载广告的图片
     *
     * @param imageUrls
     */
    private void downloadImageUrls(AdCallback downloadCallback, NativeContentAd nativeContentAd, String... imageUrls) {
        // Called only from downloadAdImages, so imageUrls holds the first-image URL and the logo
        // URL, either of which may be null.
        if (!CollectionUtils.isEmptyArray(imageUrls)) {
            // Counts URLs already in ImageLoader's cache; with both URLs cached the count reaches
            // 2 of 2 on the second and the method returns after onSuccess without downloading,
            // while with one cached only the other goes into urlList.
            int completedCount = 0;
            int totalLength = imageUrls.length;
            if (DEBUG) {
                LogUtils.d("DfpDownloader", "dfp [downloadDFPImage] imageUrls length = " + totalLength);
            }

            List<String> urlList = new ArrayList<>();
            for (String imageUrl : imageUrls) {
                if (DEBUG) {
                    LogUtils.d("DfpDownloader", "dfp [downloadDFPImage] dfp url = " + imageUrl);
                }

                // Any URL not reported cached goes into urlList, including a null one, which
                // downloadUrlList later drops.
                if (!ImageLoader.isCached(imageUrl)) {
                    if (DEBUG) {
                        LogUtils.d("DfpDownloader", "dfp [downloadDFPImage] need download url = " + imageUrl);
                    }
                    urlList.add(imageUrl);
                } else {
                    if (DEBUG) {
                        LogUtils.d("DfpDownloader", "dfp [downloadDFPImage] don't need download url = " + imageUrl);
                    }
                    completedCount++;
                    if (completedCount == totalLength) {
                        if (DEBUG) {
                            LogUtils.d("DfpDownloader", "dfp [downloadDFPImage] [onComplete] DFP images download already, invoke complete callback! downloadCallback : " + downloadCallback);
                        }
                        if (DEBUG) {
                            LogUtils.d("DfpDownloader", "dfp [downloadDFPImage] [onComplete] DFP images download already, position : " + mPosition);
                        }
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess(nativeContentAd);
                        }
                        return;
                    }
                }
            }
            // Reached only when at least one URL was not cached; downloadUrlList filters and
            // downloads that list.
            downloadUrlList(nativeContentAd, urlList, downloadCallback);
        }
    }

    /**
     * 获取NativeContentAd中第一张图片的地址
     *
     * @param nativeContentAd
     * @return
     */
    public static String getFirstImageUrl(NativeContentAd nativeContentAd) {
        if (null == nativeContentAd) {
            return null;
        }
        // Only the first image is used, matching the setRequestMultipleImages(false) option set on
        // the loader in load.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images != null && !images.isEmpty()) {
            return getImageUrl(images.get(0));
        }
        return null;
    }

    /**
     * GoogleAdLoader.Builder 的 withAdListener回调
     *
     * @param unitId
     * @param position
     * @return
     */
    @NonNull
    private AdListener createAdListener(final String unitId, final int position) {
        // Captured when the listener is built just before loadAd, like the content-ad listener, so
        // failure and success load reports measure from the same point in the flow.
        final long loadReportStartTime = System.currentTimeMillis();
        AdListener adListener = new AdListener() {
            // Limits the failure load report to one per listener, while the outer callback's
            // onError runs on every failure event.
            private boolean reportedFailure = false;

            @Override
            public void onAdFailedToLoad(int err) {
                super.onAdFailedToLoad(err);
                if (DEBUG) {
                    LogUtils.e("DfpDownloader", "[getNativeAdListener] dfp AdListener onAdFailedToLoad"
                            + "\nposition   = " + position
                            + "\ndspName    = " + mDspName
                            + "\nunitId     = " + unitId
                            + "\nerror code = " + err);
                }
                if (SHOW_TOAST && DEBUG) {
                    Toast.makeText(AdsGlobalConfig.getContext(), "DFP请求失败"
                            + "\nposition   = " + position
                            + "\ndspName    = " + mDspName
                            + "\nunitId     = " + unitId
                            + "\nerror code = " + err, Toast.LENGTH_LONG).show();
                }

                if (DEBUG) {
                    LogUtils.d("DfpDownloader", "[getNativeAdListener] 开始上报LoadReport; mOuterDownloadCallback : " + mOuterDownloadCallback);
                }
                if (!reportedFailure) {
                    AdAnalytics.reportCpm2(MtbAnalyticConstants.MtbReportAdActionEnum.DSP, mDspName, loadReportStartTime, position, err, null);
                    reportedFailure = true;
                }
                if (mOuterDownloadCallback != null) {
                    mOuterDownloadCallback.onError(err, "google返回错误，请查看错误码");
                }
            }

            @Override
            public void onAdLoaded() {
                // Only logs; the loaded ad itself is handled by the content-ad listener from
                // createContentAdListener.
                super.onAdLoaded();
                if (DEBUG) {
                    LogUtils.i("DfpDownloader", "[getNativeAdListener] AdListener onAdLoaded, position : " + position);
                }
            }

            @Override
            public void onAdOpened() {
                if (DEBUG) {
                    LogUtils.i("DfpDownloader", "[getNativeAdListener] dfp AdListener onAdOpened "
                            + ", position : " + position + ", unitId = " + unitId);
                }
                // Without a context or a request no click is reported, but super.onAdOpened still
                // runs on both paths.
                if (AdsGlobalConfig.getContext() == null || mDfpRequest == null) {
                    super.onAdOpened();
                    return;
                }
                // click上报
                if (DEBUG) {
                    LogUtils.d("DfpDownloader", "[onAdOpened] request not null, 开始上报点击. position : " + position);
                }
                // Click reporting uses the request and load params; the params are null when the
                // two-argument constructor was used.
                DfpAnalytics.logAdClick(mDfpRequest, mAdLoadParams);
                super.onAdOpened();
            }
        };
        return adListener;
    }

    /**
     * DfpDownloader只处理广告请求和下载，真正的广告展示处理dsp自行负责。
     */
    public void load() {
        if (DEBUG) {
            LogUtils.d("DfpDownloader", "dfp DfpDownloader load, position : " + mPosition
                    + "\nmUnitId : " + mUnitId);
        }
        // An empty unit id, as getUnitIdForUiType returns for an unmatched exact name, ends the
        // load with error 4 and no network request.
        if (TextUtils.isEmpty(mUnitId)) {
            if (DEBUG) {
                LogUtils.w("DfpDownloader", "dfp DfpDownloader load, position : " + mPosition + ", mUnitId 为空！");
            }
            if (mOuterDownloadCallback != null) {
                mOuterDownloadCallback.onError(4, "mUnitId 为空！");
            }
            return;
        }
        // 网络请求前判断是否已缓存，是则直接回调
        if (!DfpMemoryCache.getInstance().isCached(mUnitId)) {
            if (DEBUG) {
                LogUtils.d("DfpDownloader", "dfp DfpDownloader load, position : " + mPosition + ", 没有缓存，准备开始请求.");
            }
            // 发起请求
            String unitId = mUnitId;
            // 支持多个dfp广告位的请求
            DfpRequest dfpRequest = mDfpRequest;
            // A request without an AdRequest (one not passed through Builder.build) is replaced by
            // a Builder-built request with the same unit id, so loadAd gets a non-null AdRequest.
            if (dfpRequest == null || dfpRequest.getAdRequest() == null) {
                dfpRequest = new DfpRequest.Builder()
                        .setDfpUnitId(unitId)
                        .build();
            }
            // The loader asks for content ads only and has image URLs returned instead of loaded
            // images, which is why downloadImageUrls fetches those URLs itself.
            AdLoader googleAdLoader = new AdLoader.Builder(AdsGlobalConfig.getContext(), unitId)
                    .forContentAd(createContentAdListener(unitId, mPosition))
                    .withAdListener(createAdListener(unitId, mPosition))
                    .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).setRequestMultipleImages(false).build()).build();

            // onLoadStart is sent only on the network path; a cache hit goes straight to
            // onSuccess.
            if (mOuterDownloadCallback != null) {
                mOuterDownloadCallback.onLoadStart();
            }
            if (DEBUG) {
                LogUtils.d("DfpDownloader", "dfp DfpDownloader load, 发出请求 position : " + mPosition + "\nmUnitId : " + mUnitId);
            }
            googleAdLoader.loadAd(dfpRequest.getAdRequest());
        } else {
            if (DEBUG) {
                LogUtils.d("DfpDownloader", "dfp DfpDownloader load, 已有有效缓存，无需请求，回调成功, position : " + mPosition + "\nmUnitId : " + mUnitId);
            }
            if (mOuterDownloadCallback != null) {
                // result stays null if the cache reports the unit id as cached but returns no
                // entry, and onSuccess then receives null.
                NativeContentAd result = null;
                DfpNativeAd dfpNativeAd = DfpMemoryCache.getInstance().getNativeAd(mUnitId);
                if (dfpNativeAd != null) {
                    result = dfpNativeAd.contentAd;
                }
                mOuterDownloadCallback.onSuccess(result);
            }
        }
    }

    /**
     * Affects only the success load report in createContentAdListener.
     */
    public void setReportEnabled(boolean reportEnabled) {
        this.mEnableReport = reportEnabled;
    }

    /**
     * Destroys the request and drops the outer callback; listeners already handed to the AdLoader
     * stay registered but skip the callback once it is null.
     */
    public void release() {
        if (mDfpRequest != null) {
            mDfpRequest.destroy();
        }
        mOuterDownloadCallback = null;
    }
}
