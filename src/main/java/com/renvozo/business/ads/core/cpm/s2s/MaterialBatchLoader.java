/*
 * Makes sure every image and resource an ad renders is in local storage before the ad is reported
 * ready. downloadMaterial walks the render info in a fixed order: the background first, then for
 * each element its bg_img, highlight_img and resource. Each non-empty URL either starts a download
 * with the shared BatchLoadTask as its listener or, when ImageLoader already has it cached, calls
 * onFinished with source 1 at once on the calling thread. The BatchLoadTask waits for urlTotal()
 * completions and then calls the given listener with success or failure.
 */
package com.renvozo.business.ads.core.cpm.s2s;

import com.renvozo.business.ads.core.data.DownloadHelper2;
import com.renvozo.business.ads.core.data.ImageLoader;
import android.text.TextUtils;

import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.net.downloader.DownloadListener;
import com.renvozo.business.ads.core.data.net.downloader.DownloadUrlSet;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.FileUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.List;

/**
 * 此类描述的是： 广告素材下载
 */
public class MaterialBatchLoader {
    protected static final boolean DEBUG = LogUtils.isEnabled;

    public void downloadMaterial(final String tag, final int position, final AdsInfoBean adsInfoBean, final BatchLoadTask.Listener listener) {
        if (DEBUG) {
            LogUtils.d("MaterialBatchLoad", "[downloadMaterial]download() called with: tag = [" + tag + "], position = [" + position + "], adsInfoBean = [" + adsInfoBean + "], _listener = [" + listener + "]");
        }
        // A null bean does nothing at all, and the listener is never called.
        // A bean with no render_info or no material URLs has nothing to load and completes at once.
        if (adsInfoBean != null) {
            // The success reported here passes isFromCache as true, so callers treat it the same
            // as a full cache hit.
            if (adsInfoBean.render_info == null || adsInfoBean.urlTotal() == 0) {
                listener.onSuccess(true);
                return;
            }
            // One listener is shared by every URL below, and its total comes from urlTotal(). The
            // walk must therefore report exactly that many completions for the final callback to
            // fire. The wrapper only forwards both results to the caller's listener.
            final DownloadListener downloadListener = new BatchLoadTask(new BatchLoadTask.Listener() {
                @Override
                public void onSuccess(boolean isFromCache) {
                    listener.onSuccess(isFromCache);
                }

                @Override
                public void onError(int errorCode) {
                    listener.onError(errorCode);
                }
            }, adsInfoBean.urlTotal(), tag);
            final RenderInfoBean renderInfoBean = adsInfoBean.render_info;
            if (renderInfoBean != null) {
                if (DEBUG) {
                    LogUtils.d("MaterialBatchLoad", "[downloadMaterial] download() renderInfoBean = [" + renderInfoBean + "]");
                }
                final String splashBackground = renderInfoBean.background;
                if (!TextUtils.isEmpty(splashBackground)) {
                    if (DEBUG) {
                        LogUtils.d("MaterialBatchLoad", "[downloadMaterial]  background = [" + splashBackground + "]");
                    }
                    // Cached items are counted synchronously, so if every URL is already cached,
                    // the success callback is posted before this method returns.
                    if (!ImageLoader.isCached(splashBackground)) { // 素材未下载到存储空间
                        DownloadHelper2.downloadMaterial(splashBackground, false, downloadListener);
                    } else { // 素材已经下载
                        downloadListener.onFinished(splashBackground, 1);
                    }
                }
                List<RenderInfoBean.ElementsBean> elements = renderInfoBean.elements;
                // With no elements, only the background, if present, is counted.
                if (CollectionUtils.isEmptyList(elements)) {
                    if (DEBUG) {
                        LogUtils.d("MaterialBatchLoad", "[downloadMaterial] download CollectionUtils.isEmpty(elements");
                    }
                } else {
                    for (RenderInfoBean.ElementsBean elementsBean : elements) {
                        // Null entries are skipped and add no completions.
                        if (elementsBean != null) {
                            if (!TextUtils.isEmpty(elementsBean.bg_img)) {// 背景不为空下载
                                if (!ImageLoader.isCached(elementsBean.bg_img)) {
                                    DownloadHelper2.downloadMaterial(elementsBean.bg_img, false, downloadListener);
                                } else {
                                    downloadListener.onFinished(elementsBean.bg_img, 1);
                                }
                            }
                            if (!TextUtils.isEmpty(elementsBean.highlight_img)) {// 点击图片不为空下载
                                if (!ImageLoader.isCached(elementsBean.highlight_img)) {
                                    DownloadHelper2.downloadMaterial(elementsBean.highlight_img, false, downloadListener);
                                } else {
                                    downloadListener.onFinished(elementsBean.highlight_img, 1);
                                }
                            }
                            if (!TextUtils.isEmpty(elementsBean.resource)) {
                                if (DEBUG) {
                                    LogUtils.d("MaterialBatchLoad", "[downloadMaterial] download() resource = [" + elementsBean.resource + "]");
                                }
                                if (!ImageLoader.isCached(elementsBean.resource)) {
                                    if (DEBUG) {
                                        LogUtils.d("MaterialBatchLoad", "[downloadMaterial] 不存在 resource = [" + elementsBean.resource + "]");
                                    }
                                    // For element_type 1, the URL is recorded in DownloadUrlSet
                                    // before its download starts.
                                    if (elementsBean.element_type == 1) {
                                        DownloadUrlSet.addUrl(elementsBean.resource);
                                    }
                                    DownloadHelper2.downloadMaterial(elementsBean.resource, false, downloadListener);
                                } else {
                                    if (DEBUG) {
                                        LogUtils.d("MaterialBatchLoad", "[downloadMaterial] 存在 resource = [" + elementsBean.resource + "]");
                                    }
                                    if (elementsBean.element_type == 1) {
                                        // A cached element_type 1 resource has its file refreshed
                                        // through FileUtils before it is counted as finished.
                                        FileUtils.refreshFile(elementsBean.resource);
                                    }
                                    downloadListener.onFinished(elementsBean.resource, 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
