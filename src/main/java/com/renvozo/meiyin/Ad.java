/*
 * Static entry points for asking for a main or a secondary ad view and for preloading ad data,
 * each handing its arguments to MeiYinConfig. The view requests return nothing; the view and ratio
 * changes reach the caller through LoadedCallback. CloudEffect bundles three effect IDs that go
 * along with each view request.
 */
package com.renvozo.meiyin;

import android.app.Activity;
import android.view.View;

import com.renvozo.meiyin.util.MeiYinConfig;

class Ad {

    /**
     * 获取主广告视图
     */
    public static void getMainAd(final Activity activity, final String accessToken, final String deviceId, CloudEffect cloudEffect, LoadedCallback loadedCallback, int adId) {
        MeiYinConfig.a(activity, accessToken, deviceId, true, adId, cloudEffect, loadedCallback);
    }

    /**
     * 获取副广告视图
     */
    public static void getSecondAd(final Activity activity, final String accessToken, final String deviceId, CloudEffect cloudEffect, LoadedCallback loadedCallback, int adId) {
        // Identical to getMainAd except that the boolean passed is false instead of true, which is
        // the only thing telling the two requests apart.
        MeiYinConfig.a(activity, accessToken, deviceId, false, adId, cloudEffect, loadedCallback);
    }

    public static void preloadAdData(final String accessToken, final String deviceId) {
        // Each call starts a new thread named "MeiYin-preloadAdData", so this method returns at
        // once and repeated calls start separate threads.
        new Thread(() -> MeiYinConfig.a(accessToken, deviceId), "MeiYin-preloadAdData").start();
    }

    public interface LoadedCallback {
        /**
         * 广告加载完毕回调方法
         *
         * @param adView 广告View
         */
        void onAdLoaded(View adView);

        void onRatioChange(double ratio);
    }

    /**
     * 需要传递到 广告后台 的特效ID
     */
    public static class CloudEffect {
        /**
         * 自定义分类ID
         */
        public final long categoryId;
        /**
         * 特效子分类ID
         */
        public final long categorySubId;
        /**
         * 特效ID
         */
        public final long materialId;

        public CloudEffect(long categoryId, long categorySubId, long materialId) {
            this.categoryId = categoryId;
            this.categorySubId = categorySubId;
            this.materialId = materialId;
        }

        @Override
        public String toString() {
            // Example: new CloudEffect(3, 7, 42) gives "xx_3|7|42".
            return "xx_" + String.valueOf(this.categoryId) + "|" + this.categorySubId + "|" + this.materialId;
        }
    }

}
