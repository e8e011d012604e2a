/*
 * Adds common client parameters, an access token and a signature to outgoing HttpRequest objects,
 * and exposes the same device values to other callers. Device, app and language values are read
 * once into static fields when the class loads, so the application object must already exist by
 * then. Language can be re-read with refreshLanguage, and gid is fetched lazily. addGetParams and
 * addPostParams fill query or form fields, then the header, then the signature; this order is
 * needed because addSignature signs whatever values are already on the request. buildCommonParams
 * returns a plain map of most of the same fields.
 */
package com.renvozo.meitupic.framework.util;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.meitupic.framework.abtest.AbTestManager;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.secret.SigEntity;
import com.renvozo.util.LanguageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ApiParams {

    private static String deviceId = DensityUtils.getDeviceId();
    private static String macAddress = DensityUtils.getMacValue();
    private static String imei = DensityUtils.getImeiValue();
    private static String deviceModel = DensityUtils.getDeviceMode();
    private static String osVersion = DensityUtils.getDeviceVersionoRelease();
    private static String channelId = AppSettings.getInstance().getChannelId();
    private static String versionName = AppSettings.getInstance().getVersionName();
    private static String language = LanguageUtil.getLanguage();
    /**
     * Read from the system settings through the application's content resolver at class load; the
     * same value is then reused for every request.
     */
    private static String androidId = Settings.Secure
            .getString(BaseApplication.getApplication().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    private static String gid;

    /**
     * language is cached at class load, so this must be called after the app language changes for
     * later requests to carry the new value.
     */
    public static void refreshLanguage() {
        language = LanguageUtil.getLanguage();
    }

    public static void addGetParams(HttpRequest _HttpRequest) {
        putGetFields(_HttpRequest);
        addAuthHeader(_HttpRequest);
        addSignature(_HttpRequest);
    }

    public static void addPostParams(HttpRequest _HttpRequest) {
        putPostFields(_HttpRequest);
        addAuthHeader(_HttpRequest);
        addSignature(_HttpRequest);
    }

    /**
     * Strips the leading slash and, when the path starts with /v, the whole first segment as well.
     * For example, /v1/foo/bar gives foo/bar and /video/list gives list. /foo/bar gives foo/bar,
     * and a path without a leading slash is returned as is.
     */
    private static String getPathFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path.startsWith("/v")) {
            return path.substring(path.indexOf("/", 2) + 1);
        } else if (path.startsWith("/")) {
            return path.substring(path.indexOf("/") + 1);
        }
        return path;
    }

    /**
     * Each value goes in as a query parameter; client_id, mac, gid and ab_codes are skipped when
     * empty, and the rest are added unconditionally.
     */
    private static void putGetFields(@NonNull HttpRequest _HttpRequest) {
        String client_id = AccountHelper.getClientId();
        if (!TextUtils.isEmpty(client_id)) {
            _HttpRequest.addQueryParam("client_id", client_id);
        }

        _HttpRequest.addQueryParam("version", versionName);
        _HttpRequest.addQueryParam("imei", deviceId);

        if (!TextUtils.isEmpty(macAddress)) {
            _HttpRequest.addQueryParam("mac", macAddress);
        }

        _HttpRequest.addQueryParam("client_language", language);
        _HttpRequest.addQueryParam("client_os", osVersion);
        _HttpRequest.addQueryParam("client_model", deviceModel);
        _HttpRequest.addQueryParam("client_network", NetworkUtil.getNetworkType(BaseApplication.getApplication()));
        _HttpRequest.addQueryParam("client_channel_id", channelId);

        _HttpRequest.addQueryParam("android_id", androidId);
        _HttpRequest.addQueryParam("client_operator", getOperatorName());

        String gid = getGid();
        if (!TextUtils.isEmpty(gid)) {
            _HttpRequest.addQueryParam("gid", gid);
        }

        if (!TextUtils.isEmpty(AbTestManager.abKey)) {
            _HttpRequest.addQueryParam("ab_codes", AbTestManager.abKey);
        }
    }

    /**
     * Same fields and skip rules as putGetFields, but placed in the form body instead of the
     * query.
     */
    private static void putPostFields(@NonNull HttpRequest _HttpRequest) {
        String client_id = AccountHelper.getClientId();
        if (!TextUtils.isEmpty(client_id)) {
            _HttpRequest.addFormParam("client_id", client_id);
        }

        _HttpRequest.addFormParam("version", versionName);
        _HttpRequest.addFormParam("imei", deviceId);

        if (!TextUtils.isEmpty(macAddress)) {
            _HttpRequest.addFormParam("mac", macAddress);
        }

        _HttpRequest.addFormParam("client_language", language);
        _HttpRequest.addFormParam("client_os", osVersion);
        _HttpRequest.addFormParam("client_model", deviceModel);
        _HttpRequest.addFormParam("client_network", NetworkUtil.getNetworkType(BaseApplication.getApplication()));
        _HttpRequest.addFormParam("client_channel_id", channelId);

        _HttpRequest.addFormParam("android_id", androidId);
        _HttpRequest.addFormParam("client_operator", getOperatorName());

        String gid = getGid();
        if (!TextUtils.isEmpty(gid)) {
            _HttpRequest.addFormParam("gid", gid);
        }

        if (!TextUtils.isEmpty(AbTestManager.abKey)) {
            _HttpRequest.addFormParam("ab_codes", AbTestManager.abKey);
        }
    }

    private static void addAuthHeader(@NonNull HttpRequest _HttpRequest) {
        String access_token = AccountHelper.getAccessToken();
        if (!TextUtils.isEmpty(access_token)) {
            _HttpRequest.addHeader("Access-Token", access_token);
        }
    }

    /**
     * Collects, in this order, every query value, the Access-Token header value and every form
     * value, then signs them together with the path. Only values are signed, not names, and their
     * order within each map follows that map's iteration.
     */
    private static void addSignature(@NonNull HttpRequest _HttpRequest) {
        String path = getPathFromUrl(_HttpRequest.getUrl());
        ArrayList<String> params = new ArrayList<String>();

        ConcurrentHashMap<String, String> queryParams = _HttpRequest.getQueryParams();
        if (queryParams != null) {
            if (!queryParams.isEmpty()) {
                Set<Map.Entry<String, String>> entrys = queryParams.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    params.add(entry.getValue());
                }

            }
        }

        ConcurrentHashMap<String, String> headers = _HttpRequest.getHeaders();
        if (headers != null) {
            if (headers.get("Access-Token") != null) {
                params.add(headers.get("Access-Token"));
            }
        }

        // A request counts as POST only if it already has form fields. addPostParams always adds
        // some, so its sig, sigVersion and sigTime go in the form, while addGetParams puts them in
        // the query.
        boolean isPost = false;
        ConcurrentHashMap<String, String> postParams = _HttpRequest.getFormParams();
        if (postParams != null) {
            if (!postParams.isEmpty()) {
                isPost = true;
                Set<Map.Entry<String, String>> entrys = postParams.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    params.add(entry.getValue());
                }

            }
        }

        SigEntity sigEntity = SigEntity.generatorSig(path, params.toArray(new String[params.size()]),
                com.renvozo.meitupic.framework.sign.SignConfig.signParam);
        if (isPost) {
            _HttpRequest.addFormParam("sig", sigEntity.sig);
            _HttpRequest.addFormParam("sigVersion", sigEntity.sigVersion);
            _HttpRequest.addFormParam("sigTime", sigEntity.sigTime);
        } else {
            _HttpRequest.addQueryParam("sig", sigEntity.sig);
            _HttpRequest.addQueryParam("sigVersion", sigEntity.sigVersion);
            _HttpRequest.addQueryParam("sigTime", sigEntity.sigTime);
        }
    }

    /**
     * Returns an empty string if the telephony service cannot be read; the exception is only
     * printed.
     */
    public static String getOperatorName() {
        String sOperatorName = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            sOperatorName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sOperatorName;
    }

    /**
     * Returns an empty string when the serial is null or reading it throws.
     */
    public static String getSimSerialNumber() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simSerial = telephonyManager.getSimSerialNumber();
            if (simSerial == null) {
                return "";
            } else {
                return telephonyManager.getSimSerialNumber();
            }

        } catch (Exception e) {
            return "";
        }

    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static String getImei() {
        return imei;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * Cached after the first non-empty value from AnalyticsAgent; while it is still empty, each
     * call asks again.
     */
    public static String getGid() {
        if (TextUtils.isEmpty(gid)) {
            gid = AnalyticsAgent.getGid();
        }
        return gid;
    }

    /**
     * Unlike the request helpers, this puts client_id even when it is empty, leaves out gid and
     * ab_codes, and adds no signature.
     */
    public static HashMap<String, Object> buildCommonParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("client_id", AccountHelper.getClientId());
        params.put("version", versionName);

        params.put("imei", deviceId);
        if (!TextUtils.isEmpty(macAddress)) {
            params.put("mac", macAddress);
        }

        params.put("client_language", language);
        params.put("client_os", osVersion);
        params.put("client_model", deviceModel);
        params.put("client_channel_id", channelId);
        params.put("client_network", NetworkUtil.getNetworkType(BaseApplication.getApplication()));
        params.put("android_id", androidId);
        params.put("client_operator", getOperatorName());
        return params;
    }
}
