/*
 * Keeps an in-memory set of up to four splash-screen Drawables keyed by image URL, filled from
 * images already saved in the disk cache. Both load methods clear the set and pass each non-empty
 * URL to addCache2, which decodes static files right away and loads GIFs through an asynchronous
 * callback. Only loadMeituBitmaps2 registers a Callback. pendingCount counts down as images
 * arrive, notifyLoadSuccess fires the callback once the count hits zero, and the first failure
 * fires onFailure instead. getDrawable reads the set afterwards and starts GIF playback on the way
 * out.
 */
package com.renvozo.business.ads.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.bean.RenderInfoBean;
import com.renvozo.business.ads.core.data.cache.disk.DiskCache;
import com.renvozo.business.ads.core.data.cache.disk.MemberCallback;
import com.renvozo.business.ads.core.data.cache.file.DiskImageLoader;
import com.renvozo.business.ads.core.data.cache.file.FileCacheManager;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/***
 * 开屏图片帮助
 *
 */
public final class SplashImageHelper {
    private static final boolean DEBUG = LogUtils.isEnabled;
    private final static String TAG = "SplashImageHelper";
    private static final int MAX_CACHE_SIZE = 4;//当前解析出来的可能资源的最大的数量
    /**
     * Picks which existing entry putCache evicts when the set is full.
     */
    private Random random = new Random();
    /**
     * URL-to-Drawable set read by getDrawable; replaced wholesale at the start of each load.
     */
    private ConcurrentHashMap<String, Drawable> splashCache = new ConcurrentHashMap<String, Drawable>();
    // 待加载的图片数量，-1 表示当前没有等待回调的加载
    private int pendingCount = -1;
    /**
     * Set only by loadMeituBitmaps2 and nulled after either notification, so each registration
     * receives at most one onSuccess or onFailure.
     */
    private Callback callback;

    /**
     * The holder class builds the instance on first call, so all loads and lookups share one set,
     * one callback and one pending count.
     */
    public static SplashImageHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SplashImageHelper() {
    }

    private static class SingletonHolder {
        private static final SplashImageHelper INSTANCE = new SplashImageHelper();
    }

    /**
     * Returns the cached drawable for the URL, or null for an empty URL or a miss; nothing is
     * loaded here.
     */
    public Drawable getDrawable(String url) {
        if (DEBUG) {
            LogUtils.d(TAG, "[SplashImageHelper] get(): url = " + url);
        }
        Drawable drawable = null;
        if (!TextUtils.isEmpty(url)) {
            drawable = splashCache.get(url);
            // A Glide GifDrawable is started on each lookup so the animation plays when shown.
            // Errors and exceptions from start() are logged and swallowed, and the drawable is
            // still returned.
            try {
                if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[CountDown3][SplashImageHelper] gif start1 url= " + url);
                    }
                    ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).start();
                    if (DEBUG) {
                        LogUtils.d(TAG, "[CountDown3][SplashImageHelper] gif start2 url= " + url);
                    }
                }
            } catch (Error e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "get Error " + e.toString());
                }
                LogUtils.printStackTrace(e);
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "get Exception " + e.toString());
                }
                LogUtils.printStackTrace(e);
            }
            if (DEBUG) {
                LogUtils.d(TAG, "[SplashImageHelper] get(): cache = " + splashCache + "], url = [" + url + "]");
            }
        }
        return drawable;
    }

    /**
     * 缓存dfp类型图片
     */
    public void loadDfpBitmaps2(List<String> imageUrls) {
        // Clearing the callback and setting the count to -1 means a GIF load still running from an
        // earlier loadMeituBitmaps2 can no longer trigger a notification, since notifyLoadSuccess
        // needs both a callback and a zero count.
        splashCache.clear();
        callback = null;
        pendingCount = -1;

        if (DEBUG) {
            LogUtils.d(TAG, "[SplashImageHelper] loadDfpBitmaps(): imageUrls = " + imageUrls);
        }
        // No callback is involved here, so success and failure show only through what getDrawable
        // later finds.
        if (!CollectionUtils.isEmptyList(imageUrls)) {
            for (String url : imageUrls) {
                if (!TextUtils.isEmpty(url)) { // 过滤空URL
                    addCache2(url);
                }
            }
        }
    }

    /**
     * 缓存美图自定义类型开屏广告
     */
    public void loadMeituBitmaps2(final AdsInfoBean adsInfoBean, final Callback callback) {
        // Stored before the null check so the failure path below has a callback to report to.
        this.callback = callback;

        // A missing bean or render_info reports failure at once and leaves the previous cache
        // untouched.
        if (adsInfoBean == null || adsInfoBean.render_info == null) {
            notifyLoadFailed();
            return;
        }

        splashCache.clear();
        // Every successful load decrements this count. Example: if urlTotal() returns 3 and the
        // three URLs are two PNGs and one GIF, the loop leaves the count at 1, and the GIF's
        // onSuccess brings it to 0 and fires onSuccess.
        pendingCount = adsInfoBean.urlTotal();
        if (DEBUG) {
            LogUtils.d(TAG, "[SplashImageHelper] loadMeituBitmaps(): urlCount = " + pendingCount);
        }

        final RenderInfoBean renderInfoBean = adsInfoBean.render_info;
        String backgroundImageUrl = renderInfoBean.background;
        if (!TextUtils.isEmpty(backgroundImageUrl)) {
            addCache2(backgroundImageUrl);
        }

        // Null elements and empty image fields are skipped without touching the count, so
        // urlTotal() has to count only the URLs actually loaded for the count to reach zero.
        List<RenderInfoBean.ElementsBean> elementsList = renderInfoBean.elements;
        if (!CollectionUtils.isEmptyList(elementsList)) {
            for (RenderInfoBean.ElementsBean element : elementsList) {
                if (element != null) {
                    if (!TextUtils.isEmpty(element.bg_img)) {
                        addCache2(element.bg_img);
                    }
                    if (!TextUtils.isEmpty(element.highlight_img)) {
                        addCache2(element.highlight_img);
                    }
                    if (!TextUtils.isEmpty(element.resource)) {
                        addCache2(element.resource);
                    }
                }
            }
        }
        // This reports success when every image was static and was decoded synchronously in the
        // loop above. If any GIF is still pending, the count is above zero, nothing happens here,
        // and the GIF callback reports later.
        notifyLoadSuccess();
    }

    /**
     * Finds the URL's file in the disk cache, turns it into a Drawable and stores it through
     * putCache. A missing file or any exception reports failure through notifyLoadFailed.
     */
    private void addCache2(final String url) {
        if (DEBUG) {
            LogUtils.d(TAG, "[SplashImageHelper] addCache(): url = " + url);
        }
        final DiskCache cacheType = FileCacheManager.getDiskCache();
        File file = MemberCallback.getCacheFile(url, cacheType);
        // The check is a case-insensitive substring match anywhere in the URL, so a URL containing
        // ".gif" in its query string also takes the GIF path.
        if (url.toLowerCase().contains(".gif")) {
            file = MemberCallback.getGifCacheFile(url, cacheType);
        }
        if (file != null && file.exists()) {
            if (DEBUG) {
                LogUtils.d(TAG, "[SplashImageHelper] addCache(): url = " + url + ", file = " + file);
            }
            try {
                if (url.toLowerCase().contains(".gif")) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "[SplashImageHelper] addCache(): loadGifImage");
                    }

                    // GIF decoding completes asynchronously, so the count is decremented and
                    // success is checked inside the callback rather than in this method.
                    DiskImageLoader.loadGifImage(file, new DiskImageLoader.BackPressListener() {
                        @Override
                        public void onSuccess(Drawable drawable) {
                            if (DEBUG) {
                                LogUtils.d(TAG, "[CountDown3][SplashImageHelper] addCache(): loadGifImage onSuccess");
                            }
                            putCache(url, drawable);
                            pendingCount--;
                            notifyLoadSuccess();
                            if (DEBUG) {
                                LogUtils.d(TAG, "[SplashImageHelper] addCache(): url = " + url + ", drawable = " + drawable);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failed GIF reports failure and clears the callback, so later
                            // successes cannot report.
                            notifyLoadFailed();
                        }
                    });
                } else {
                    // Static images decode synchronously. The count drops here, but notification
                    // is left to the caller's final notifyLoadSuccess.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    putCache(url, new BitmapDrawable(bitmap));
                    pendingCount--;
                    if (DEBUG) {
                        LogUtils.d(TAG, "[SplashImageHelper] addCache(): url = " + url + ", bitmap = " + bitmap);
                    }
                }
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[SplashImageHelper] addCache(): " + e);
                }
                // An exception from either branch counts as a failed load.
                notifyLoadFailed();
            }
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[SplashImageHelper] addCache(): NO FILE FOUND for url = " + url);
            }
            // Only images already present in the disk cache can be shown; a missing file ends the
            // load as a failure.
            notifyLoadFailed();
        }
    }

    /**
     * Fires only when a callback is registered and the count is exactly 0. It then resets both, so
     * a second call does nothing.
     */
    private void notifyLoadSuccess() {
        if (callback != null && pendingCount == 0) {
            callback.onSuccess();
            callback = null;
            pendingCount = -1;
        }
    }

    /**
     * Clears the callback but leaves pendingCount unchanged; any further notifications find no
     * callback and are dropped.
     */
    private void notifyLoadFailed() {
        if (callback != null) {
            callback.onFailure();
            callback = null;
        }
    }
    /**
     * Stores the drawable under the URL, ignoring empty keys and null values. Replacing an
     * existing key never evicts anything.
     */
    private void putCache(String key, Drawable value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (splashCache.containsKey(key)) {
                if (DEBUG) {
                    LogUtils.d(TAG, "[SplashImageHelper] put(): replace url = " + key);
                }
                splashCache.put(key, value);

                if (DEBUG) {
                    LogUtils.d(TAG, "[SplashImageHelper] put(): cache = " + splashCache);
                }
            } else {
                if (DEBUG) {
                    LogUtils.d(TAG, "[SplashImageHelper] put(): cache = " + splashCache);
                }
                int cacheSize = splashCache.size();
                // Example: with four URLs stored, a fifth new URL removes one of the four, chosen
                // at random, before insertion, so the size stays at 4.
                if (cacheSize >= MAX_CACHE_SIZE) { // 缓存满了
                    if (DEBUG) {
                        LogUtils.d(TAG, "[SplashImageHelper] put(): mSplashCache is full");
                    }
                    String[] array = splashCache.keySet().toArray(new String[0]);
                    int index = random.nextInt(array.length); // 随机选出要删除的索引
                    if (index >= 0 && index < array.length) { // 越界判断
                        splashCache.remove(array[index]);
                        if (DEBUG) {
                            LogUtils.d(TAG, "[SplashImageHelper] put(): remove url = " + array[index]);
                        }
                    }
                }
                splashCache.put(key, value);
                if (DEBUG) {
                    LogUtils.d(TAG, "[SplashImageHelper] put(): cache = " + splashCache);
                }
            }
        } else {
            if (DEBUG) {
                LogUtils.d(TAG, "[SplashImageHelper] put(): invalid args");
            }
        }
    }

    /**
     * Drops one entry. The URL must be non-null because ConcurrentHashMap rejects null keys.
     */
    public void removeCache(String url) {
        if (DEBUG) {
            LogUtils.d(TAG, "[SplashImageHelper] remove(): url  = " + url);
        }
        splashCache.remove(url);
    }

    /**
     * Load result for loadMeituBitmaps2. onSuccess means every pending image was cached; onFailure
     * comes from the first bad image or an empty bean.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
