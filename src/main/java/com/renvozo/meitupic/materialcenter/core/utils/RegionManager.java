/*
 * Looks up the device's country through an HTTP IP-lookup request and stores the answer under the
 * "PUSH" preferences key that getCurrentRegion reads back. When the SIM country ISO can be read,
 * it is added to the request in upper case as a hint. getRegion skips the lookup if the last
 * successful fetch is recent enough, while forceFetchRegion always queries. A volatile flag on the
 * single shared instance makes a call that starts while it is set return null at once. A failed
 * request or an empty body stores null as the region; in a test environment a configured test
 * region overwrites the stored value afterwards.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.download.RequestRegistry;
import com.renvozo.mtxx.global.config.AppSettings;

/**
 * 用于获取<指定>或者<当前>的地区
 */
public class RegionManager {
    private static final String logTag = RegionManager.class.getSimpleName();
    /**
     * Set when fetchRegion starts a lookup and cleared before it returns; while it is true,
     * fetchRegion returns null without querying.
     */
    private volatile boolean fetching;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RegionManager instance;

    public static RegionManager getInstance() {
        if (instance == null) {
            synchronized (RegionManager.class) {
                if (instance == null) {
                    instance = new RegionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes under this instance's lock, the same lock getCurrentRegion reads under; a stored null
     * stands for an unknown region.
     */
    private void saveCurrentRegion(String region) {
        synchronized (this) {
            SharedPreferencesUtils.setValue("PUSH", "key_current_region", region);
        }
    }

    private String fetchRegion(long skipIfFetchedMs) {
        if (fetching) {
            return null;
        }
        fetching = true;

        // Example: with skipIfFetchedMs 3600000 and a last success ten minutes ago, diff is
        // 600000, so the lookup is skipped and null returned. A stored time of 0 or one in the
        // future lets the lookup go ahead.
        if (skipIfFetchedMs > 0) {//若设定了间隔时间，则检查是否忽略此次同步
            long lastTime = SharedPreferencesUtils.getValue("MaterialCenterTable", "RegionLastFetchDataTime", 0L);
            long diff = System.currentTimeMillis() - lastTime;
            if (diff > 0 && diff < skipIfFetchedMs) {
                Debug.debug("MaterialCenter", "不需要同步更新地区.");
                fetching = false;
                return null;
            }
        }

        HttpResponse response = null;
        String region = null;

        HttpRequest request = RequestRegistry.createRequest(100100001L, "https://api.data.example/iplookup");

        // Without READ_PHONE_STATE the SecurityException leaves simCountryISO null, so the request
        // is sent with no country_code.
        String simCountryISO = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            simCountryISO = telephonyManager.getSimCountryIso();
        } catch (SecurityException se) {
            Debug.debug(logTag, "没有READ_PHONE_STATE权限");
            se.printStackTrace();
        }

        if (!TextUtils.isEmpty(simCountryISO)) {
            request.addQueryParam("country_code", simCountryISO.toUpperCase());
        }

        try {
            response = HttpManager.getInstance().execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            saveCurrentRegion(null);  //异常的情况，默认为未知地区
        } finally {
            RequestRegistry.removeRequest(100100001L);
        }
        // The response is null only after the catch above, which has already stored null. An
        // unparsable body also stores null, but a body that parses to null stores nothing and
        // keeps the old region and timestamp.
        if (response != null) {
            String body = response.getBodyString();
            if (!TextUtils.isEmpty(body)) {
                try {
                    RegionBean region_country = GsonProvider.getGson().fromJson(body, RegionBean.class);
                    if (region_country != null) {
                        region = region_country.country;
                        saveCurrentRegion(region_country.country);// PUSH:key_current_region
                        SharedPreferencesUtils.setValue("MaterialCenterTable", "RegionLastFetchDataTime",
                                System.currentTimeMillis()); //同步获取地区成功，则记录下更新的时间
                    }
                } catch (Exception e) {
                    Debug.error(logTag, "error_server");
                    e.printStackTrace();
                    saveCurrentRegion(null);//异常的情况，默认为未知地区
                }
            } else {
                saveCurrentRegion(null);//返回值异常 默认为未知地区
            }
        }

        // 可以强制将保存的地区设置为指定的地区，返回值仍为网络获取的地区
        if (AppSettings.isTestEnvironment()) {
            String appRegion = AppSettings.getTestRegion();
            if (!TextUtils.isEmpty(appRegion)) {
                saveCurrentRegion(appRegion);
            }
        }

        Debug.debug(logTag,"get region from network: " + region);
        fetching = false;
        return region;
    }

    /**
     * 获取地区
     */
    public String getRegion(long skipIfFetchedMs) {
        String region = fetchRegion(skipIfFetchedMs);
        return region;
    }

    /**
     * 强制获取地区
     */
    public String forceFetchRegion() {
        String region = fetchRegion(0);
        return region;
    }

    public String getCurrentRegion() {
        synchronized (this) {
            return SharedPreferencesUtils.getValue("PUSH", "key_current_region", null);
        }
    }
}
