/*
 * Picks the service base URLs from two static flags, global and test, and lets callers override
 * each default with a custom URL. Overrides live in a map keyed by the default URL that the flags
 * select at the moment of setting. The resolve methods compute the current default and return its
 * override if one exists, otherwise the default itself. Because the key depends on the flags, an
 * override stored under one environment is not found after the flags change, so flags should be
 * set before overrides.
 */
package com.renvozo.library.cloudbeautify.log;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlConfig {

    // default base url -> custom base url
    private static Map<String, String> urlMap;

    private static boolean testEnv = false;
    private static boolean globalEnv = false;

    /**
     * The path is appended as is; every base ends in a slash, so the path should not start with
     * one.
     */
    public static String buildUrl(String path) {
        String baseUrl = resolveCpgUrl();
        return baseUrl + path;
    }

    /**
     * An empty URL is ignored, though the map is still created; a missing trailing slash is added
     * so paths can be appended, e.g. "x/api" is stored as "x/api/".
     */
    private static void putUrl(String key, String url) {
        if (urlMap == null) {
            urlMap = new ConcurrentHashMap<>(8);
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!url.endsWith("/")) {
            url += "/";
        }
        urlMap.put(key, url);
    }

    public static void setTestEnv(boolean testEnv) {
        UrlConfig.testEnv = testEnv;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static String getBizName() {
        if (testEnv) {
            return "cloud-beauty";
        } else {
            return "cloud-beauty";
        }
    }

    public static void setGlobalEnv(boolean globalEnv) {
        UrlConfig.globalEnv = globalEnv;
    }

    public static boolean hasCustomUrl(String baseUrl) {
        if (urlMap != null && !TextUtils.isEmpty(baseUrl)) {
            return urlMap.containsKey(baseUrl);
        }
        return false;
    }

    /**
     * Four endpoints come from two flags: global/test selects the region and pre-release host;
     * test hosts use http. The test environment is the local stand-in (stubs/.../CloudBeautifyServer).
     */
    public static String getCpgBaseUrl() {
        if (globalEnv) {
            if (testEnv) {
                return "http://localhost:18095/";
            } else {
                return "https://glb-cpg.api.example/";
            }
        } else {
            if (testEnv) {
                return "http://localhost:18095/";
            } else {
                return "https://cpg.api.example/";
            }
        }
    }

    public static void setCpgBaseUrl(String url) {
        putUrl(getCpgBaseUrl(), url);
    }

    public static String getStrategyBaseUrl() {
        if (globalEnv) {
            if (testEnv) {
                return "http://localhost:18095/upload/";
            } else {
                return "https://glb-strategy.app.data.example/";
            }
        } else {
            if (testEnv) {
                return "http://localhost:18095/upload/";
            } else {
                return "https://strategy.app.data.example/";
            }
        }
    }

    public static void setStrategyBaseUrl(String url) {
        putUrl(getStrategyBaseUrl(), url);
    }

    public static String getStrategyUrl() {
        return resolveStrategyUrl();
    }

    /**
     * Returns the input unchanged when it has no override or the map was never created.
     */
    private static String resolveUrl(String url) {
        if (urlMap != null && urlMap.containsKey(url)) {
            return urlMap.get(url);
        } else {
            return url;
        }
    }

    public static void clearUrls() {
        if (urlMap != null) {
            urlMap.clear();
        }
    }

    public static String resolveCpgUrl() {
        return resolveUrl(getCpgBaseUrl());
    }

    public static String resolveStrategyUrl() {
        return resolveUrl(getStrategyBaseUrl());
    }
}
