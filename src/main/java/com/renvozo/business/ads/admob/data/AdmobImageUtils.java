/*
 * Makes sure the logo and first image of a native content ad are in the image cache before the ad
 * is handed to its callback. cacheNativeImage extracts the two URLs, and downloadImages checks
 * each one against ImageLoader's cache. downloadUrls then fetches only the missing ones through
 * DownloadHelper2. The callback's isCache flag is true when nothing had to be downloaded and false
 * after a download batch finishes; download errors go to onError.
 */
package com.renvozo.business.ads.admob.data;

import com.renvozo.business.ads.core.data.DownloadHelper2;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.admob.callback.ImageLoadCallback;
import com.renvozo.business.ads.admob.image.ImageUrls;
import com.renvozo.business.ads.core.data.AdDataManager;
import com.renvozo.business.ads.core.data.net.downloader.DownloadListener;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片缓存工具类
 */
public final class AdmobImageUtils {
    private static final String TAG = "AdmobImageUtils";
    private static final boolean DEBUG = LogUtils.isEnabled;

    public static void cacheNativeImage(final int adPosition, final NativeContentAd nativeContentAd, final ImageLoadCallback callback) {
        if (DEBUG) LogUtils.d(TAG, "cacheNativeAdmobImage");
        // 需要下载的url
        final String logoUrl = ImageUrls.getLogoUrl(nativeContentAd);
        // Either URL may be null when the ad lacks a logo or images; both still go into the
        // varargs array, so it always has two entries.
        final String imageUrl = ImageUrls.getFirstImageUrl(nativeContentAd);
        downloadImages(adPosition, callback, nativeContentAd, logoUrl, imageUrl);
    }

    /**
     * 下载图片，已全部缓存时直接回调
     */
    private static void downloadImages(int adPosition, ImageLoadCallback callback, NativeContentAd nativeContentAd, String... imageUrls) {
        // An empty array returns without calling the callback; when called from cacheNativeImage
        // the array always holds two entries.
        if (!CollectionUtils.isEmptyArray(imageUrls)) {
            int arrayLength = imageUrls.length;
            if (DEBUG) LogUtils.d(TAG, "[downloadAdmobImage] imageUrls length = " + arrayLength);
            int count = 0;
            List<String> downloadUrls = new ArrayList<>();
            for (String currImageUrl : imageUrls) {
                if (DEBUG) LogUtils.d(TAG, "[downloadAdmobImage] admob url = " + currImageUrl);
                if (!ImageLoader.isCached(currImageUrl)) {
                    if (DEBUG) LogUtils.d(TAG, "[downloadAdmobImage] need download url = " + currImageUrl);
                    downloadUrls.add(currImageUrl);
                } else {
                    if (DEBUG) LogUtils.d(TAG, "[downloadAdmobImage] don't need download url = " + currImageUrl);
                    count++;
                    // count reaches the array length only when every URL was cached. For example,
                    // with logo and image both cached, 2 == 2 gives an immediate onSuccess with
                    // isCache true, and the return skips the download step.
                    if (count == arrayLength) {
                        if (DEBUG)
                            LogUtils.d(TAG, "[downloadAdmobImage] [onComplete] admob images download already, send Observer!");
                        if (callback != null) {
                            callback.onSuccess(nativeContentAd, true);
                        }
                        return;
                    }
                }
            }
            // Reached only when at least one URL is missing; only those URLs are downloaded, and
            // cached ones are not fetched again.
            downloadUrls(adPosition, downloadUrls, callback, nativeContentAd);
        }
    }

    /**
     * 下载图片
     */
    private static void downloadUrls(int adPosition, List<String> downloadUrls, ImageLoadCallback callback, NativeContentAd nativeContentAd) {
        // The empty-list branch reports isCache true; downloadImages only calls this method with a
        // non-empty list.
        if (!CollectionUtils.isEmptyList(downloadUrls)) {
            if (DEBUG) LogUtils.d(TAG, "[downloadAdmobImage] downloadUrls not null.");
            final List<String> finalDownloadUrls = downloadUrls;
            final long start = System.currentTimeMillis();
            DownloadHelper2.downloadMaterials(downloadUrls, false, new DownloadListener() {

                int finishedCount = 0;
                // finishedCount and totalCount live inside the listener, so each batch counts only
                // its own URLs; with two missing URLs, onSuccess fires on the second onFinished.
                int totalCount = finalDownloadUrls.size();

                @Override
                public void onStart() {
                }

                @Override
                public void onFinished(String url, int code) {
                    if (DEBUG) LogUtils.d(TAG, "[onComplete] current url = " + url);
                    finishedCount++;
                    // onFinished is counted whatever its code argument is, so onSuccess depends
                    // only on how many URLs reported finished.
                    if (finishedCount == totalCount) {
                        if (DEBUG)
                            LogUtils.d(TAG, "[onComplete] admob image is all complete! send Observer!");
                        if (callback != null) {
                            callback.onSuccess(nativeContentAd, false);
                        }
                    }
                }

                @Override
                public void onError3(int errorCode, CharSequence errorInfo) {
                    if (DEBUG) LogUtils.e(TAG, "[onError] error : " + errorInfo.toString());
                    if (callback != null) {
                        callback.onError(errorCode, errorInfo);
                    }
                }

            });
        } else {
            if (DEBUG) LogUtils.d(TAG, "need downloadUrls is null .");
            if (callback != null) {
                callback.onSuccess(nativeContentAd, true);
            }
        }
    }

}
