/*
 * Builds the parameters and request signatures for account API calls. buildCommonParams collects
 * client and device fields, mostly from DeviceInfo, into a map. signParams, appendSignToUrl and
 * buildSigMessage then compute a SigEntity over the map's values and a path taken from the url.
 * They add the access token under "Access-Token" only for the signing step, so it is covered by
 * the signature and removed from the map afterwards. addParamsToRequest signs first and then
 * copies every entry, signature fields included, onto an HttpRequest as query or form parameters.
 */
package com.renvozo.library.account.util;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.webauth.AccountSdkSigMessage;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.http.HttpRequest;
import com.renvozo.secret.SigEntity;

import java.util.HashMap;

public class AccountUrlUtil {
    /**
     * Six public, mutable base urls in two groups of three, followed by path strings that callers
     * join to one of these bases.
     */
    public static String preApiUrl = "http://preapi.account.example";
    public static String betaApiUrl = "https://betaapi.account.example";
    public static String apiUrl = "https://api.account.example";

    public static String grayPreApiUrl = "http://gpreapi.account.example:4321";
    public static String grayBetaApiUrl = "https://gbetaapi.account.example";
    public static String grayApiUrl = "https://gapi.account.example";

    public static String refreshTokenPath = "/oauth/refresh_token.json";
    public static String grantByClientPath = "/oauth/grant_by_client.json";
    public static String authListPath = "/api/web_view_auth/auth_list.json";
    public static String accessTokenPath = "/api/oauth/access_token.json";
    public static String confirmAgeInfoPath = "/users/get_confirm_age_info.json";

    public AccountUrlUtil() {
    }

    /**
     * Returns url with sig, sigVersion and sigTime appended, each joined with "&" after whatever
     * the url already holds; params ends up with its original entries. An empty url, null params
     * or empty params all return url unchanged.
     */
    public static String appendSignToUrl(String url, String accessToken, HashMap<String, String> params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            if (params.isEmpty()) {
                return url;
            } else {
                boolean isUseAccessToken = false;
                if (!TextUtils.isEmpty(accessToken)) {
                    isUseAccessToken = true;
                    params.put("Access-Token", accessToken);
                }

                String[] params1 = params.values().toArray(new String[0]);
                Uri uri = Uri.parse(url);
                String urlPath = uri.getPath();
                if (!TextUtils.isEmpty(urlPath)) {
                    urlPath = urlPath.substring(1);
                } else {
                    urlPath = url;
                }

                AccountSdkLog.debug("addParamsSign2GetUrlSuffix url = " + url + " urlPath = " + urlPath);
                // When the SDK is ready, the application context is passed to generatorSig;
                // otherwise the overload without a context is used.
                SigEntity sigEntity = AccountSdk.isReady() ? SigEntity.generatorSig(urlPath, params1, "YOUR_SIG_APP_ID", BaseApplication.getApplication()) : SigEntity.generatorSig(urlPath, params1, "YOUR_SIG_APP_ID");
                url = url + "&sig=" + sigEntity.sig + "&sigVersion=" + sigEntity.sigVersion + "&sigTime=" + sigEntity.sigTime;
                if (isUseAccessToken) {
                    params.remove("Access-Token");
                }

                return url;
            }
        } else {
            return url;
        }
    }

    public static HashMap<String, String> getCommonParams() {
        String clientId = AccountSdk.getClientId();
        return buildCommonParams(clientId);
    }

    /**
     * Every field except version, sdk_version and os_type is added only when non-empty. A device
     * without phone-state permission therefore simply omits imei and iccid. The raw HashMap is
     * returned as HashMap<String, String>, and callers may add entries to it before signing.
     */
    public static HashMap<String, String> buildCommonParams(String clientId) {
        HashMap map = new HashMap();
        if (!TextUtils.isEmpty(clientId)) {
            map.put("client_id", clientId);
        }

        String versionName = DeviceInfo.getVersionName();
        map.put("version", versionName);
        map.put("sdk_version", AccountSdk.getVersion());
        String iccid = DeviceInfo.getIccid(BaseApplication.getApplication(), "");
        if (!TextUtils.isEmpty(iccid)) {
            map.put("iccid", iccid);
        }

        String imei = DeviceInfo.getImei(BaseApplication.getApplication(), "");
        if (!TextUtils.isEmpty(imei)) {
            map.put("imei", imei);
        }

        String androidId = DeviceInfo.getAndroidId(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(androidId)) {
            map.put("android_id", androidId);
        }

        String model = DeviceInfo.getModel();
        if (!TextUtils.isEmpty(model)) {
            map.put("client_model", model);
        }

        String os = DeviceInfo.getOsVersion();
        if (!TextUtils.isEmpty(os)) {
            map.put("client_os", os);
        }

        String networkType = DeviceInfo.getNetworkType(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(networkType)) {
            map.put("client_network", networkType);
        }

        String operator = DeviceInfo.getOperatorName(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(operator)) {
            map.put("client_operator", operator);
        }

        String languageCode = AccountLanauageUtil.getLanguageCode();
        if (!TextUtils.isEmpty(languageCode)) {
            map.put("client_language", languageCode);
        }

        String tag = AccountSdk.getClientTag();
        if (!TextUtils.isEmpty(tag)) {
            map.put("client_channel_id", tag);
        }

        String macAddress = DeviceInfo.getMacAddress3(BaseApplication.getApplication());
        if (!TextUtils.isEmpty(macAddress)) {
            map.put("mac", macAddress);
        }

        map.put("os_type", "android");
        return map;
    }

    /**
     * Signs params in place against the request url, then adds every entry to the request. params
     * must not be null here, because keySet() is read after signing; afterwards it also holds sig,
     * sigVersion and sigTime.
     */
    public static void addParamsToRequest(HttpRequest request, boolean isGet, String accessToken, HashMap<String,
            String> params) {
        signParams(request.getUrl(), accessToken, params);

        for(String key : params.keySet()) {
            if (isGet) {
                request.addQueryParam(key, params.get(key));
            } else {
                request.addFormParam(key, params.get(key));
            }
        }

    }

    public static void putClientId(HashMap<String, String> params, String clientId) {
        params.put("client_id", clientId);
    }

    /**
     * Adds sig, sigVersion and sigTime to params, and does nothing for an empty url or null or
     * empty params. The values go to generatorSig in HashMap iteration order.
     */
    public static void signParams(String url, String accessToken, HashMap<String, String> params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            if (params.isEmpty()) {
                return;
            }

            boolean isUseAccessToken = false;
            if (!TextUtils.isEmpty(accessToken)) {
                isUseAccessToken = true;
                params.put("Access-Token", accessToken);
            }

            String[] params1 = params.values().toArray(new String[0]);
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String urlPath = url;
            if (!TextUtils.isEmpty(host)) {
                // the signed path is everything after the first "/" following the host
                int hostIndex = url.indexOf(host);
                int slashIndex = url.indexOf("/", host.length() + hostIndex);
                if (slashIndex + 1 <= url.length()) {
                    urlPath = url.substring(slashIndex + 1);
                }
            }

            AccountSdkLog.debug("addParamsSignHashMap url = " + url + " urlPath = " + urlPath);
            SigEntity sigEntity = AccountSdk.isReady() ? SigEntity.generatorSig(urlPath, params1, "YOUR_SIG_APP_ID", BaseApplication.getApplication()) : SigEntity.generatorSig(urlPath, params1, "YOUR_SIG_APP_ID");
            params.put("sig", sigEntity.sig);
            params.put("sigVersion", sigEntity.sigVersion);
            params.put("sigTime", sigEntity.sigTime);
            // Removing the token again keeps it out of the parameters that are later sent from
            // this map.
            if (isUseAccessToken) {
                params.remove("Access-Token");
            }

        }
    }

    /**
     * Signs like signParams, but also returns the path, the comma-joined values and the signature
     * in an AccountSdkSigMessage. Returns null for an empty url or null or empty params.
     */
    public static AccountSdkSigMessage buildSigMessage(String url, String accessToken, HashMap<String, String> params) {
        if (!TextUtils.isEmpty(url) && params != null) {
            if (params.isEmpty()) {
                return null;
            }

            AccountSdkSigMessage msg = new AccountSdkSigMessage();
            boolean isUseAccessToken = false;
            if (!TextUtils.isEmpty(accessToken)) {
                isUseAccessToken = true;
                params.put("Access-Token", accessToken);
            }

            String[] sigParams = params.values().toArray(new String[0]);
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String urlPath = url;
            if (!TextUtils.isEmpty(host)) {
                int hostIndex = url.indexOf(host);
                int slashIndex = url.indexOf("/", host.length() + hostIndex);
                if (slashIndex + 1 <= url.length()) {
                    urlPath = url.substring(slashIndex + 1);
                }
            }

            AccountSdkLog.debug("addParamsSignHashMap url = " + url + " urlPath = " + urlPath);
            msg.setPath(urlPath);
            if (sigParams != null) {
                StringBuilder sb = new StringBuilder();

                // Each value is followed by a comma, so values a and b give "a,b," with a trailing
                // comma.
                for(String param : sigParams) {
                    sb.append(param).append(",");
                }

                msg.setParam_str(sb.toString());
            }

            SigEntity sigEntity = AccountSdk.isReady() ? SigEntity.generatorSig(urlPath, sigParams, "YOUR_SIG_APP_ID", BaseApplication.getApplication()) : SigEntity.generatorSig(urlPath, sigParams, "YOUR_SIG_APP_ID");
            params.put("sig", sigEntity.sig);
            params.put("sigVersion", sigEntity.sigVersion);
            params.put("sigTime", sigEntity.sigTime);
            msg.setSig(sigEntity.sig);
            msg.setSigTime(sigEntity.sigTime);
            if (isUseAccessToken) {
                params.remove("Access-Token");
            }

            return msg;
        } else {
            return null;
        }
    }
}
